/*
 * Passes a lookup result and its item to the activity's onTrackInfoLoaded. For errors -3 and -1 it
 * records the text in lastErrorHtml, and it ignores any other error code.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608749778_4c391f005a_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
    final Audioplayer_1608749778_4c391f005a activity;
    final AudioItem item;

    Audioplayer_1608749778_4c391f005a_TrackLookupListener(Audioplayer_1608749778_4c391f005a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
	public final void onResult(TrackMetadata track) {
        activity.onTrackInfoLoaded(item, track);
	}

    @Override
	public final void onError(final String errHtml, int errCode) {
		if (errCode == -3 || errCode == -1) {
            activity.lastErrorHtml = errHtml;
		}
	}
}
