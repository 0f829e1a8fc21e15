/*
 * Checks the JSON helpers against the current serializer, the effect of swapping that serializer,
 * the null-returning NetGson wrapper and the mismatch reporting of GsonFactory. The serializer and
 * the callback are process-wide, so the After method restores a Gson serializer and clears the
 * callback to keep the tests independent.
 */
package x.tools.net

import com.google.gson.reflect.TypeToken
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import x.tools.net.dsl.NetBodyContext
import x.tools.net.dsl.serializer.GsonNetSerializer
import x.tools.net.dsl.serializer.NetSerializer
import x.tools.net.dsl.serializer.NetSerializerManager
import x.tools.net.gson.GsonFactory
import x.tools.net.util.NetGson
import java.lang.reflect.Type

class User(var name: String? = null, var age: Int = 0, var friend: User? = null)

@RunWith(RobolectricTestRunner::class)
class JsonTest {

    @After
    fun reset() {
        NetSerializerManager.converter(GsonNetSerializer())
        GsonFactory.setJsonCallback(null)
    }

    @Test
    fun helpersRoundTripAModel() {
        val json = User("ann", 3).toNetJsonString()
        // The null friend is left out when written, so the expected JSON has no friend key.
        assertEquals("""{"name":"ann","age":3}""", json)
        assertEquals(3, json.toModel(User::class.java)!!.age)
        // Age comes back as 3.0 because an untyped number is read as a double.
        assertEquals(mapOf("name" to "ann", "age" to 3.0), User("ann", 3).toMap())
        val body = getReqBody(User("ann", 3))
        assertEquals(NetHttp.JSON, body.contentType())
        assertEquals(json, Buffer().also { body.writeTo(it) }.readUtf8())
    }

    @Test
    fun converterReplacesTheSerializer() {
        NetSerializerManager.converter(object : NetSerializer {
            @Suppress("UNCHECKED_CAST")
            override fun <T> fromJson(json: String, type: Type): T = User(json) as T

            override fun toJson(data: Any): String = "custom"
        })
        // The custom fromJson wraps the raw text as the name, so the input text {} comes back as
        // the name.
        assertEquals("{}", "{}".toModel(User::class.java)!!.name)
        assertEquals("custom", User().toNetJsonString())
        // Six is the byte length of custom, showing that json bodies also go through the replaced
        // serializer.
        assertEquals(6L, NetBodyContext(null).json(User()).contentLength())
    }

    @Test
    fun netGsonParsesAndGivesNullForEmptyNullTypeBadJsonAndNullObject() {
        val gson = NetGson.instance()
        val users: List<User> = gson.fromJson("""[{"age":2}]""", object : TypeToken<List<User>>() {}.type)
        assertEquals(2, users[0].age)
        assertNull(gson.fromJson("", User::class.java))
        assertNull(gson.fromJson("{}", null as Class<User>?))
        assertNull(gson.fromJson("{}", null as Type?))
        assertNull(gson.fromJson("""{"name":""", User::class.java))
        assertNull(gson.toJson(null))
        // After release, instance hands out a new object rather than the released one.
        gson.release()
        assertNotSame(gson, NetGson.instance())
    }

    @Test
    fun mismatchedValuesAreSkippedAndReported() {
        val reports = mutableListOf<String>()
        GsonFactory.setJsonCallback { type, field, token -> reports += "${type.rawType.simpleName} $field $token" }
        // Age holds a string and friend an array, so both are skipped and reported while name
        // still reads.
        val user = """{"age":"old","friend":[1],"name":"ann"}""".toModel(User::class.java)!!
        assertEquals("ann", user.name)
        assertEquals(0, user.age)
        assertNull(user.friend)
        assertEquals(listOf("int age STRING", "User friend BEGIN_ARRAY"), reports)
        """{"age":1,"friend":{"name":"bo"}}""".toModel(User::class.java)
        assertEquals(2, reports.size)
    }
}
