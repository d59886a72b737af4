/*
 * Routes a metadata lookup for one item back to the player: a result goes with the item to
 * showTrackInfo, while an error only stores its response text in lastBadHtml for certain codes.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750204_898994ade6_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
	Audioplayer_1608750204_898994ade6_TrackLookupListener(Audioplayer_1608750204_898994ade6 player, com.ixlerel.dev17714.app1085604.AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}
	final Audioplayer_1608750204_898994ade6 player;
	final com.ixlerel.dev17714.app1085604.AudioItem item;
	@Override
	public final void onResult(TrackMetadata result) {
		// The item fixed at construction goes along with the result.
		player.showTrackInfo(item, result);
	}
	@Override
	public final void onError(String responseText, int responseCode) {
		// Only codes -3 and -1 keep the response text. Any other code leaves lastBadHtml unchanged.
		if (responseCode == -3 ||
				responseCode == -1) {
			player.lastBadHtml = responseText;
		}
	}
}
