// Stands in for SayPromo's ad server (api.adserver.example) and its debug collector
// (api.ads-backend.example), which can't be reached from here. A placement is filled when
// stubs/server/saypromo/<placement>/ holds a creative: its index.html is the template (sent
// gzipped), its resources/ folder the resources (sent as a zip), and its settings.json the
// template and creative settings. Any other placement is not filled. Every bid asks for debug
// events. The tracking and debug URLs that arrive are kept for tests to read.
package pellevan.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import okio.GzipSink
import okio.buffer

class StandInAdServer(private val creatives: File = File("stubs/server/saypromo")) {
    private val hits = ArrayList<HttpUrl>() // guarded by itself

    /** GET /ad/request?place=…: a filled bid for a placement that has a creative, else not_filled. */
    fun bid(call: StandInServer.Call): MockResponse {
        val place = call.url.queryParameter("place").orEmpty()
        val folder = File(creatives, place)
        val template = File(folder, "index.html")
        if (place.isEmpty() || !template.isFile) return json(JsonObject().apply { addProperty("status", "not_filled") })
        val id = UUID.randomUUID().toString()
        val ad = "https://${call.host}/ad"
        fun track(kind: String, more: String = "") = "$ad/track/$kind?request=$id&place=$place$more"
        val settings = File(folder, "settings.json").takeIf { it.isFile }?.let { JsonParser.parseString(it.readText()).asJsonObject }
        return json(JsonObject().apply {
            addProperty("status", "filled")
            addProperty("requestId", id)
            addProperty("creativeId", place)
            addProperty("debug", true)
            addProperty("trackLoadUrl", track("load"))
            addProperty("trackImpressionUrl", track("impression"))
            addProperty("trackClickUrl", track("click", "&origin=__ORIGIN__"))
            addProperty("trackCloseUrl", track("close"))
            addProperty("trackErrorUrl", track("error"))
            addProperty("trackEventUrl", track("event", "&event=__EVENT__&extra=__EXTRA__&origin=__ORIGIN__"))
            // A changed template gets another id, so that no app keeps showing the old one.
            addProperty("templateId", "$place-${Integer.toHexString(template.readText().hashCode())}")
            addProperty("templateUrl", "$ad/template/$place")
            addProperty("templateSize", template.length())
            add("resources", JsonObject().apply {
                addProperty("type", "zip")
                addProperty("url", "$ad/resources/$place")
                addProperty("size", File(folder, "resources").walk().filter { it.isFile }.sumOf { it.length() })
            })
            settings?.get("templateSettings")?.let { add("templateSettings", it) }
            settings?.get("creativeSettings")?.let { add("creativeSettings", it) }
        })
    }

    /** GET /ad/template/{placement}: the creative's index.html, gzipped. */
    fun template(call: StandInServer.Call): MockResponse {
        val file = File(creatives, "${call.match.groupValues[1]}/index.html").takeIf { it.isFile } ?: return MockResponse().setResponseCode(404)
        val body = Buffer().also { buffer -> GzipSink(buffer).buffer().use { it.write(file.readBytes()) } }
        return MockResponse().setHeader("Content-Type", "application/gzip").setBody(body)
    }

    /** GET /ad/resources/{placement}: the creative's resources/ folder as a zip of resources/… entries. */
    fun resources(call: StandInServer.Call): MockResponse {
        val folder = File(creatives, "${call.match.groupValues[1]}/resources").takeIf { it.isDirectory } ?: return MockResponse().setResponseCode(404)
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            folder.walk().filter { it.isFile }.forEach {
                zip.putNextEntry(ZipEntry("resources/" + it.relativeTo(folder).invariantSeparatorsPath))
                zip.write(it.readBytes())
            }
        }
        return MockResponse().setHeader("Content-Type", "application/zip").setBody(Buffer().write(bytes.toByteArray()))
    }

    /** A tracking URL (/ad/track/{kind}) or a debug event (/ad/debug): kept, answered with 200. */
    fun record(call: StandInServer.Call): MockResponse {
        println("[standin] saypromo ${call.url}")
        synchronized(hits) { hits += call.url }
        return MockResponse().setResponseCode(200)
    }

    /** The tracking and debug URLs that arrived so far, in order. */
    val received: List<HttpUrl> get() = synchronized(hits) { hits.toList() }

    /** The debug events that arrived so far, by name. */
    val debugEvents: List<String> get() = received.filter { it.encodedPath == "/ad/debug" }.mapNotNull { it.queryParameter("event") }

    /** Waits until a kept URL matches predicate, and returns it; fails after timeoutMillis. */
    fun await(timeoutMillis: Long = 10_000, predicate: (HttpUrl) -> Boolean): HttpUrl {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            received.firstOrNull(predicate)?.let { return it }
            if (System.currentTimeMillis() > deadline) throw AssertionError("nothing matched within $timeoutMillis ms, got $received")
            Thread.sleep(20)
        }
    }

    /** Waits for a tracking URL of kind: load, impression, click, event, close or error. */
    fun awaitTracked(kind: String): HttpUrl = await { it.encodedPath == "/ad/track/$kind" }

    /** Waits for the debug event named event. */
    fun awaitDebugEvent(event: String): HttpUrl = await { it.encodedPath == "/ad/debug" && it.queryParameter("event") == event }

    private val StandInServer.Call.url: HttpUrl get() = "https://$host${request.path}".toHttpUrl()

    private fun json(body: JsonObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
}
