package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Arrange items in a grid.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * A weak reference keeps a detached RecyclerView from being held alive by this manager. It is
     * cleared again on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);

        // Computed counts bypass this method, so each recomputation starts from the requested
        // count.
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);

        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView;
        if ((recyclerView = recyclerViewRef.get()) != null) {
            // If the view is not past out the initial layout stage yet,
            // then only its bounds is 0, 0, 0, 0, thus you have to wait until
            // it has been layouted once.
            final int width = recyclerView.getWidth();
            // There is no width before the first layout, so the input count is returned and the
            // work is redone once layout has happened.
            if (width == 0) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(
                        recyclerView));
            } else {
                final Context context = recyclerView.getContext();
                if (ThemeUtils.usesAdaptiveColumns(context)) {
                    // determine the column count based on width
                    final int idealWidth = ThemeUtils.getReferenceWidth(context) / spanCount;
                    // At most nine candidates are tried, from spanCount to spanCount + 8.
                    // spanCount must be at least 1, or the divisions fail.
                    final int maxSpanCount = spanCount + 8;

                    int proposedSpanCount = spanCount;
                    int difference = Integer.MAX_VALUE;
                    int previousDifference = Integer.MAX_VALUE;
                    for (int i = spanCount; i <= maxSpanCount; i++) {
                        int itemWidth = width / i;
                        previousDifference = difference;
                        // Example: reference width 1200, spanCount 2 gives an ideal of 600. A view
                        // 1800 wide gives 900, 600 and 450 for i = 2, 3 and 4. The difference
                        // rises at 4, so the result is 3. An equal difference neither updates nor
                        // stops the search.
                        difference = Math.abs(itemWidth - idealWidth);
                        // Find the column number where the difference of
                        // its column width and the ideal columnwidth is the smallest.
                        if (difference < previousDifference) {
                            proposedSpanCount = i;
                        } else if (difference > previousDifference) {
                            // Found a local minimum. Stop the iteration here.
                            // We are assuming thus no more local minima will
                            // exist at larger numbers of columns.
                            break;
                        }
                    }

                    return proposedSpanCount;
                } else {
                    return spanCount;
                }
            }
        }

        return spanCount;
    }

    protected final class SpanCountListener
            implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            final View view = this.recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // The listener removes itself first so it fires only once.
                // removeGlobalOnLayoutListener is the name used before API 16.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // This assumes the view still uses a GridLayoutManager, and it starts from the outer
            // spanCount field.
            GridLayoutManager layoutManager =
                    (GridLayoutManager) this.recyclerView.getLayoutManager();
            if (layoutManager == ColumnGridLayoutManager.this) {
                ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
            } else {
                layoutManager.setSpanCount(computeSpanCount(spanCount));
            }
        }
    }

}
