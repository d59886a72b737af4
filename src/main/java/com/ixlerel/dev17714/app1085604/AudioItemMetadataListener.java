package com.ixlerel.dev17714.app1085604;

/**
 * Forwards metadata for one item to the activity. Lookup errors of any other type are dropped, and
 * lookupErrorMessage keeps its previous value.
 */
final class AudioItemMetadataListener implements TrackLookup.Listener {

				final Audioplayer_1608750682_11c21f5516 outer;
				final AudioItem item;

				AudioItemMetadataListener(Audioplayer_1608750682_11c21f5516 paramOuter, AudioItem paramItem) {
					outer = paramOuter;
					item = paramItem;
				}
				
				@Override
				public final void onMetadataLoaded(TrackMetadata data) {
						Audioplayer_1608750682_11c21f5516.handleTrackMetadata(outer, item, data);
				}
				
				@Override
				public final void onLookupError(String msg, int type) {
						// Keep the message only for the error types -3 and -1
						if (type == -3 || type == -1) {
								outer.lookupErrorMessage = msg;
							}
					}
			}
