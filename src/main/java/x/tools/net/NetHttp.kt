package x.tools.net

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import x.tools.net.dsl.serializer.NetSerializerManager
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

fun Any.toNetJsonString(): String {
    return NetSerializerManager.toJson(this)
}

/**
 * string to entity
 */
fun <T> String.toModel(t: Class<T>): T? {
    return NetSerializerManager.fromJson(this, t)
}

fun Any.toMap(): Map<*, *>? {
    // Round-trips through JSON, so the result holds serialized field names and values.
    return NetSerializerManager.fromJson(this.toNetJsonString(), Map::class.java)
}

fun getReqBody(param: Any): RequestBody {
    return NetSerializerManager.toJson(param).toRequestBody(NetHttp.JSON)
}


/**
 * get request response body
 */
fun getBodyFromResponse(response: Response?): String {
    // Returns an empty string when the response or its body is null.
    return response?.body?.source()?.let {
        // Buffers the whole body, so a large response is held in memory in full.
        it.request(Long.MAX_VALUE)
        // Reads a clone, so the buffered bytes stay in the source for later readers of the body.
        it.buffer.clone().readString(Charset.forName(StandardCharsets.UTF_8.name()))
    } ?: ""
}

/**
 * get request response body
 */
fun <T> getBodyFromResponse(response: Response, clazz: Class<T>): T {
    val content = getBodyFromResponse(response)
    return NetSerializerManager.fromJson(content, clazz)
}
