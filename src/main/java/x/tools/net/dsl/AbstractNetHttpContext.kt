/*
 * Collects URL, header and callback settings through DSL blocks and turns them into an OkHttp
 * Request that uses the HTTP method given at construction. Responses and failures go to the
 * handlers set in the callback block, and are dropped if no handler was set.
 */
package x.tools.net.dsl

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * create a request context
 */
open class AbstractNetHttpContext(private val methods: String = "GET") : NetHttpContext {

    private val netUrlContext = NetUrlContext()
    private val responseCallback = NetCallbackContext()
    private val netHeaderContext = NetHeaderContext()

    override fun url(init: NetUrlContext.() -> Unit) {
        netUrlContext.apply(init)
    }

    override fun header(init: NetHeaderContext.() -> Unit) {
        netHeaderContext.apply(init)
    }

    override fun buildRequest(): Request {
        val builder = Request.Builder()
        val urlBuilder = netUrlContext.url.toHttpUrl().newBuilder()
        // Parameters are added as already encoded, so callers must URL-encode keys and values
        // themselves.
        netUrlContext.params?.forEach { (key, value) ->
            urlBuilder.addEncodedQueryParameter(key.toString(), value.toString())
        }
        builder.url(urlBuilder.build())
        netHeaderContext.header?.forEach { (key, value) ->
            builder.addHeader(key.toString(), value.toString())
        }
        // Subclasses supply the body by overriding buildBody. OkHttp rejects a null body for
        // methods such as POST with IllegalArgumentException.
        builder.method(methods, buildBody())
        return builder.build()
    }

    override fun callback(init: NetCallbackContext.() -> Unit) {
        responseCallback.apply(init)
    }

    override fun response(res: Response) {
        responseCallback.response?.invoke(res)
    }

    override fun exception(exception: Exception) {
        responseCallback.fail?.invoke(exception)
    }

    override fun buildBody(): RequestBody? = null
}
