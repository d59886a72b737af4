package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749684_47a9909980_TrackInfoRunnable implements Runnable
{
	final Audioplayer_1608749684_47a9909980 this$0;
	final AudioItem val$audioItem;
	
	Audioplayer_1608749684_47a9909980_TrackInfoRunnable(Audioplayer_1608749684_47a9909980 this$0, AudioItem audioItem)
	{
		this.this$0= this$0;
		this.val$audioItem= audioItem;
	}

	// Shows the track info dialog without any looked-up details
	@Override
	public final void run()
	{
		// Remove the "retrieving" dialog
		this$0.removeDialog(3);

		this$0.infoTask= null;
		this$0.trackInfoItem= null;

		// Show the results!
		this$0.trackInfoTitle= val$audioItem.title;
		// Only the title and description come from the item. The other fields are cleared so that no
		// earlier lookup shows.
		this$0.trackInfoArtist= "";
		this$0.trackInfoAlbum= "";
		this$0.trackInfoYear= "";
		this$0.trackInfoShoutcast= "";
		this$0.trackInfoDescription= val$audioItem.description;
        
		this$0.trackInfoScrollY= 0;
		
		// This is set after every field is assigned, just before showDialog(2).
		this$0.showingTrackInfo= true;
		
		// Finally show the track info dialog
		this$0.showDialog(2);
	}

}
