/*
 * Holds typed references to the views of the pwr_ac_about layout, plus the PwrAboutInfo variable
 * shown in them. Its static factories either inflate that layout or attach to a view that is
 * already inflated. The overloads without a component pass DataBindingUtil.getDefaultComponent()
 * to the overloads that take one, which hand the layout id to ViewDataBinding. The concrete
 * subclass supplies setAboutInfo, which must both store the value and schedule a rebind;
 * getAboutInfo only reads the stored field.
 */
package com.selmelia.android.powersdk.page.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.selmelia.android.powersdk.component.ui.header.PwrPageHeaderView;
import com.selmelia.android.powersdk.component.ui.item.PWRSettingItem;
import com.selmelia.android.powersdk.page.R;
import com.selmelia.android.powersdk.page.bean.PwrAboutInfo;

public abstract class PwrAcAboutBinding extends ViewDataBinding {
  @NonNull
  public final PwrPageHeaderView header;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout tipLl;

  @NonNull
  public final TextView tvBeian;

  @NonNull
  public final PWRSettingItem tvPhone;

  @NonNull
  public final PWRSettingItem tvPrivacy;

  @NonNull
  public final PWRSettingItem tvProtocol;

  @NonNull
  public final TextView tvService;

  @NonNull
  public final PWRSettingItem tvUpdate;

  @NonNull
  public final TextView tvVersion;

  /**
   * Stays null until setAboutInfo is first called; the subclass reads it each time it rebinds and
   * when the phone item is clicked.
   */
  @Bindable
  protected PwrAboutInfo mAboutInfo;

  /**
   * The subclass finds these views in the layout and passes them in; _localFieldCount tells the
   * base class how many observable variables it will register.
   */
  protected PwrAcAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PwrPageHeaderView header, ImageView ivLogo, LinearLayout tipLl, TextView tvBeian,
      PWRSettingItem tvPhone, PWRSettingItem tvPrivacy, PWRSettingItem tvProtocol,
      TextView tvService, PWRSettingItem tvUpdate, TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.ivLogo = ivLogo;
    this.tipLl = tipLl;
    this.tvBeian = tvBeian;
    this.tvPhone = tvPhone;
    this.tvPrivacy = tvPrivacy;
    this.tvProtocol = tvProtocol;
    this.tvService = tvService;
    this.tvUpdate = tvUpdate;
    this.tvVersion = tvVersion;
  }

  public abstract void setAboutInfo(@Nullable PwrAboutInfo aboutInfo);

  @Nullable
  public PwrAboutInfo getAboutInfo() {
    return mAboutInfo;
  }

  @NonNull
  public static PwrAcAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters and the returned root view
    // stays detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PwrAcAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PwrAcAboutBinding>inflateInternal(inflater, R.layout.pwr_ac_about, root, attachToRoot, component);
  }

  @NonNull
  public static PwrAcAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no layout parameters from a container and is
    // not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PwrAcAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PwrAcAboutBinding>inflateInternal(inflater, R.layout.pwr_ac_about, null, false, component);
  }

  public static PwrAcAboutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PwrAcAboutBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from the pwr_ac_about layout, since the result is cast to this binding
    // type.
    return (PwrAcAboutBinding)bind(component, view, R.layout.pwr_ac_about);
  }
}
