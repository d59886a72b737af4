package com.ixlerel.dev17714.app1085604;

// delegate for the track info lookup
final class Audioplayer_1608749684_47a9909980$16 implements TrackLookup.TrackLookupListener
{
	final Audioplayer_1608749684_47a9909980 this$0;
	final AudioItem val$audioItem;
	
	Audioplayer_1608749684_47a9909980$16(Audioplayer_1608749684_47a9909980 this$0, AudioItem audioItem)
	{
		this.this$0= this$0;
		this.val$audioItem= audioItem;
	}

	/**
	 * The metadata is forwarded together with the item this listener was created for.
	 */
	@Override
	public final void onTrackMetadata(TrackMetadata trackMetadata)
	{
		Audioplayer_1608749684_47a9909980.access$2900(this$0, val$audioItem, trackMetadata);
	}

	// Remember the request for the codes -3 and -1
	@Override
	public final void onError(final String request, int error)
	{
		// Only codes -3 and -1 record the request. Other errors leave failedTrackRequest
		// unchanged.
		if (error == -3 || error == -1)
		{
			this$0.failedTrackRequest= request;
		}
	}
}
