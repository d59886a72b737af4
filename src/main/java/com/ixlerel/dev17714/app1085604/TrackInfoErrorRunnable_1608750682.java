/*
 * Runs on the Audioplayer_1608750682_11c21f5516 screen when a track-info lookup fails. It removes
 * dialog 3, then shows a long toast saying the track info could not be read.
 */
package com.ixlerel.dev17714.app1085604;

import android.widget.Toast;

final class TrackInfoErrorRunnable_1608750682 implements Runnable {

				final Audioplayer_1608750682_11c21f5516 outer;

				TrackInfoErrorRunnable_1608750682(Audioplayer_1608750682_11c21f5516 paramOuter) {
					outer = paramOuter;
				}

				@Override
				public final void run() {
						outer.removeDialog(3);
						Toast.makeText(outer,
										R.string.unable_to_get_track_info,
										Toast.LENGTH_LONG).show();
					}
			}
