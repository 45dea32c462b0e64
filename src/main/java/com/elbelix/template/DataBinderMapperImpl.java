package com.elbelix.template;

import android.databinding.DataBinderMapper;

/**
 * Data-binding mapper of this module: its layouts have no bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
