package com.yy.mobile.multivlayout

/**
 * Links items of type [T] to the adapter registered with it in a [TypePool].
 */
interface Linker<T>
