/*
 * RecyclerView that lets go of its adapter whenever it is detached from its window.
 */
package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Swapping in a null adapter with true removes and recycles the current item views, so the
        // detached list stops holding the old adapter and its views.
        swapAdapter(null, true);
    }
}
