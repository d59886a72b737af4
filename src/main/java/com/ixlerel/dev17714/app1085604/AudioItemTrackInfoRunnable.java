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
						Audioplayer_1608750682_11c21f5516.clearTrackInfo(outer);
						Audioplayer_1608750682_11c21f5516.prepareTrackDialog(outer);

						outer.infoTitle = item.title;
						outer.infoArtist = "";
						outer.infoAlbum = "";
						outer.infoNotes = "";
						outer.infoExtra = "";
						outer.infoDescription = item.description;

						Audioplayer_1608750682_11c21f5516.refreshTrackDisplay(outer);

						outer.trackInfoRequested = true;
						outer.showDialog(2);
					}
			}
