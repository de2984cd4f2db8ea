/*
 * Abstract base binding for the unsubscribe layout: it holds the two TextViews found in the layout
 * and the unsubscribe view model variable, and leaves setting that variable to the generated
 * subclass.
 */
package com.selmelia.android.powersdk.page.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.selmelia.android.powersdk.page.unsubscribe.PWRUnsubscribeViewModel;

/**
 * Base binding for the pwr_ac_unsubscribe layout; the generated subclass holds the variable.
 */
public abstract class PwrAcUnsubscribeBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnUnsubscribe;

  @NonNull
  public final TextView tvContent;

  @Bindable
  protected PWRUnsubscribeViewModel mUnsubscribe;

  /**
   * The views arrive already located by the subclass; _localFieldCount tells ViewDataBinding how
   * many observable fields to track.
   */
  protected PwrAcUnsubscribeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnUnsubscribe, TextView tvContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnUnsubscribe = btnUnsubscribe;
    this.tvContent = tvContent;
  }

  public abstract void setUnsubscribe(@Nullable PWRUnsubscribeViewModel unsubscribe);
}
