package com.ixlerel.dev17714.app1085604;

/**
 * Fills the track info fields for one item once its info arrives, then shows dialog 2.
 */
final class Audioplayer_1608749416_8391d0a4d1$17 implements TrackInfoCallback
{
	final Audioplayer_1608749416_8391d0a4d1 outer;
	final AudioItem val$item;
	
	Audioplayer_1608749416_8391d0a4d1$17(final Audioplayer_1608749416_8391d0a4d1 parent,
												final AudioItem audioItem)
	{
		outer = parent;
		val$item = audioItem;
	}
	
	@Override
	public final void onInfoLoaded (final TrackInfo info)
	{
		// Dialog 3 is removed and the timeout cancelled before dialog 2 is shown.
		outer.removeDialog(3);
		Audioplayer_1608749416_8391d0a4d1.cancelTrackInfoTimeout(outer);
		// Title and description always come from the item, never from the looked-up info.
		outer.infoTitle = val$item.title;
		if (info != null ) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			// Null info leaves empty strings rather than nulls for fillTrackInfo.
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoDescription = val$item.description;
		Audioplayer_1608749416_8391d0a4d1.fillTrackInfo(outer);
		outer.trackInfoShown = true;
		Audioplayer_1608749416_8391d0a4d1.clearTrackInfoLookup(outer);
		outer.showDialog(2);
	}
}
