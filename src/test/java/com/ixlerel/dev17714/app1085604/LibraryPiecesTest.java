/*
 * Checks four app-side building blocks under Robolectric, one per test. They are a grid layout
 * manager that derives its span count from the list's width, a RecyclerView subclass that lets go
 * of its adapter on detach, a checkbox preference whose title may wrap once bound, and Glide's
 * discovery of the app's GlideConfiguration module from the manifest. The class has no fields, and
 * each test builds its own activity, views or parser, so no state passes between tests and they
 * can run in any order.
 */
package com.ixlerel.dev17714.app1085604;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The library pieces as an app uses them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void columnGridLayoutManagerFitsItsColumnsToTheListWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(grid);
        // 2 columns are meant for the screen's smallest width, 320 px here; 480 px fit 3 of that size.
        root.addView(list, new FrameLayout.LayoutParams(480, 100));
        // The span count is read only after the main looper has run the layout work queued by
        // addView.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, grid.getSpanCount());

        // Attached again, it counts from the 2 columns it was given, not from the 3 it computed.
        root.removeView(list);
        // Same 480 px width as before; recomputing from 3 columns (320 / 3, about 107 px each)
        // would give more than 3, so equality with 3 proves the original 2 is the base.
        root.addView(list, new FrameLayout.LayoutParams(480, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getSpanCount());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterWhenDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // An adapter must be set so there is something to drop; EmptyAdapter reports zero items,
        // so layout binds no rows.
        list.setAdapter(new EmptyAdapter());
        root.addView(list);
        assertNotNull(list.getAdapter());

        // Taking the view out of its parent is what detaches it from the window.
        root.removeView(list);

        assertNull(list.getAdapter());
    }

    @Test
    public void customCheckboxPreferenceTitleWrapsAfterBinding() {
        Context context = RuntimeEnvironment.getApplication();
        CustomCheckboxPreference preference = new CustomCheckboxPreference(context);
        preference.setTitle("A preference title long enough to need a second line");
        // Inflating with a null root gives a standalone row, so binding can be driven directly
        // without a preference screen around it.
        View row = LayoutInflater.from(context).inflate(preference.getLayoutResource(), null);
        TextView title = (TextView) row.findViewById(android.R.id.title);
        assertEquals(1, title.getMaxLines());

        // createInstanceForTests wraps the bare row so that the preference's own binding code runs
        // on these very views.
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));

        // Only "more than one line" is asserted, so any max line count above 1 passes.
        assertTrue(title.getMaxLines() > 1);
    }

    @Test
    public void glideFindsGlideConfigurationInTheManifest() {
        // ManifestParser scans the application's manifest meta-data for GlideModule entries and
        // instantiates each one it finds.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();

        // Exactly one module must be declared; a second entry of any kind would fail this count.
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);
    }

    /**
     * Holders wrap bare Views, but with getItemCount at 0 layout never has a position to create or
     * bind one for.
     */
    private static final class EmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }
    }
}
