/*
 * Converts between JSON text and objects of a reflected type.
 */
package x.tools.net.dsl.serializer

import java.lang.reflect.Type

interface NetSerializer {

    fun <T> fromJson(json: String, type: Type): T

    fun toJson(data: Any): String
}
