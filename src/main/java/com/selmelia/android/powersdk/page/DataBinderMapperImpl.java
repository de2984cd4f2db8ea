/*
 * Turns an inflated view into the binding class for its layout, for the three binding layouts of
 * this module. A layout resource id is first mapped to a small local constant; the view's root tag
 * must then equal "layout/<layout name>_0" for that layout, or an exception is thrown. Layout ids
 * this module does not know return null.
 */
package com.selmelia.android.powersdk.page;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selmelia.android.powersdk.page.databinding.PwrAcAboutBindingImpl;
import com.selmelia.android.powersdk.page.databinding.PwrAcUnsubscribeBindingImpl;
import com.selmelia.android.powersdk.page.databinding.PwrFmTemplateBinding;

/**
 * Binds this module's binding layouts; the layout's root tag must name the layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, and 0
   * marks "not our layout".
   */
  private static final int LAYOUT_PWRFMTEMPLATE = 1;

  private static final int LAYOUT_PWRACABOUT = 2;

  private static final int LAYOUT_PWRACUNSUBSCRIBE = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pwr_fm_template, LAYOUT_PWRFMTEMPLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pwr_ac_about, LAYOUT_PWRACABOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pwr_ac_unsubscribe, LAYOUT_PWRACUNSUBSCRIBE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout not put in the table this yields 0, so the method skips to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view without a tag cannot be matched to a layout, so it fails at once rather than
      // returning a binding for the wrong view.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case LAYOUT_PWRFMTEMPLATE: {
          if ("layout/pwr_fm_template_0".equals(tag)) {
            return new PwrFmTemplateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for pwr_fm_template is invalid. Received: " + tag);
        }
        case LAYOUT_PWRACABOUT: {
          if ("layout/pwr_ac_about_0".equals(tag)) {
            return new PwrAcAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pwr_ac_about is invalid. Received: " + tag);
        }
        case LAYOUT_PWRACUNSUBSCRIBE: {
          if ("layout/pwr_ac_unsubscribe_0".equals(tag)) {
            return new PwrAcUnsubscribeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pwr_ac_unsubscribe is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
}
