package com.ixlerel.dev17714.app1085604;

// delegate for the track info lookup
final class Audioplayer_1608749684_47a9909980_TrackLookupListener implements MetadataFetchTask.TrackLookupListener
{
	final Audioplayer_1608749684_47a9909980 this$0;
	final AudioItem val$audioItem;
	
	Audioplayer_1608749684_47a9909980_TrackLookupListener(Audioplayer_1608749684_47a9909980 this$0, AudioItem audioItem)
	{
		this.this$0= this$0;
		this.val$audioItem= audioItem;
	}

	/**
	 * The metadata is forwarded together with the item this listener was created for.
	 */
	@Override
	public final void onResult(TrackMetadata trackMetadata)
	{
		this$0.showTrackInfo(val$audioItem, trackMetadata);
	}

	// Remember the request for the codes -3 and -1
	@Override
	public final void onError(final String request, int error)
	{
		// Only codes -3 and -1 record the request. Other errors leave lastBad7Html
		// unchanged.
		if (error == -3 || error == -1)
		{
			this$0.lastBad7Html= request;
		}
	}
}
