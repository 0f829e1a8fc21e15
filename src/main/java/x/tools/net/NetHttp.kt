/*
 * Sends requests built by a NetHttpContext through one shared OkHttp client and passes each
 * response or failure back to that same context. The top-level helpers convert objects to and from
 * JSON through NetSerializerManager, build JSON request bodies, and read a response body as UTF-8
 * text.
 */
package x.tools.net

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import x.tools.net.dsl.NetHttpContext
import x.tools.net.dsl.serializer.NetSerializerManager
import java.io.IOException
import java.nio.charset.StandardCharsets

object NetHttp {

    val JSON = "application/json; charset=utf-8".toMediaType()

    val FORM = "application/x-www-form-urlencoded".toMediaType()

    private val client = OkHttpClient()

    /**
     * Sends the context's request and hands its response, closed once the callback returns, or its
     * failure to the context.
     */
    fun request(context: NetHttpContext) {
        // If building the request throws IllegalArgumentException, for example for a malformed
        // URL, the error goes to the context's exception handler and nothing is enqueued.
        val call = try {
            client.newCall(context.buildRequest())
        } catch (e: IllegalArgumentException) {
            return context.exception(e)
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = context.exception(e)

            // `use` closes the response once context.response returns, so the handler must read
            // the body inside that call.
            override fun onResponse(call: Call, response: Response) = response.use { context.response(it) }
        })
    }
}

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
    // Round-trips the object through JSON, so the map holds the serializer's view of the object.
    return NetSerializerManager.fromJson(this.toNetJsonString(), Map::class.java)
}

fun getReqBody(param: Any): RequestBody {
    return NetSerializerManager.toJson(param).toRequestBody(NetHttp.JSON)
}


/**
 * get request response body
 */
fun getBodyFromResponse(response: Response?): String {
    // A null response or null body yields "".
    return response?.body?.source()?.let {
        // Loads the whole body into the source buffer, then reads a clone, so the buffered bytes
        // stay unconsumed for later readers.
        it.request(Long.MAX_VALUE)
        it.buffer.clone().readString(StandardCharsets.UTF_8)
    } ?: ""
}

/**
 * get request response body
 */
fun <T> getBodyFromResponse(response: Response, clazz: Class<T>): T {
    val content = getBodyFromResponse(response)
    return NetSerializerManager.fromJson(content, clazz)
}
