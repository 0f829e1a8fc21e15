/*
 * Keeps the body built by the last body call and returns it from buildBody; with no body call it
 * stays null.
 */
package x.tools.net.dsl

import okhttp3.RequestBody

/**
 * A request context for the methods that carry a body: POST, PUT or PATCH.
 */
class NetBodyHttpContext(methods: String = "POST") : AbstractNetHttpContext(methods) {

    private var body: RequestBody? = null

    fun body(mediaType: String? = null, init: NetBodyContext.() -> RequestBody) {
        body = NetBodyContext(mediaType).init()
    }

    override fun buildBody(): RequestBody? = body
}
