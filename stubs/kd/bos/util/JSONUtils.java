/* Stands in for the host's kd.bos.util.JSONUtils: JSON text of plain values, read back as SerializationUtils reads it. */
package kd.bos.util;

import java.io.IOException;

import kd.bos.dataentity.serialization.SerializationUtils;

public class JSONUtils {
    private JSONUtils() {
    }

    public static <T> T cast(String text, Class<T> type) throws IOException {
        try {
            return SerializationUtils.fromJsonString(text, type);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    public static String toString(Object value) throws IOException {
        return SerializationUtils.toJsonString(value);
    }
}
