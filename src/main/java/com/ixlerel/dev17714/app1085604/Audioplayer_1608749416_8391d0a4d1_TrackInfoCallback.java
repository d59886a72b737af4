package com.ixlerel.dev17714.app1085604;

/**
 * Fills the track info fields for one item once its info arrives, then shows dialog 2.
 */
final class Audioplayer_1608749416_8391d0a4d1_TrackInfoCallback implements TrackInfoCallback
{
	final Audioplayer_1608749416_8391d0a4d1 outer;
	final AudioItem item;
	
	Audioplayer_1608749416_8391d0a4d1_TrackInfoCallback(final Audioplayer_1608749416_8391d0a4d1 parent,
												final AudioItem audioItem)
	{
		outer = parent;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo (final TrackInfo info)
	{
		// Dialog 3 is removed and the pending lookup cleared before dialog 2 is shown.
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.trackInfoItem = null;
		// Title and description always come from the item, never from the looked-up info.
		outer.trackInfoTitle = item.title;
		if (info != null ) {
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.year;
		} else {
			// Null info leaves empty strings rather than nulls for the dialog.
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
