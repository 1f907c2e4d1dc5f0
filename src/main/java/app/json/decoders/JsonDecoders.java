/*
 * Turns the tokens of an android.util.JsonReader into plain Java values. readObject and readArray
 * open their container, call readValue once per element and then close it, so the reader must sit
 * on the opening token. readValue peeks without consuming and hands the token to the decoder class
 * for its type.
 */
package app.json.decoders;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON values from an {@link JsonReader}: objects as maps in document order, arrays as
 * lists, numbers as Long when whole and Double otherwise.
 */
public final class JsonDecoders {

    /**
     * Reads one JSON value of the decoder's type from the reader.
     */
    public interface Decoder {
        Object read(JsonReader reader) throws IOException;
    }

    private JsonDecoders() {
    }

    /**
     * Reads the next value, whatever its type, with the decoder for that type.
     */
    private static Object readValue(final JsonReader reader) throws IOException {
        // Every token type not listed below, strings included, falls to StringDecoder.
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                return ObjectDecoder.getInstance().read(reader);
            case BEGIN_ARRAY:
                return ArrayDecoder.getInstance().read(reader);
            case BOOLEAN:
                return BooleanDecoder.getInstance().read(reader);
            case NUMBER:
                return NumberDecoder.getInstance().read(reader);
            case NULL:
                return NullDecoder.getInstance().read(reader);
            default:
                return StringDecoder.getInstance().read(reader);
        }
    }

    public static Map<String, Object> readObject(final JsonReader reader) throws IOException {
        // LinkedHashMap keeps document order. A repeated name overwrites the value but keeps its
        // first position, so {"a":1,"b":2,"a":3} gives a=3 then b=2.
        final Map<String, Object> map = new LinkedHashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            map.put(name, readValue(reader));
        }
        reader.endObject();
        return map;
    }

    public static List<Object> readArray(final JsonReader reader) throws IOException {
        final List<Object> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(readValue(reader));
        }
        reader.endArray();
        return list;
    }

    public static Boolean readBoolean(final JsonReader reader) throws IOException {
        return reader.nextBoolean();
    }

    public static Long readLong(final JsonReader reader) throws IOException {
        return reader.nextLong();
    }

    public static Object readNull(final JsonReader reader) throws IOException {
        reader.nextNull();
        return null;
    }

    public static Number readNumber(final JsonReader reader) throws IOException {
        // A number token's text comes back as written, so the Long parse is tried first. "3" gives
        // 3L, while "2.5", "1e3" or a whole number beyond Long's range fail it and come back as
        // Double.
        final String text = reader.nextString();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }

    public static String readString(final JsonReader reader) throws IOException {
        return reader.nextString();
    }
}
