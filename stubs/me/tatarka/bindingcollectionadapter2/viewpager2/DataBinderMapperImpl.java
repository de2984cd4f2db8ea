// Stand-in for binding-collection-adapter-viewpager2's data binding mapper: no layouts.
package me.tatarka.bindingcollectionadapter2.viewpager2;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
