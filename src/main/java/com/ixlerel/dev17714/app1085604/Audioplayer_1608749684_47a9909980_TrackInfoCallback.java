package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749684_47a9909980_TrackInfoCallback implements TrackInfoCallback
{
	final Audioplayer_1608749684_47a9909980 this$0;
	final AudioItem val$audioItem;
	
	Audioplayer_1608749684_47a9909980_TrackInfoCallback(Audioplayer_1608749684_47a9909980 this$0, AudioItem audioItem)
	{
		this.this$0= this$0;
		this.val$audioItem= audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Remove the "retrieving" dialog
		this$0.removeDialog(3);

		this$0.infoTask= null;
		this$0.trackInfoItem= null;
		
		// Show the results!
		this$0.trackInfoTitle= val$audioItem.title;
		
		// The trackInfo could be null
		if (trackInfo != null)
		{
			this$0.trackInfoArtist= trackInfo.artist;
			this$0.trackInfoAlbum= trackInfo.album;
			this$0.trackInfoYear= trackInfo.year;
		}
		else	// Nothing: do not show anything
		{
			// Empty strings are used so that values from an earlier lookup do not remain when no
			// info came back.
			this$0.trackInfoArtist= "";
			this$0.trackInfoAlbum= "";
			this$0.trackInfoYear= "";
		}
		
        this$0.trackInfoShoutcast= "";
        this$0.trackInfoDescription= val$audioItem.description;
        
        this$0.trackInfoScrollY= 0;
        
		// This is set after every field has been assigned and before showDialog(2).
		this$0.showingTrackInfo= true;

		// Finally show the track info dialog
		this$0.showDialog(2);
	}
}
