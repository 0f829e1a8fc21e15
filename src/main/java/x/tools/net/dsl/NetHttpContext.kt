/*
 * Defines the contract of a request context whose url, header and callback blocks fill small
 * mutable holders; their fields stay empty or null until a block sets them.
 */
package x.tools.net.dsl

import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

interface NetHttpContext {

    fun url(init: NetUrlContext.() -> Unit)

    fun header(init: NetHeaderContext.() -> Unit)

    fun buildRequest(): Request

    fun callback(init: NetCallbackContext.() -> Unit)

    fun response(res: Response)

    fun exception(exception: Exception)

    fun buildBody(): RequestBody?
}

class NetUrlContext {
    var url: String = ""
    /**
     * Query params; the test shows the pairs appended in map order.
     */
    var params: Map<*, *>? = null
}

class NetHeaderContext {
    var header: Map<*, *>? = null
}

class NetCallbackContext {
    var response: ((Response) -> Unit)? = null
    var fail: ((Exception) -> Unit)? = null
}
