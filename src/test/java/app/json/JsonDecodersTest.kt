/*
 * Checks that the instance from each decoder's getInstance() reads one value of its type, and that
 * ObjectDecoder keeps key order and nesting. Robolectric supplies android.util.JsonReader for
 * these checks.
 */
package app.json

import android.util.JsonReader
import app.json.decoders.ArrayDecoder
import app.json.decoders.BooleanDecoder
import app.json.decoders.LongDecoder
import app.json.decoders.NullDecoder
import app.json.decoders.NumberDecoder
import app.json.decoders.ObjectDecoder
import app.json.decoders.StringDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
class JsonDecodersTest {
    /**
     * Lenient mode lets the reader accept a bare string, boolean, number or null as the whole
     * document, which these single-value cases need.
     */
    private fun reader(json: String) = JsonReader(StringReader(json)).apply { isLenient = true }

    @Test
    fun eachDecoderReadsItsValue() {
        assertEquals("ok", StringDecoder.getInstance().read(reader("\"ok\"")))
        assertEquals(true, BooleanDecoder.getInstance().read(reader("true")))
        assertEquals(9007199254740993L, LongDecoder.getInstance().read(reader("9007199254740993")))
        assertNull(NullDecoder.getInstance().read(reader("null")))
        assertEquals(2.5, NumberDecoder.getInstance().read(reader("2.5")))
        // Boxed equality compares types, so this passes only for a Long 3, not an Integer or 3.0.
        assertEquals(3L, NumberDecoder.getInstance().read(reader("3")))
        assertEquals(listOf(1L, "a"), ArrayDecoder.getInstance().read(reader("[1, \"a\"]")))
    }

    @Test
    fun objectDecoderReadsNestedObjectsAndArraysInOrder() {
        val value = ObjectDecoder.getInstance().read(
            reader("""{"b": {"c": [true, null, {"d": 1.5}]}, "a": []}""")
        ) as Map<*, *>
        // b was written before a, so this shows document order rather than sorted keys.
        assertEquals(listOf("b", "a"), value.keys.toList())
        assertEquals(mapOf("c" to listOf(true, null, mapOf("d" to 1.5))), value["b"])
        assertEquals(emptyList<Any>(), value["a"])
    }
}
