package com.ixlerel.dev17714.app1085604;

/**
 * Shows the item's title and description with blank artist, album, genre and comment.
 */
final class Audioplayer_1608749416_8391d0a4d1$18 implements Runnable
{
	final Audioplayer_1608749416_8391d0a4d1 outer;
	final AudioItem val$item;
	
	Audioplayer_1608749416_8391d0a4d1$18(final Audioplayer_1608749416_8391d0a4d1 parent,
												final AudioItem audioItem)
	{
		outer = parent;
		val$item = audioItem;
	}
	
	@Override
	public final void run ()
	{
		outer.removeDialog(3);
		Audioplayer_1608749416_8391d0a4d1.cancelTrackInfoTimeout(outer);
		// Here the lookup is cleared before the fields are filled, unlike the loaded-info path.
		Audioplayer_1608749416_8391d0a4d1.clearTrackInfoLookup(outer);
		outer.infoTitle = val$item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = val$item.description;
		Audioplayer_1608749416_8391d0a4d1.fillTrackInfo(outer);
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}
}
