/*
 * Binding for the home template fragment layout, which declares no variables or expressions. The
 * constructor clears the layout tag the mapper checked and links the root back to this binding;
 * all other methods report no work and accept no variables.
 */
package com.selmelia.android.powersdk.page.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for pwr_fm_template, which declares no variables: its views are reached through
 * ButterKnife.
 */
public class PwrFmTemplateBinding extends ViewDataBinding {
  public PwrFmTemplateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Zero local fields, since the layout observes nothing.
    super(bindingComponent, root, 0);
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Always false, since the layout has no variable to set.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
