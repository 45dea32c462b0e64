package com.yy.mobile.multivlayout

/**
 * Adapter of one item type [T] of a multi-type list, holding views of type [VH].
 */
abstract class MultiAdapter<T, VH>
