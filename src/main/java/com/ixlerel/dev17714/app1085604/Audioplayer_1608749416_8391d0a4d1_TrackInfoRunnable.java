/*
 * Closes dialog 3, drops the outer screen's pending task and item, fills its info fields from the
 * captured item, and opens dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

/**
 * Shows the item's title and description with blank artist, album, year and shoutcast.
 */
final class Audioplayer_1608749416_8391d0a4d1_TrackInfoRunnable implements Runnable
{
	final Audioplayer_1608749416_8391d0a4d1 outer;
	final AudioItem item;
	
	Audioplayer_1608749416_8391d0a4d1_TrackInfoRunnable(final Audioplayer_1608749416_8391d0a4d1 parent,
												final AudioItem audioItem)
	{
		outer = parent;
		item = audioItem;
	}
	
	@Override
	public final void run ()
	{
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.trackInfoItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// Reset so dialog 2 starts at the top instead of where an earlier item left it.
		outer.trackInfoScrollY = 0;
		// The flag and every field are set before showDialog(2).
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
