package ai.peltaria.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the SDK's backend: a small HTTP server on this machine (the JDK's built-in server).
 * It keeps every request it receives and answers from the data it is given: the answers set with
 * [answer] for a method and path (in order, the last one repeating), else the file
 * `<dataDir>/<path>.json`, else 200 with an empty JSON object. A GET with a `q` parameter is a search:
 * each list of objects in its answer keeps the objects with a text that holds q, in any case.
 *
 * Run alone: `BackendServer.main(port, dataDir)`; it prints each request it receives.
 */
class BackendServer @JvmOverloads constructor(
    port: Int = 0,
    private val dataDir: File? = null,
    private val echo: Boolean = false,
) {
    class Request(val method: String, val path: String, val query: String?, val headers: Map<String, String>, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val answers = ConcurrentHashMap<String, ArrayDeque<Pair<Int, String>>>()
    val requests: MutableList<Request> = CopyOnWriteArrayList()

    val baseUrl: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    fun answer(method: String, path: String, status: Int = 200, body: String = "{}") {
        answers.getOrPut("$method $path") { ArrayDeque() }.let { synchronized(it) { it.addLast(status to body) } }
    }

    /** Waits until [count] requests to [path] have arrived, and returns those that have. */
    fun await(path: String, count: Int = 1, timeoutMs: Long = 10_000): List<Request> {
        val end = System.currentTimeMillis() + timeoutMs
        while (requests.count { it.path == path } < count && System.currentTimeMillis() < end) Thread.sleep(20)
        return requests.filter { it.path == path }
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val request = Request(
            method = exchange.requestMethod,
            path = uri.path,
            query = uri.rawQuery,
            headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") },
            body = exchange.requestBody.readBytes().decodeToString(),
        )
        requests.add(request)
        if (echo) println("${request.method} ${request.path}${request.query?.let { "?$it" } ?: ""} ${request.body}")
        val (status, answer) = answerFor(request)
        val q = request.query?.split('&')?.firstOrNull { it.startsWith("q=") }?.let { URLDecoder.decode(it.drop(2), "UTF-8") }
        val body = if (q != null && request.method == "GET") search(answer, q) else answer
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answerFor(request: Request): Pair<Int, String> {
        answers["${request.method} ${request.path}"]?.let { queue ->
            synchronized(queue) { return if (queue.size > 1) queue.removeFirst() else queue.first() }
        }
        val file = dataDir?.let { File(it, request.path.trimStart('/') + ".json") }
        return if (file != null && file.isFile) 200 to file.readText() else 200 to "{}"
    }

    private fun search(answer: String, q: String): String = try {
        val found = JSONObject(answer)
        found.keys().asSequence().toList().forEach { key ->
            val list = found.optJSONArray(key) ?: return@forEach
            val hits = (0 until list.length()).mapNotNull { list.optJSONObject(it) }.filter { item ->
                item.keys().asSequence().any { (item.opt(it) as? String)?.contains(q, ignoreCase = true) == true }
            }
            found.put(key, JSONArray(hits))
        }
        found.toString()
    } catch (e: JSONException) {
        answer
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.getOrNull(0)?.toInt() ?: 8787, args.getOrNull(1)?.let(::File), echo = true)
            println("Backend stand-in listening on ${server.baseUrl}")
        }
    }
}
