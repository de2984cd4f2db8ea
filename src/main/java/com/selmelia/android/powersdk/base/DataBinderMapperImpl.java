package com.selmelia.android.powersdk.base;

import androidx.databinding.DataBinderMapper;

/**
 * This module has no binding layouts here, so it binds nothing.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
