// Replacement for the mapper the data-binding compiler generates for the runtime library's own module
// (com.android.databinding.library.baseAdapters), which the app's module mappers list in collectDependencies.
// That module has no layouts, so it binds nothing; the base class answers null / 0.
package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
