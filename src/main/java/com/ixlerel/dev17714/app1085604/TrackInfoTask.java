package com.ixlerel.dev17714.app1085604;

import android.os.AsyncTask;

/**
 * A lookup behind the track-info dialog. A screen holds the running one so that it can cancel it;
 * a cancelled task calls back nobody.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
