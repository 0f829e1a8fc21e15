package x.tools.net.dsl

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import x.tools.net.NetHttp
import x.tools.net.dsl.serializer.NetSerializerManager
import java.io.File

/**
 * Body RequestBodyContext
 *
 * @param mediaType [String] for [RequestBody]
 */
class NetBodyContext(val mediaType: String?) {

    /**
     * Creates a new request [RequestBody] for form data.
     */
    fun form(init: NetBodyForm.() -> Unit): RequestBody {
        return NetBodyForm().apply(init).buildBody()
    }

    /**
     * The content is sent as given, so it must already be form encoded.
     */
    fun form(content: String): RequestBody {
        return content.toRequestBody(NetHttp.FORM)
    }

    /**
     * Creates a new request [RequestBody] for json.
     */
    fun json(init: NetBodyJson.() -> Unit): RequestBody {
        return NetBodyJson().apply(init).toString().toRequestBody(NetHttp.JSON)
    }

    /**
     * Creates a new request [RequestBody] for json.
     */
    fun json(any: Any): RequestBody {
        return NetSerializerManager.toJson(any).toRequestBody(NetHttp.JSON)
    }

    /**
     * Creates a new request [RequestBody] for json.
     */
    fun json(content: String): RequestBody {
        return content.toRequestBody(NetHttp.JSON)
    }

    /**
     * Creates a new request [RequestBody] for string body.
     *
     * @param content content to request body
     */
    fun string(content: String): RequestBody {
        // A null mediaType gives a body with no Content-Type; a malformed one makes toMediaType
        // throw.
        return content.toRequestBody(this.mediaType?.toMediaType())
    }

    /**
     * Creates a new request [RequestBody] for file body.
     *
     * @param content content to request body
     */
    fun file(content: File): RequestBody {
        // The file is read when the request is written, not here, so it must still exist then.
        return content.asRequestBody(this.mediaType?.toMediaType())
    }

    /**
     * Creates a new request [RequestBody] for bytes body.
     *
     * @param content content to request body
     */
    fun bytes(content: ByteArray): RequestBody {
        // Uses the same mediaType rule as string: null means no Content-Type.
        return content.toRequestBody(this.mediaType?.toMediaType())
    }
}

class NetBodyForm {

    private val builder = FormBody.Builder()

    fun add(name: String, value: String) {
        builder.add(name, value)
    }

    fun buildBody(): RequestBody = builder.build()
}

class NetBodyJson {

    private val fields = LinkedHashMap<String, Any?>()

    fun add(name: String, value: Any?) {
        fields[name] = value
    }

    override fun toString(): String = NetSerializerManager.toJson(fields)
}
