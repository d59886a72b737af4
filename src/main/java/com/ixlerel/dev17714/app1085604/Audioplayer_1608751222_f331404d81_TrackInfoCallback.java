/*
 * Copies one lookup result, together with its AudioItem's title and description, into the
 * Audioplayer_1608751222_f331404d81 screen's trackInfo fields and then opens dialog 2.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751222_f331404d81_TrackInfoCallback
	implements TrackInfoCallback
{
	final Audioplayer_1608751222_f331404d81 outer;
	final AudioItem item;
	
	Audioplayer_1608751222_f331404d81_TrackInfoCallback(Audioplayer_1608751222_f331404d81 audioplayer_1608751222_f331404d, AudioItem audioitem)
	{
		outer = audioplayer_1608751222_f331404d;
		item = audioitem;
	}

	/**
	 * Removes dialog 3 before showing dialog 2. A null info blanks artist, album and year instead
	 * of keeping earlier values.
	 */
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		outer.removeDialog(3);
		// Both references are cleared before any info field is refilled.
		outer.trackInfoTask = null;
		outer.trackInfoItem = null;
		outer.trackInfoTitle = item.title;
		if (info != null)
		{
			outer.trackInfoArtist = info.artist;
			outer.trackInfoAlbum = info.album;
			outer.trackInfoYear = info.year;
		}
		else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// Reset to 0 so the previous value is not kept.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
