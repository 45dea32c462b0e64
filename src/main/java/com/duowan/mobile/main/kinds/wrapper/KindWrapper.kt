package com.duowan.mobile.main.kinds.wrapper

import com.duowan.kinds.Kind
import com.duowan.kinds.KindStorage

/**
 * Wraps one Kind feature class with the storage of its values. KindsFactory builds the wrapper class
 * registered for a Kind (FeatureRegistry.featureWrappers) through this (KindStorage, Class) constructor.
 */
abstract class KindWrapper<T : Kind, V>(val storage: KindStorage, val kindClass: Class<T>)
