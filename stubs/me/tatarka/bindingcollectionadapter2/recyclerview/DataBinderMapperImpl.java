// Stand-in for binding-collection-adapter-recyclerview's data binding mapper: no layouts.
package me.tatarka.bindingcollectionadapter2.recyclerview;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
