/*
 * Checks that jsonObjectOf and jsonArrayOf copy their argument, and that typed accessors read back
 * nested objects, arrays and numbers.
 */
package lib.json

import lib.json.model.array
import lib.json.model.int
import lib.json.model.jsonArrayOf
import lib.json.model.jsonObjectOf
import lib.json.model.obj
import lib.json.model.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JsonModelTest {
    @Test
    fun buildersCopyTheirArgumentAndAccessorsReadTypedValues() {
        val source = mutableMapOf<String, Any?>("name" to "x")
        val obj = jsonObjectOf(source)
        obj["inner"] = jsonObjectOf(mapOf("k" to "v"))
        obj["list"] = jsonArrayOf(listOf(1, 2))
        // Adding inner and list to obj leaves source with its one entry, so the builder worked on
        // a copy.
        assertEquals(1, source.size)
        assertEquals("x", obj.string("name"))
        assertEquals("v", obj.obj("inner")!!.string("k"))
        assertEquals(listOf(1, 2), obj.array<Int>("list"))
        val list = mutableListOf(1)
        jsonArrayOf(list).add(2)
        // Adding 2 to the built array leaves list as [1].
        assertEquals(listOf(1), list)
    }

    @Test
    fun intAccessorTruncatesAnyNumberAndGivesNullWhenMissing() {
        val obj = jsonObjectOf(mapOf("d" to 3.9, "l" to 7L, "i" to 4))
        // 3.9 becomes 3, not 4, so the value is truncated rather than rounded.
        assertEquals(3, obj.int("d"))
        assertEquals(7, obj.int("l"))
        assertEquals(4, obj.int("i"))
        assertNull(obj.int("missing"))
    }
}
