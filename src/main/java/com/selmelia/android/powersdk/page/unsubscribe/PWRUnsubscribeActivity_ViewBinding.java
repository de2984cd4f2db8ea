/*
 * Wires the unsubscribe button of PWRUnsubscribeActivity to clickUnsubscribe through a debouncing
 * click listener, and detaches it again in unbind. The one-argument constructor binds against the
 * activity's decor view. After unbind, the target is null and a second call throws.
 */
package com.selmelia.android.powersdk.page.unsubscribe;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmelia.android.powersdk.page.R;

public class PWRUnsubscribeActivity_ViewBinding implements Unbinder {
    private PWRUnsubscribeActivity target;

    private View btnUnsubscribe;

    public PWRUnsubscribeActivity_ViewBinding(PWRUnsubscribeActivity target) {
        // The decor view is the search root, so the button is found anywhere in the window.
        this(target, target.getWindow().getDecorView());
    }

    public PWRUnsubscribeActivity_ViewBinding(final PWRUnsubscribeActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing from the layout. The description names the method, to point
        // at the failing binding.
        view = Utils.findRequiredView(source, R.id.btn_unsubscribe, "method 'clickUnsubscribe'");
        btnUnsubscribe = view;
        // The debouncing listener drops rapid repeated taps, so one press does not start two
        // unsubscribe flows.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickUnsubscribe();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Clearing the listener removes the view's reference back to the activity.
        btnUnsubscribe.setOnClickListener(null);
        btnUnsubscribe = null;

    }
}
