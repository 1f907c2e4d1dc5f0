package app.json.decoders;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Decoder for reading JSON arrays
 *
 * @see JsonDecoders
 */
public final class ArrayDecoder implements JsonDecoders.Decoder {

    /**
     * This decoder has no fields, so one shared instance can serve every reader passed to read.
     */
    public static final ArrayDecoder INSTANCE = new ArrayDecoder();

    /**
     * Gets the shared instance of this decoder
     *
     * @return This decoder
     */
    public static JsonDecoders.Decoder getInstance() {
        return INSTANCE;
    }

    /**
     * Reads an instance of this decoder's type from JSON
     *
     * @param reader The reader to use
     * @return The read object
     * @throws IOException If an exception occurs while reading
     */
    @Override
    public Object read(final JsonReader reader) throws IOException {
        // All parsing stays in JsonDecoders.readArray; this class only adapts it to the Decoder
        // interface.
        return JsonDecoders.readArray(reader);
    }

}
