/*
 * Receives a metadata lookup result for one item and passes it, with that item, to the outer
 * screen's showTrackInfo. The error path touches only lastBadHtml.
 */
package com.ixlerel.dev17714.app1085604;

import com.ixlerel.dev17714.app1085604.MetadataFetchTask.TrackLookupListener;

final class Audioplayer_1608749416_8391d0a4d1_TrackLookupListener implements TrackLookupListener
{
	final Audioplayer_1608749416_8391d0a4d1 outer;
	/**
	 * Final and set once, so every result is shown for this same item, whatever item the screen
	 * shows later.
	 */
	final AudioItem item;
	
	Audioplayer_1608749416_8391d0a4d1_TrackLookupListener(final Audioplayer_1608749416_8391d0a4d1 parent,
												final AudioItem audioItem)
	{
		outer = parent;
		item = audioItem;
	}
	
	@Override
	public final void onResult (final TrackMetadata metadata)
	{
		outer.showTrackInfo(item, metadata);
	}
	
	@Override
	public final void onError (final String errorMessage, final int reason)
	{
		// Only reasons -3 and -1 store the message in lastBadHtml; other errors are ignored.
		if (reason == -3 || reason == -1)
			outer.lastBadHtml = errorMessage;
	}
}
