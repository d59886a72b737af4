/*
 * Fills the Audioplayer_1608751222_f331404d81 screen's trackInfo fields from the captured
 * AudioItem alone, with no lookup result, and then swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751222_f331404d81_TrackInfoRunnable
	implements Runnable
{
	final Audioplayer_1608751222_f331404d81 outer;
	final AudioItem item;
	
	Audioplayer_1608751222_f331404d81_TrackInfoRunnable(Audioplayer_1608751222_f331404d81 audioplayer_1608751222_f331404d, AudioItem audioitem)
	{
		outer = audioplayer_1608751222_f331404d;
		item = audioitem;
	}

	/**
	 * Shows title and description only, with every other field blank.
	 */
	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// The task and item are cleared before the fields are refilled, in the same order the info
		// callback uses.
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
