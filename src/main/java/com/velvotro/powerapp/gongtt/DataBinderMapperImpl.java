/*
 * Connects this module to the data-binding library. It binds no layouts of its own, so both binder
 * lookups end in null and getLayoutId gives 0. collectDependencies lists eleven other modules'
 * mappers for the library to consult. convertBrIdToString turns a BR property id back into its
 * name through a fixed table.
 */
package com.velvotro.powerapp.gongtt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * This array is created empty and nothing in this class fills it, so every get returns the
   * SparseIntArray default of 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // With the lookup empty this test is false, so the tag check is skipped and null comes back
    // for any layout id.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Checked first so that views[0] below is never read from a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined when a layout has several root views.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same answer as a tag missing from the empty map below.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids 0 to 38 give their property names, and any other id gets null from the SparseArray.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 11 equals the number of mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(11);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.selmelia.android.powersdk.base.DataBinderMapperImpl());
    result.add(new com.selmelia.android.powersdk.component.DataBinderMapperImpl());
    result.add(new com.selmelia.android.powersdk.contact.DataBinderMapperImpl());
    result.add(new com.selmelia.android.powersdk.login.DataBinderMapperImpl());
    result.add(new com.selmelia.android.powersdk.page.DataBinderMapperImpl());
    result.add(new com.selmelia.android.powesdk.album.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.recyclerview.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.viewpager2.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * A capacity of 39 holds ids 0 through 38. Puts are keyed, so putting 1 before 0 does not
     * change lookups.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(39);

    static {
      sKeys.put(1, "PwrTemplateVM");
      sKeys.put(0, "_all");
      sKeys.put(2, "aboutInfo");
      sKeys.put(3, "account");
      sKeys.put(4, "accountViewModel");
      sKeys.put(5, "className");
      sKeys.put(6, "clickListener");
      sKeys.put(7, "contactFragmentViewModel");
      sKeys.put(8, "dept");
      sKeys.put(9, "deptName");
      sKeys.put(10, "duty");
      sKeys.put(11, "email");
      sKeys.put(12, "emailViewModel");
      sKeys.put(13, "handles");
      sKeys.put(14, "keyValueDto");
      sKeys.put(15, "meViewModel");
      sKeys.put(16, "modifyPwd");
      sKeys.put(17, "name");
      sKeys.put(18, "notice");
      sKeys.put(19, "noticeViewModel");
      sKeys.put(20, "onClickListener");
      sKeys.put(21, "phone");
      sKeys.put(22, "picUrl");
      sKeys.put(23, "searchViewModel");
      sKeys.put(24, "setPhone");
      sKeys.put(25, "setting");
      sKeys.put(26, "splashViewModel");
      sKeys.put(27, "studentName");
      sKeys.put(28, "tableVM");
      sKeys.put(29, "unitInfo");
      sKeys.put(30, "unitName");
      sKeys.put(31, "unsubscribe");
      sKeys.put(32, "user");
      sKeys.put(33, "userDetail");
      sKeys.put(34, "userDetailViewModel");
      sKeys.put(35, "userinfo");
      sKeys.put(36, "vcodeViewModel");
      sKeys.put(37, "view");
      sKeys.put(38, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The map is empty with capacity 0, so getLayoutId finds no tag here.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
