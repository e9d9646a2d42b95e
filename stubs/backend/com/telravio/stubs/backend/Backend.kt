/*
 * Stand-in for the app's backend, which can't be had here: the business API (`business/...`, answers wrapped
 * in {code, msg, data}), the coach BFF (`v1/chat/turn/stream`, `v1/media/...`) and the push service
 * (`api/v1/push`, `api/v1/engagement`), all under /v2/prod-api/ on one port of this machine. It keeps
 * everything in memory and computes each answer from the requests before it. No SMS can be sent: codes are
 * written to this server's log. No LLM can be had: the coach's reply is composed from the user's turn.
 * Payments are a billing service: orders stay unpaid.
 *
 * Start it alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.telravio.stubs.backend.BackendKt -Dstub.port=8080
 */
package com.telravio.stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

class ApiError(val code: Int, message: String) : Exception(message)
class Unauthorized : Exception("登录状态已过期")

/** A part of a multipart/form-data body. */
class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

/** Answers other than the wrapped JSON of `business/...`. */
sealed class Reply {
    class Bare(val body: Any?) : Reply()
    class Raw(val contentType: String, val bytes: ByteArray) : Reply()
    object Streamed : Reply()
}

class Call(val exchange: HttpExchange, val params: Map<String, String>, val query: Map<String, List<String>>, val body: ByteArray) {
    fun path(name: String): String = params.getValue(name)
    fun pathLong(name: String): Long = path(name).toLongOrNull() ?: throw ApiError(400, "参数错误：$name")
    fun q(name: String): String? = query[name]?.firstOrNull()
    fun qs(name: String): List<String> = query[name].orEmpty()
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun json(): JsonElement = JsonParser.parseString(String(body, Charsets.UTF_8).ifBlank { "null" })
    fun obj(): JsonObject = json().takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError(400, "请求体格式错误")
    fun longList(): List<Long> = json().takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong } ?: throw ApiError(400, "请求体格式错误")
    fun stringList(): List<String> = json().takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: throw ApiError(400, "请求体格式错误")

    fun parts(): List<Part> {
        val type = header("Content-Type") ?: ""
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: throw ApiError(400, "不是 multipart 请求")
        val delimiter = "--$boundary".toByteArray()
        val parts = mutableListOf<Part>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val from = start + delimiter.size
            if (from + 1 < body.size && body[from] == '-'.code.toByte() && body[from + 1] == '-'.code.toByte()) break
            val next = indexOf(body, delimiter, from)
            if (next < 0) break
            val chunk = body.copyOfRange(from + 2, next - 2) // CRLF after the delimiter and before the next one
            val headerEnd = indexOf(chunk, "\r\n\r\n".toByteArray(), 0)
            val headers = String(chunk, 0, headerEnd, Charsets.UTF_8)
            val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            parts += Part(
                name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty(),
                fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                contentType = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
                bytes = chunk.copyOfRange(headerEnd + 4, chunk.size),
            )
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}

private class Route(val method: String, val pattern: Regex, val names: List<String>, val streamed: Boolean, val handler: (Call) -> Any?)

class Backend(port: Int = 0, val cardDelayMs: Long = 3000) {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Route>()
    private val ids = AtomicLong(1000)
    val lock = Any()

    /** What the server writes to its log, SMS codes among it. */
    val log = mutableListOf<String>()
    val store = Store(this)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/v2/prod-api/"

    init {
        accountRoutes()
        chatRoutes()
        courseRoutes()
        archiveRoutes()
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        server.createContext("/v2/prod-api/") { exchange -> dispatch(exchange) }
    }

    fun start(): Backend = apply { server.start() }
    fun stop() = server.stop(0)

    fun nextId(): Long = ids.incrementAndGet()

    fun say(line: String) {
        synchronized(log) { log += line }
        println("[stub-backend] $line")
    }

    fun route(method: String, path: String, streamed: Boolean = false, handler: (Call) -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val regex = Regex("^" + path.replace(Regex("\\{\\w+}"), "([^/]+)") + "$")
        routes += Route(method, regex, names, streamed, handler)
    }

    private fun dispatch(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/v2/prod-api/")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.groupBy(
            { URLDecoder.decode(it.substringBefore('='), "UTF-8") },
            { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") },
        )
        val body = exchange.requestBody.readBytes()
        val wrapped = path.startsWith("business/")
        try {
            var match: Pair<Route, MatchResult>? = null
            for (r in routes) {
                if (r.method != exchange.requestMethod) continue
                val m = r.pattern.find(path) ?: continue
                match = r to m
                break
            }
            val (route, m) = match ?: return send(exchange, 404, "application/json", gson.toJson(mapOf("code" to 404, "msg" to "not found: $path")).toByteArray())
            val call = Call(exchange, route.names.zip(m.groupValues.drop(1)).toMap(), query, body)
            val result = if (route.streamed) route.handler(call) else synchronized(lock) { route.handler(call) }
            when (result) {
                is Reply.Streamed -> Unit
                is Reply.Raw -> send(exchange, 200, result.contentType, result.bytes)
                is Reply.Bare -> send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result.body).toByteArray())
                else -> send(exchange, 200, "application/json; charset=utf-8", gson.toJson(mapOf("code" to 200, "msg" to "ok", "data" to result)).toByteArray())
            }
        } catch (e: Unauthorized) {
            send(exchange, 401, "application/json; charset=utf-8", gson.toJson(mapOf("code" to 401, "msg" to e.message)).toByteArray())
        } catch (e: ApiError) {
            val text = if (wrapped) gson.toJson(mapOf("code" to e.code, "msg" to e.message)) else gson.toJson(mapOf("detail" to e.message))
            send(exchange, if (wrapped) 200 else e.code, "application/json; charset=utf-8", text.toByteArray())
        } catch (e: Exception) {
            say("error on $path: $e")
            send(exchange, 500, "application/json; charset=utf-8", gson.toJson(mapOf("code" to 500, "msg" to (e.message ?: "服务器错误"))).toByteArray())
        }
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The logged-in user of a call: HTTP 401 without a known token. */
    fun user(call: Call): User {
        val token = call.header("Authorization")?.removePrefix("Bearer ")?.trim()
        return store.tokens[token]?.let { store.users[it] } ?: throw Unauthorized()
    }

    fun userOrNull(call: Call): User? = runCatching { user(call) }.getOrNull()
}

private val timeFormat = ThreadLocal.withInitial { SimpleDateFormat("yyyy-MM-dd HH:mm:ss") }
fun formatTime(date: Date): String = timeFormat.get().format(date)
fun now(): String = formatTime(Date())
fun parseTime(text: String): Date = timeFormat.get().parse(text)!!

fun main(args: Array<String>) {
    val backend = Backend((args.firstOrNull() ?: System.getProperty("stub.port") ?: "8080").toInt()).start()
    println("stub backend on ${backend.baseUrl}")
}
