/*
 * Binds the two views a template fragment needs from its root view into the fragment's fields at
 * construction, and clears those fields on unbind. The binding keeps the fragment as its target
 * until unbind, which may run only once.
 */
package com.selmelia.android.powersdk.page.template;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.selmelia.android.powersdk.page.R;

public class PwrFragmentTemplate_ViewBinding implements Unbinder {
  private PwrFragmentTemplate target;

  public PwrFragmentTemplate_ViewBinding(PwrFragmentTemplate target, View source) {
    this.target = target;

    target.containerLl = Utils.findRequiredViewAsType(source, R.id.container_ll, "field 'containerLl'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PwrFragmentTemplate target = this.target;
    // The first unbind nulls target, so a second call fails here instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLl = null;
    target.refreshLayout = null;
  }
}
