/*
 * Checks that KindsImpl builds the wrapper class registered in FeatureRegistry for a kind, passes
 * it the storage and the kind class, and gives the same object on a second lookup. It also lists
 * that wrapper in featuresWrapper and fails for a kind with no registered wrapper.
 */
package com.duowan.kinds

import com.duowan.mobile.main.kinds.wrapper.KindWrapper
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ProbeKind : Kind {
    override fun getName() = "probe"
}

class UnregisteredKind : Kind {
    override fun getName() = "none"
}

class ProbeWrapper(storage: KindStorage, clazz: Class<ProbeKind>) : KindWrapper<ProbeKind, Boolean>(storage, clazz)

class KindsImplTest {

    @Test
    fun buildsTheRegisteredWrapperOnceAndRefusesUnregisteredKinds() {
        // FeatureRegistry.INSTANCE is a shared singleton, so this entry stays for any later test
        // in the same process.
        FeatureRegistry.INSTANCE.featureWrappers[ProbeKind::class.java] = ProbeWrapper::class.java
        val storage = object : KindStorage {}
        val kinds = KindsImpl(storage, KindsFactory())

        val wrapper = kinds.wrapper(ProbeKind::class.java) as ProbeWrapper
        assertSame(storage, wrapper.storage)
        assertSame(ProbeKind::class.java, wrapper.kindClass)
        assertSame(wrapper, kinds.wrapper(ProbeKind::class.java))
        assertTrue(kinds.featuresWrapper.contains(wrapper))
        assertTrue(runCatching { kinds.wrapper(UnregisteredKind::class.java) }.isFailure)
    }
}
