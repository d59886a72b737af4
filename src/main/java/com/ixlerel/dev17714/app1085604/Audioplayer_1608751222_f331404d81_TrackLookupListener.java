/*
 * Returns a metadata lookup for one item to the outer screen: onResult forwards the result with
 * the item to showTrackInfo, and onError records the error text in lastBadHtml.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751222_f331404d81_TrackLookupListener
	implements MetadataFetchTask.TrackLookupListener
{
	final Audioplayer_1608751222_f331404d81 outer;
	final AudioItem item;
	
	Audioplayer_1608751222_f331404d81_TrackLookupListener(Audioplayer_1608751222_f331404d81 audioplayer_1608751222_f331404d, AudioItem audioitem)
	{
		outer = audioplayer_1608751222_f331404d;
		item = audioitem;
	}

	@Override
	public final void onResult(TrackMetadata metadata)
	{
		outer.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String error, int responseCode)
	{
		// Codes -3 and -1 only; any other code leaves lastBadHtml unchanged.
		if ((responseCode == -3) || (responseCode == -1))
			outer.lastBadHtml = error;
	}
}
