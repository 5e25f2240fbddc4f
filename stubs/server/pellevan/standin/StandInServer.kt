// Stands in for the SDK's own servers (the events collector at track.pellevan.io; the remote config,
// config migration, attribution, purchase check and live requests at live.api.example; live updates at live.example),
// which can't be reached from here. One HTTPS server on 127.0.0.1:443 answers for all of the SDK's
// host names (the JVM resolves them to 127.0.0.1 through -Djdk.net.hosts.file=src/test/resources/hosts)
// with a certificate from the shared stand-in root (StandInTls). Add a host's endpoint as one
// route(...) line in init; anything without a route gets 404.
package pellevan.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import okio.GzipSink
import okio.GzipSource
import okio.buffer

class StandInServer(private val port: Int = 443) : Closeable {
    /** One line that the events collector got, with the appKey from its URL. */
    data class Event(val appKey: String, val line: String)

    /** A request as a route sees it: [match] holds the groups of the route's path pattern. */
    class Call(val request: RecordedRequest, val host: String, val path: String, val match: MatchResult) {
        /** The body as text, gunzipped when the request says Content-Encoding: gzip. */
        val body: String by lazy {
            val buffer = request.body.clone()
            if (request.getHeader("Content-Encoding").equals("gzip", ignoreCase = true)) GzipSource(buffer).buffer().readUtf8()
            else buffer.readUtf8()
        }
    }

    private class Route(val method: String, val host: String, val path: Regex, val respond: (Call) -> MockResponse)

    private val routes = CopyOnWriteArrayList<Route>()
    private val served = CopyOnWriteArrayList<Call>()
    private val purchasesToAccept = AtomicInteger()

    /** What the attribution route answers next, one a request; when none is left, a config reload. */
    val attributionAnswers = ConcurrentLinkedQueue<String>()

    /** What the live server answers to each ping; a test may replace it. */
    @Volatile
    var liveAnswer: String = File("stubs/server/files/live-ping.json").readText()

    /** The purchase check refuses every purchase; a test's own call makes it accept the next one. */
    fun acceptNextPurchase() {
        purchasesToAccept.incrementAndGet()
    }

    /** The remote config that the config server answers with (V1 JSON); a test may replace it. */
    @Volatile
    var remoteConfig: String = File("stubs/server/files/remote-config.json").readText()
    private val received = ArrayList<Event>() // guarded by itself
    private val server = MockWebServer()

    /** SayPromo's ad server and debug collector. */
    val sayPromo = StandInAdServer()

    init {
        // Events collector: POST /events/{appKey}, a body of newline-separated JSON lines.
        route("POST", "track.pellevan.io", "/events/([^/]+)") { call ->
            val appKey = call.match.groupValues[1]
            call.body.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { record(Event(appKey, it)) }
            MockResponse().setResponseCode(200)
        }
        // Remote config: POST /live/config, a JSON body whose rc_version asks for V1 (the config as
        // JSON) or V2 (blocks: a big-endian count, then per block its compression, 1 = gzip, its
        // length and its bytes; here one gzip block holding the whole config).
        route("POST", "live.api.example", "/live/config") { call ->
            if (JsonParser.parseString(call.body).asJsonObject["rc_version"]?.asInt != 2) {
                MockResponse().setBody(remoteConfig)
            } else {
                val block = Buffer().also { GzipSink(it).buffer().use { gzip -> gzip.writeUtf8(remoteConfig) } }
                MockResponse().setBody(Buffer().writeInt(1).writeInt(1).writeInt(block.size.toInt()).apply { writeAll(block) })
            }
        }
        // Attribution: POST /live/attribution, the Adjust attribution as JSON.
        route("POST", "live.api.example", "/live/attribution") {
            MockResponse().setBody(attributionAnswers.poll() ?: """{"success":1,"reloadConfig":1}""")
        }
        // Purchase check: POST /live/purchase with the purchase as JSON.
        route("POST", "live.api.example", "/live/purchase") {
            val accept = purchasesToAccept.getAndUpdate { maxOf(it - 1, 0) } > 0
            MockResponse().setBody(if (accept) """{"success":true,"adjust_iap_token":"standin-iap"}""" else """{"success":false}""")
        }
        // Live request: POST /live/request?name=…, answered with the name and the JSON it got.
        route("POST", "live.api.example", "/live/request") { call ->
            val answer = JsonObject().apply {
                addProperty("name", call.request.requestUrl?.queryParameter("name"))
                add("request", JsonParser.parseString(call.body))
            }
            MockResponse().setBody(answer.toString())
        }
        // Config migration: POST /live/migrate?config_version=… with {"source": …}; a config reload
        // when the source differs from the version that the app is on.
        route("POST", "live.api.example", "/live/migrate") { call ->
            val source = JsonParser.parseString(call.body).asJsonObject["source"]?.asString
            val reload = if (source == call.request.requestUrl?.queryParameter("config_version")) 0 else 1
            MockResponse().setBody("""{"reloadConfig":$reload}""")
        }
        // Live updates: GET /live/ping?kind=…, answered with commands, ads settings, an ad config
        // and the timer.
        route("GET", "live.example", "/live/ping") { MockResponse().setBody(liveAnswer) }
        // Catalogue page: GET https://catalogue.cdn.example/?appkey=…&placement=…, a page for that app and placement.
        route("GET", "catalogue.cdn.example", "/") { call ->
            val url = call.request.requestUrl!!
            MockResponse().setBody("<html><body><h1>Catalogue of ${url.queryParameter("appkey")}</h1><p>${url.queryParameter("placement")}</p></body></html>")
        }
        // Catalogue tracking: GET https://catalog.api.example/api/v1/track?event=offer&source_type=…
        route("GET", "catalog.api.example", "/api/v1/track") { MockResponse() }
        route("GET", "api.adserver.example", "/ad/request") { sayPromo.bid(it) }
        route("GET", "api.adserver.example", "/ad/template/([^/]+)") { sayPromo.template(it) }
        route("GET", "api.adserver.example", "/ad/resources/([^/]+)") { sayPromo.resources(it) }
        route("GET", "api.adserver.example", "/ad/track/[a-z]+") { sayPromo.record(it) }
        route("GET", "api.ads-backend.example", "/ad/debug") { sayPromo.record(it) }
    }

    /** Answers [method] requests to https://[host] whose path (without query) matches [path] entirely. */
    fun route(method: String, host: String, path: String, respond: (Call) -> MockResponse) {
        routes += Route(method.uppercase(), host.lowercase(), Regex(path), respond)
    }

    /** The requests that a route answered, in order of arrival. */
    val calls: List<Call> get() = served.toList()
    /** What the events collector got so far, in order of arrival. */
    val events: List<Event> get() = synchronized(received) { received.toList() }

    /** Waits until at least [count] events have arrived and returns them all; fails after [timeoutMillis]. */
    @JvmOverloads
    fun awaitEvents(count: Int, timeoutMillis: Long = 10_000): List<Event> = synchronized(received) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (received.size < count) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) throw AssertionError("expected $count events within $timeoutMillis ms, got ${received.size}: $received")
            (received as Object).wait(left)
        }
        received.toList()
    }

    private fun record(event: Event) {
        println("[standin] event ${event.appKey}: ${event.line}")
        synchronized(received) { received += event; (received as Object).notifyAll() }
    }

    /** Points the JVM's trust store at the stand-in root, then listens on 127.0.0.1:[port] over HTTPS. */
    fun start() {
        StandInTls.installTrustStore()
        server.useHttps(StandInTls.serverCertificates().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val host = (request.getHeader("Host") ?: request.getHeader(":authority") ?: "").substringBefore(':').lowercase()
                val path = request.path.orEmpty().substringBefore('?')
                for (route in routes) {
                    if (route.method != request.method || route.host != host) continue
                    val match = route.path.matchEntire(path) ?: continue
                    return try {
                        route.respond(Call(request, host, path, match).also { served += it })
                    } catch (e: Exception) {
                        println("[standin] ${request.method} https://$host$path failed: $e")
                        MockResponse().setResponseCode(500)
                    }
                }
                println("[standin] ${request.method} https://$host$path: no route, 404")
                return MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByAddress("localhost", byteArrayOf(127, 0, 0, 1)), port)
    }

    override fun close() = server.shutdown()
}

/** Runs the stand-in server until killed, printing what arrives. */
fun main() {
    val server = StandInServer()
    server.start()
    Runtime.getRuntime().addShutdownHook(Thread { server.close() })
    println("[standin] listening on https://127.0.0.1:443 for ${StandInTls.hosts.joinToString()}")
    println("[standin] clients need -Djdk.net.hosts.file=src/test/resources/hosts and " +
        "-Djavax.net.ssl.trustStore=${System.getProperty("javax.net.ssl.trustStore")} " +
        "-Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12")
    CountDownLatch(1).await()
}
