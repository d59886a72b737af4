package com.ixlerel.dev17714.app1085604;

/**
 * Listener for one item; a successful load is passed to the owner together with that item.
 */
final class Audioplayer_1608749576_aa9dffb107_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
	Audioplayer_1608749576_aa9dffb107_TrackLookupListener(Audioplayer_1608749576_aa9dffb107 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	final AudioItem item;
	final Audioplayer_1608749576_aa9dffb107 owner;

	@Override
	public final void onResult(TrackMetadata trackMetadata) {
		owner.onTrackInfoLoaded(item, trackMetadata);
	}

	/**
	 * Other codes are ignored and leave lastBadHtml as it was.
	 */
	@Override
	public final void onError(String path, int argument) {
		// Only these codes record the failed path.
		if (argument == -3 || argument == -1) {
			owner.lastBadHtml = path;
		}
	}
}
