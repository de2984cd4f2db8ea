/*
 * Hosts the home page: it adds a PwrFragmentTemplate built for "home" straight into the window's
 * content view.
 */
package com.selmelia.android.powersdk.page.home;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.selmelia.android.powersdk.page.template.PwrFragmentTemplate;

/**
 * 首页: 显示首页模板
 */
public class PwrHomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment it had, so adding again
        // would put a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PwrFragmentTemplate.newInstance("home"))
                    .commit();
        }
    }
}
