package com.dalnonix.activity;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.dalnonix.utils.DeviceUtils;

/**
 * Base activity of the library's screens: colours its action bar and status bar.
 */
public class GeneralActivity extends FragmentActivity {

    /**
     * Sets the action bar's title and background colour from resources.
     */
    public void setActionBar(int titleResource, int colorResource) {
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setTitle(titleResource);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorResource)));
        }
    }

    /**
     * Colours the status bar, which the platform allows from Lollipop on.
     */
    public void setStatusBar(int colorResource) {
        if (DeviceUtils.hasLollipopApi()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(colorResource));
        }
    }
}
