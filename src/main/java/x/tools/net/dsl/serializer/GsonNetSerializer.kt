/*
 * Implements NetSerializer by delegating both directions to the shared NetGson instance.
 */
package x.tools.net.dsl.serializer

import x.tools.net.util.NetGson
import java.lang.reflect.Type

class GsonNetSerializer : NetSerializer {

    override fun <T> fromJson(json: String, type: Type): T {
        return NetGson.instance().fromJson(json, type)
    }

    override fun toJson(data: Any): String {
        return NetGson.instance().toJson(data)
    }
}
