package com.ixlerel.dev17714.app1085604;

/**
 * Forwards metadata for one item to the activity. Lookup errors of any other type are dropped, and
 * lastBadHtml keeps its previous value.
 */
final class AudioItemMetadataListener implements MetadataFetchTask.TrackLookupListener {

				final Audioplayer_1608750682_11c21f5516 outer;
				final AudioItem item;

				AudioItemMetadataListener(Audioplayer_1608750682_11c21f5516 paramOuter, AudioItem paramItem) {
					outer = paramOuter;
					item = paramItem;
				}
				
				@Override
				public final void onResult(TrackMetadata data) {
						outer.showTrackInfo(item, data);
				}
				
				@Override
				public final void onError(String msg, int type) {
						// Keep the message only for the error types -3 and -1
						if (type == -3 || type == -1) {
								outer.lastBadHtml = msg;
							}
					}
			}
