/*
 * Holds one item and its player so that the outcome of a MetadataFetchTask lookup for that item
 * can be routed back to the player. A result goes to showTrackInfo, and some error text is kept.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608747987_575963447e_TrackLookupListener implements MetadataFetchTask.TrackLookupListener
{

    final Audioplayer_1608747987_575963447e audioPlayer;
    final AudioItem item;

    /**
     * The result is passed on unchecked, together with the stored item; any null handling is left
     * to showTrackInfo.
     */
    @Override
    public final void onResult(TrackMetadata result)
    {
        audioPlayer.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message in the player's lastBadHtml. Other codes are
        // ignored.
        if ((code == -3) || (code == -1))
            audioPlayer.lastBadHtml = message;
    }

    Audioplayer_1608747987_575963447e_TrackLookupListener(Audioplayer_1608747987_575963447e player, AudioItem audioitem)
    {
        audioPlayer = player;
        item = audioitem;
    }
}
