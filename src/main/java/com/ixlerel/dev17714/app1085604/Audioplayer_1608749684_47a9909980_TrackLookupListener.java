package com.ixlerel.dev17714.app1085604;

// delegate for the track info lookup
final class Audioplayer_1608749684_47a9909980_TrackLookupListener implements MetadataFetchTask.TrackLookupListener
{
	final Audioplayer_1608749684_47a9909980 audioplayer;
	final AudioItem audioItem;
	
	Audioplayer_1608749684_47a9909980_TrackLookupListener(Audioplayer_1608749684_47a9909980 audioplayer, AudioItem audioItem)
	{
		this.audioplayer= audioplayer;
		this.audioItem= audioItem;
	}

	/**
	 * The metadata is forwarded together with the item this listener was created for.
	 */
	@Override
	public final void onResult(TrackMetadata trackMetadata)
	{
		audioplayer.showTrackInfo(audioItem, trackMetadata);
	}

	// Remember the request for the codes -3 and -1
	@Override
	public final void onError(final String request, int error)
	{
		// Only codes -3 and -1 record the request. Other errors leave lastBad7Html
		// unchanged.
		if (error == -3 || error == -1)
		{
			audioplayer.lastBad7Html= request;
		}
	}
}
