// Stand-in for binding-collection-adapter's data binding mapper: no layouts.
package me.tatarka.bindingcollectionadapter2;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
