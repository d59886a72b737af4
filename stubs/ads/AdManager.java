// Stand-in for the ad service: ads are not rebuilt. It loads no ad and leaves the ad layout empty.
package com.ixlerel.dev17714.app1085604;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdManager {

    private AdManager() {
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }

    public static void resume() {
    }
}
