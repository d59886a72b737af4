package com.ixlerel.dev17714.app1085604;

/**
 * Each listener is tied to the one item it was created for. The stored path is not cleared for
 * other error codes, so an earlier path stays.
 */
final class Audioplayer_1608750798_abe5f948c0$16 implements AudioSourceLoader.Listener {
		final Audioplayer_1608750798_abe5f948c0 outer;
		final AudioItem item;

		Audioplayer_1608750798_abe5f948c0$16(Audioplayer_1608750798_abe5f948c0 activity, AudioItem audioItem) {
			outer = activity;
			item = audioItem;
		}
		
		@Override
		public void onSourceError(String sPath, int nErrorCode) {
			// Remember the path only for these two error codes
			if(nErrorCode == -3 || nErrorCode == -1) {
				outer.sourceErrorPath = sPath;
			}
		}

		@Override
		public void onSourceLoaded(LoadResult result) {
			Audioplayer_1608750798_abe5f948c0.access$2900(outer, item, result);
		}
}
