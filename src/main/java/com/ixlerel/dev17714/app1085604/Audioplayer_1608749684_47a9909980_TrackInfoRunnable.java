package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749684_47a9909980_TrackInfoRunnable implements Runnable
{
	final Audioplayer_1608749684_47a9909980 audioplayer;
	final AudioItem audioItem;
	
	Audioplayer_1608749684_47a9909980_TrackInfoRunnable(Audioplayer_1608749684_47a9909980 audioplayer, AudioItem audioItem)
	{
		this.audioplayer= audioplayer;
		this.audioItem= audioItem;
	}

	// Shows the track info dialog without any looked-up details
	@Override
	public final void run()
	{
		// Remove the "retrieving" dialog
		audioplayer.removeDialog(3);

		audioplayer.infoTask= null;
		audioplayer.trackInfoItem= null;

		// Show the results!
		audioplayer.trackInfoTitle= audioItem.title;
		// Only the title and description come from the item. The other fields are cleared so that no
		// earlier lookup shows.
		audioplayer.trackInfoArtist= "";
		audioplayer.trackInfoAlbum= "";
		audioplayer.trackInfoYear= "";
		audioplayer.trackInfoShoutcast= "";
		audioplayer.trackInfoDescription= audioItem.description;
        
		audioplayer.trackInfoScrollY= 0;
		
		// This is set after every field is assigned, just before showDialog(2).
		audioplayer.showingTrackInfo= true;
		
		// Finally show the track info dialog
		audioplayer.showDialog(2);
	}

}
