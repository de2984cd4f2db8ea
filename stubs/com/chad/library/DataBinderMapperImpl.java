// Stand-in for BaseRecyclerViewAdapterHelper's data binding mapper (JitPack only): no layouts.
package com.chad.library;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
