package com.telravio.deepattract.testing

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.telravio.deepattract.data.network.BASE_URL_PROPERTY
import java.net.InetSocketAddress
import org.robolectric.Shadows.shadowOf

/** One HTTP server on a free port of this machine for the run; the app's base-URL setting points at it. */
object TestServer {
    class Reply(val status: Int, val body: String)

    /** Path under /v2/prod-api/ -> reply; a path without one answers 404. */
    val routes = mutableMapOf<String, Reply>()

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val reply = routes[exchange.requestURI.path.removePrefix("/v2/prod-api/")] ?: Reply(404, "")
            val bytes = reply.body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    fun start() {
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:${server.address.port}/v2/prod-api/")
    }
}

/** Runs the main looper until [condition] holds, while the network answers on other threads. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
