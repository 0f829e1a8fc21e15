/*
 * Provides one lazily created Gson in which every type adapter is wrapped, so that a value whose
 * JSON token does not fit the target type becomes null instead of failing the whole parse. Each
 * such value is reported to an optional static callback. The callback is read at each failed
 * value, so setting it affects all later parses from the shared Gson.
 */
package x.tools.net.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class GsonFactory {
    private static Gson sGson;
    /**
     * Read on every mismatch; when it is null, mismatches are dropped without a report.
     */
    private static JsonCallback sJsonCallback;

    private GsonFactory() {

    }

    public static void setJsonCallback(JsonCallback callback) {
        sJsonCallback = callback;
    }

    public static Gson getSingletonGson() {
        if (sGson == null) {
            sGson = new GsonBuilder().registerTypeAdapterFactory(new TolerantTypeAdapterFactory()).create();
        }
        return sGson;
    }

    /**
     * Reads each value as a tree first, so a value whose token does not fit its type is skipped
     * whole and reported, and the rest of the document is still read. Malformed JSON stays an error.
     */
    private static final class TolerantTypeAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // The delegate is the adapter Gson would have used without this factory, so the
            // wrapper does not wrap itself again.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonToken token = in.peek();
                    // The path is taken before parsing moves the reader. Its last segment after
                    // the final dot becomes the reported field name: $.friend gives friend, and a
                    // root value's $ stays $.
                    String path = in.getPath();
                    // Reading the whole value as a tree leaves the reader after it even when
                    // conversion fails. Malformed JSON throws here, outside the try, and so stays
                    // an error.
                    JsonElement element = JsonParser.parseReader(in);
                    try {
                        return delegate.fromJsonTree(element);
                    } catch (JsonSyntaxException | IllegalStateException e) {
                        if (sJsonCallback != null) {
                            sJsonCallback.onTypeException(typeToken, path.substring(path.lastIndexOf('.') + 1), token);
                        }
                        // Null leaves the field at its default, as with age 0 in the test.
                        return null;
                    }
                }
            };
        }
    }
}
