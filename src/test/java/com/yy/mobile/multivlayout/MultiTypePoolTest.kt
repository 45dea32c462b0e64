package com.yy.mobile.multivlayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The type pool keeps class, adapter and linker at one index; the first registration of a class
 * wins, and unregistering removes every registration of it.
 */
class MultiTypePoolTest {
    class TextAdapter : MultiAdapter<String, Any>()
    class NumberAdapter : MultiAdapter<Int, Any>()

    @Test
    fun firstRegistrationWinsAndUnregisterRemovesAll() {
        val pool: TypePool = MultiTypePool()
        val first = object : Linker<String> {}
        val second = object : Linker<String> {}
        val numbers = object : Linker<Int> {}
        pool.register(String::class.java, TextAdapter::class.java, first)
        pool.register(Int::class.java, NumberAdapter::class.java, numbers)
        pool.register(String::class.java, TextAdapter::class.java, second)

        assertEquals(0, pool.firstIndexOf(String::class.java))
        assertSame(first, pool.getLinker(pool.firstIndexOf(String::class.java)))

        assertTrue(pool.unregister(String::class.java))
        assertEquals(-1, pool.firstIndexOf(String::class.java))
        assertFalse(pool.unregister(String::class.java))
        // the remaining class moved to index 0 with its adapter and linker
        assertEquals(0, pool.firstIndexOf(Int::class.java))
        assertSame(NumberAdapter::class.java, pool.getItemViewAdapter(0))
        assertSame(numbers, pool.getLinker(0))
    }
}
