package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of the screens: lays the screen out through its setContentView() hook, titles the toolbar,
 * hands the toolbar's colour to onToolbarSwatchReady once the screen is created, and leads Up to the
 * first parent screen of getParentClassNamesArray() when isParentReachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    public static class AndromoSettings {

        /**
         * True when the context is a screen whose parent screen class exists.
         */
        public boolean isReachable(Context context, String style) {
            return context instanceof AndromoActivity && ((AndromoActivity) context).getParentClass() != null;
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * color is the toolbar's colour, textColor -1 to take the text colour from the toolbar theme.
     */
    protected abstract void onToolbarSwatchReady(int color, int textColor);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        int toolbarColor = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
        if (getHandleCustomWindowColor()) {
            getWindow().setStatusBarColor(toolbarColor);
        }
        onToolbarSwatchReady(toolbarColor, -1);
        onDelayedAdLoad();
    }

    /**
     * Called once the screen is created, when ads may load.
     */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Finishes a menu that the screen has inflated; the screens pass false, adding every item themselves.
     */
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addCommonItems) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> parent;
        if (item.getItemId() == android.R.id.home && isParentReachable() && (parent = getParentClass()) != null) {
            startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first class of getParentClassNamesArray() that exists, or null.
     */
    Class<?> getParentClass() {
        for (String name : getParentClassNamesArray()) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }
}
