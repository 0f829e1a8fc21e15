/*
 * Exercises request building, body creation and real calls through NetHttp against a MockWebServer
 * that the JUnit rule starts and shuts down for each test. The send helper installs callbacks that
 * count a latch down on either outcome, waits up to ten seconds and returns the failure, so each
 * test can assert on the response or the exception in order. Recorded requests are taken from the
 * server in the order they were sent.
 */
package x.tools.net

import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import x.tools.net.dsl.AbstractNetHttpContext
import x.tools.net.dsl.NetBodyContext
import x.tools.net.dsl.NetBodyHttpContext
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetHttpTest {

    @get:Rule
    val server = MockWebServer()

    private fun send(context: AbstractNetHttpContext, read: (Response) -> Unit = {}): Exception? {
        val done = CountDownLatch(1)
        var failure: Exception? = null
        context.callback {
            // The read runs before countDown, so its effects are visible once await returns.
            response = { read(it); done.countDown() }
            fail = { failure = it; done.countDown() }
        }
        NetHttp.request(context)
        // False here means neither callback fired within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return failure
    }

    /**
     * Writes the body into a buffer so that its media type and text can be compared as one string.
     */
    private fun RequestBody.describe() = "${contentType()} ${Buffer().also { writeTo(it) }.readUtf8()}"

    @Test
    fun buildRequestTakesUrlParamsHeadersAndMethod() {
        val request = AbstractNetHttpContext("DELETE").apply {
            url { url = "http://example.test/a"; params = mapOf("q" to "x", "n" to 1) }
            header { header = mapOf("X-Token" to "t") }
        }.buildRequest()
        // Params are appended as query pairs in map order, with the number 1 turned into text.
        assertEquals("http://example.test/a?q=x&n=1", request.url.toString())
        assertEquals("t", request.header("X-Token"))
        assertEquals("DELETE", request.method)
    }

    @Test
    fun bodiesCarryContentAndType() {
        val context = NetBodyContext("text/plain")
        val file = File.createTempFile("body", ".txt").apply { writeText("f"); deleteOnExit() }
        val form = "application/x-www-form-urlencoded"
        val json = "application/json; charset=utf-8"
        // The builder form encodes the space as %20 and has no charset, while the raw string form
        // adds charset utf-8.
        assertEquals("$form a=1&b=x%20y", context.form { add("a", "1"); add("b", "x y") }.describe())
        assertEquals("$form; charset=utf-8 a=1", context.form("a=1").describe())
        assertEquals("""$json {"a":1}""", context.json { add("a", 1) }.describe())
        assertEquals("""$json {"age":3}""", context.json(User(age = 3)).describe())
        assertEquals("$json []", context.json("[]").describe())
        assertEquals("text/plain; charset=utf-8 s", context.string("s").describe())
        assertEquals("text/plain b", context.bytes(byteArrayOf(98)).describe())
        assertEquals("text/plain f", context.file(file).describe())
        // Without a media type, the body has no content type at all.
        assertNull(NetBodyContext(null).string("s").contentType())
    }

    @Test
    fun getHandsTheResponseToTheCallback() {
        server.enqueue(MockResponse().setBody("""{"name":"ann"}"""))
        val read = mutableListOf<String?>()
        val failure = send(AbstractNetHttpContext().apply {
            url { url = server.url("/u").toString(); params = mapOf("id" to 7) }
            header { header = mapOf("X-Token" to "t") }
        }) {
            // Reading the body twice gives the same text both times, so getBodyFromResponse can be
            // called repeatedly on one response.
            read += getBodyFromResponse(it)
            read += getBodyFromResponse(it)
            read += getBodyFromResponse(it, User::class.java).name
        }
        assertNull(failure)
        assertEquals(listOf("""{"name":"ann"}""", """{"name":"ann"}""", "ann"), read)
        val recorded = server.takeRequest()
        assertEquals("GET /u?id=7 t", "${recorded.method} ${recorded.path} ${recorded.getHeader("X-Token")}")
    }

    @Test
    fun bodiesReachTheServer() {
        // POST is the default method. The JSON body keeps its charset in Content-Type while the
        // form body does not.
        val post = NetBodyHttpContext().apply { body { json { add("a", 1) } } }
        val put = NetBodyHttpContext("PUT").apply { body { form { add("a", "1") } } }
        for (context in listOf(post, put)) {
            server.enqueue(MockResponse())
            context.url { url = server.url("/").toString() }
            assertNull(send(context))
        }
        for (expected in listOf("""POST application/json; charset=utf-8 {"a":1}""", "PUT application/x-www-form-urlencoded a=1")) {
            val recorded = server.takeRequest()
            assertEquals(expected, "${recorded.method} ${recorded.getHeader("Content-Type")} ${recorded.body.readUtf8()}")
        }
    }

    @Test
    fun refusedConnectionAndMalformedUrlReachFail() {
        // The URL is taken before shutdown, so it points at a port with nothing listening.
        val closed = server.url("/").toString()
        server.shutdown()
        assertTrue(send(AbstractNetHttpContext().apply { url { url = closed } }) is IOException)
        // A malformed URL also reaches fail, as an IllegalArgumentException, rather than being
        // thrown to the caller.
        assertTrue(send(AbstractNetHttpContext().apply { url { url = "not a url" } }) is IllegalArgumentException)
    }
}
