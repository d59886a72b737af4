/*
 * Passes one AudioItem's metadata lookup result to the owner and keeps the message of some errors.
 */
package com.ixlerel.dev17714.app1085604;

final class TrackLookupAdapter implements MetadataFetchTask.TrackLookupListener 
{
	private final Audioplayer_1608749920_efa051ce87 owner;
	private final AudioItem item;
	
	TrackLookupAdapter(Audioplayer_1608749920_efa051ce87 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResult(TrackMetadata metadata)
	{
		owner.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String msg, int error)
	{
		switch (error)
		{
		// Only error codes -3 and -1 store their message in lastBad7Html; other codes are ignored.
		case -3:
		case -1:
			owner.lastBad7Html = msg;
			break;
		}
	}
}
