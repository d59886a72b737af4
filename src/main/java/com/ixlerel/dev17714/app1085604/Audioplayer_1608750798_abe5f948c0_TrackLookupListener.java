/*
 * Returns a metadata lookup for one item to the outer screen: onResult passes the result with that
 * item to showTrackInfo, and onError may store its path in lastBadHtml.
 */
package com.ixlerel.dev17714.app1085604;

final class Audioplayer_1608750798_abe5f948c0_TrackLookupListener implements MetadataFetchTask.TrackLookupListener {
		final Audioplayer_1608750798_abe5f948c0 outer;
		final AudioItem item;

		Audioplayer_1608750798_abe5f948c0_TrackLookupListener(Audioplayer_1608750798_abe5f948c0 activity, AudioItem audioItem) {
			outer = activity;
			item = audioItem;
		}
		
		@Override
		public void onError(String sPath, int nErrorCode) {
			// Remember the path only for these two error codes
			if(nErrorCode == -3 || nErrorCode == -1) {
				// Code -2, say, leaves whatever lastBadHtml held.
				outer.lastBadHtml = sPath;
			}
		}

		@Override
		public void onResult(TrackMetadata result) {
			outer.showTrackInfo(item, result);
		}
}
