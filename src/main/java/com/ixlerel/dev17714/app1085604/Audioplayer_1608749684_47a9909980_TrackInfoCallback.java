/*
 * Applies a track-info result for one audio item to the player's fields and shows dialog 2. The
 * item's own title and description are always used. Only artist, album and year are taken from the
 * result, and trackInfoShoutcast is always blanked. This screen's task field is infoTask; it and
 * trackInfoItem are nulled before any display field is written.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749684_47a9909980_TrackInfoCallback implements TrackInfoCallback
{
	final Audioplayer_1608749684_47a9909980 audioplayer;
	final AudioItem audioItem;
	
	Audioplayer_1608749684_47a9909980_TrackInfoCallback(Audioplayer_1608749684_47a9909980 audioplayer, AudioItem audioItem)
	{
		this.audioplayer= audioplayer;
		this.audioItem= audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Remove the "retrieving" dialog
		audioplayer.removeDialog(3);

		audioplayer.infoTask= null;
		audioplayer.trackInfoItem= null;
		
		// Show the results!
		audioplayer.trackInfoTitle= audioItem.title;
		
		// The trackInfo could be null
		if (trackInfo != null)
		{
			audioplayer.trackInfoArtist= trackInfo.artist;
			audioplayer.trackInfoAlbum= trackInfo.album;
			audioplayer.trackInfoYear= trackInfo.year;
		}
		else	// Nothing: do not show anything
		{
			audioplayer.trackInfoArtist= "";
			audioplayer.trackInfoAlbum= "";
			audioplayer.trackInfoYear= "";
		}
		
        audioplayer.trackInfoShoutcast= "";
        audioplayer.trackInfoDescription= audioItem.description;
        
        // Reset on every result, so a scroll value from an earlier item is not reused.
        audioplayer.trackInfoScrollY= 0;
        
		audioplayer.showingTrackInfo= true;

		// Finally show the track info dialog
		audioplayer.showDialog(2);
	}
}
