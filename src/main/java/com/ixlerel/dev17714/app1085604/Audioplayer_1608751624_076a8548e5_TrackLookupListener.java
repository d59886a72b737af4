/*
 * Returns a metadata lookup for one item to the owner: onResult forwards the result with that item
 * to showTrackInfo, and onError stores the media URL in lastBadHtml for codes -3 and -1 only.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608751624_076a8548e5_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
	
	Audioplayer_1608751624_076a8548e5_TrackLookupListener(
			Audioplayer_1608751624_076a8548e5 owner, AudioItem detailItem) {
		this.owner = owner;
		this.item = detailItem;
	}
	final Audioplayer_1608751624_076a8548e5 owner;
	final AudioItem item;
	@Override
	public final void onError(String mediaUrl, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
            owner.lastBadHtml = mediaUrl;
        }
	}
	@Override
	public final void onResult(TrackMetadata loadResult) {
		owner.showTrackInfo(item, loadResult);
	}
}
