package com.duowan.kinds

import com.duowan.mobile.main.kinds.wrapper.KindWrapper

/**
 * DESC    : 根据注册的wrapper类创建[KindWrapper]
 *
 */
class KindsFactory {
    fun <T : Kind> create(clz: Class<T>, storage: KindStorage): KindWrapper<T, *>? {
        var ret: KindWrapper<T, *>? = null

        val wrapperClass = FeatureRegistry.INSTANCE.featureWrappers[clz] ?: return null
        try {
            // Wrappers need a (KindStorage, Class) constructor; an unregistered class yields null,
            // while a construction failure is rethrown with its cause.
            ret = wrapperClass.getDeclaredConstructor(KindStorage::class.java, Class::class.java).newInstance(storage, clz) as KindWrapper<T, *>
        } catch (e: Exception) {
            throw IllegalStateException("Failed to create wrapper for $clz", e)
        }

        return ret
    }

    fun featureClasses(): Set<Class<out Kind>> = FeatureRegistry.INSTANCE.featureWrappers.keys
}
