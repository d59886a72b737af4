/*
 * Fills the activity's track-info fields for one item from a looked-up TrackInfo and opens the
 * track-info view. The pending lookup is cleared first, then title and description come from the
 * item and artist, album and year from trackInfo.
 */
package com.ixlerel.dev17714.app1085604;

final class AudioItemTrackInfoCallback implements TrackInfoCallback {

				final Audioplayer_1608750682_11c21f5516 outer;
				final AudioItem item;

				AudioItemTrackInfoCallback(Audioplayer_1608750682_11c21f5516 paramOuter, AudioItem paramItem) {
					outer = paramOuter;
					item = paramItem;
				}
				
				/**
				 * A null trackInfo still shows the title and description, with artist, album and
				 * year left empty.
				 */
				@Override
				public final void onTrackInfo(TrackInfo trackInfo) {
						outer.removeDialog(3);
						outer.trackInfoTask = null;
						outer.trackInfoItem = null;

						outer.trackInfoTitle = item.title;
						if (trackInfo != null) {
								outer.trackInfoArtist = trackInfo.artist;
								outer.trackInfoAlbum = trackInfo.album;
								outer.trackInfoYear = trackInfo.year;
							} else {
								outer.trackInfoArtist = "";
								outer.trackInfoAlbum = "";
								outer.trackInfoYear = "";
							}
						outer.trackInfoShoutcast = "";
						outer.trackInfoDescription = item.description;

						// Each opening starts scrolled to the top rather than where the last item
						// left off.
						outer.trackInfoScrollY = 0;

						outer.showingTrackInfo = true;
						outer.showDialog(2);
					}
			}
