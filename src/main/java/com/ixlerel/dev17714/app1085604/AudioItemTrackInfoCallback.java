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
				 * notes left empty. prepareTrackDialog() runs after the fields are filled here,
				 * not before.
				 */
				@Override
				public final void onTrackInfo(TrackInfo trackInfo) {
						outer.removeDialog(3);
						Audioplayer_1608750682_11c21f5516.clearTrackInfo(outer);

						outer.infoTitle = item.title;
						if (trackInfo != null) {
								outer.infoArtist = trackInfo.artist;
								outer.infoAlbum = trackInfo.album;
								outer.infoNotes = trackInfo.notes;
							} else {
								outer.infoArtist = "";
								outer.infoAlbum = "";
								outer.infoNotes = "";
							}
						outer.infoExtra = "";
						outer.infoDescription = item.description;

						Audioplayer_1608750682_11c21f5516.refreshTrackDisplay(outer);

						outer.trackInfoRequested = true;
						Audioplayer_1608750682_11c21f5516.prepareTrackDialog(outer);
						outer.showDialog(2);
					}
			}
