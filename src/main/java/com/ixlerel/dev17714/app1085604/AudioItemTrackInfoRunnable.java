/*
 * Opens the activity's track-info view for one item without any looked-up details. It clears the
 * pending lookup and fills title and description from the item. Artist, album, year and shoutcast
 * are left empty, scrolling is reset, and dialog 2 is shown.
 */
package com.ixlerel.dev17714.app1085604;

final class AudioItemTrackInfoRunnable implements Runnable {

				final Audioplayer_1608750682_11c21f5516 outer;
				final AudioItem item;

				AudioItemTrackInfoRunnable(Audioplayer_1608750682_11c21f5516 paramOuter, AudioItem paramItem) {
					outer = paramOuter;
					item = paramItem;
				}

				@Override
				public final void run() {
						outer.removeDialog(3);
						outer.trackInfoTask = null;
						outer.trackInfoItem = null;

						outer.trackInfoTitle = item.title;
						outer.trackInfoArtist = "";
						outer.trackInfoAlbum = "";
						outer.trackInfoYear = "";
						outer.trackInfoShoutcast = "";
						outer.trackInfoDescription = item.description;

						outer.trackInfoScrollY = 0;

						outer.showingTrackInfo = true;
						outer.showDialog(2);
					}
			}
