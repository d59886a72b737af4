/*
 * Fills the owner's track-info fields from an AudioItem and an optional TrackInfo, then swaps
 * dialog 3 for dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

final class TrackInfoCallbackAdapter implements TrackInfoCallback 
{
	private final Audioplayer_1608749920_efa051ce87 owner;
	private final AudioItem item;
	
	TrackInfoCallbackAdapter(Audioplayer_1608749920_efa051ce87 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Closes dialog 3 and forgets the lookup before dialog 2 opens with the result.
		owner.removeDialog(3);
		owner.trackInfoTask = null;
		owner.pendingInfoItem = null;
		owner.trackInfoTitle = item.title;
		// Without info, the artist, album and year become empty strings instead of keeping values
		// from an earlier track.
		if (info != null)
		{
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		}
		else
		{
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
