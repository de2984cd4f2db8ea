package com.selmelia.android.powersdk.page;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selmelia.android.powersdk.page.databinding.PwrFmTemplateBinding;

/**
 * Binds this module's binding layouts; the layout's root tag must name the layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_PWRFMTEMPLATE = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pwr_fm_template, LAYOUT_PWRFMTEMPLATE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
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
      }
    }
    return null;
  }
}
