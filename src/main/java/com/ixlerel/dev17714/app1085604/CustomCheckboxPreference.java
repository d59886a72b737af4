/*
 * Shows a support-library checkbox preference whose title can wrap across lines instead of being
 * cut to one line; every constructor simply passes its arguments to the superclass.
 */
package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context) {
        super(context);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The title is looked up by the platform id after the superclass binds it; a layout
        // without that view is left as it is.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null)
            titleView.setSingleLine(false);
    }

}
