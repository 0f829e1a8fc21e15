/*
 * Callback receiving a type token, a field name and the JSON token.
 */
package x.tools.net.gson;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

public interface JsonCallback {

    void onTypeException(TypeToken<?> typeToken, String fieldName, JsonToken jsonToken);
}
