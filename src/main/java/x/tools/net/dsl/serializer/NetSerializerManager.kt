/*
 * Holds the serializer that every JSON helper uses. converter replaces it, and if none has been
 * set, the first conversion installs GsonNetSerializer.
 */
package x.tools.net.dsl.serializer

import java.lang.reflect.Type

object NetSerializerManager {

    private lateinit var netSerializer: NetSerializer

    fun converter(netSerializer: NetSerializer) {
        this.netSerializer = netSerializer
    }

    fun <T> fromJson(json: String, type: Type): T {
        if (!::netSerializer.isInitialized) {
            this.netSerializer = GsonNetSerializer()
        }
        return netSerializer.fromJson(json, type)
    }

    fun toJson(data: Any): String {
        if (!::netSerializer.isInitialized) {
            this.netSerializer = GsonNetSerializer()
        }
        return netSerializer.toJson(data)
    }
}
