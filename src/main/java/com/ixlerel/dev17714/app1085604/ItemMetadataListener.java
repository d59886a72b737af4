/*
 * Receives the result of a metadata lookup for one audio item and passes the metadata to the
 * owner's showTrackInfo. On error, only codes -3 and -1 have an effect, storing the message in the
 * owner's lastBadHtml; other codes are ignored.
 */
package com.ixlerel.dev17714.app1085604;

final class ItemMetadataListener implements MetadataFetchTask.TrackLookupListener
{
    final Audioplayer_1608750587_e9fcdfee6f owner;
    final AudioItem audioItem;

    ItemMetadataListener(Audioplayer_1608750587_e9fcdfee6f owner, AudioItem audioItem)
    {
        super();
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(TrackMetadata trackMetadata)
    {
        owner.showTrackInfo(this.audioItem, trackMetadata);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        switch (errorCode)
        {
            case -3:
            case -1:
                owner.lastBadHtml = message;
                break;
        }
    }
}
