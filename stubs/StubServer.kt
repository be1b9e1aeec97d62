// Stand-in for the HTTP server the client talks to: keeps bytes and their Content-Type in memory
// by request path.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

fun startStubServer(): HttpServer {
    val store = ConcurrentHashMap<String, Pair<ByteArray, String>>()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { ex ->
        val path = ex.requestURI.path
        val (missing, answer) = when (ex.requestMethod) {
            "GET" -> 404 to store[path]
            "DELETE" -> 404 to store.remove(path)
            "PUT", "POST" -> 400 to ex.requestBody.readBytes().takeIf { it.isNotEmpty() }?.let {
                store[path] = it to ex.requestHeaders.getFirst("Content-Type")
                "http://127.0.0.1:${server.address.port}$path".toByteArray() to "text/plain"
            }
            else -> 405 to null
        }
        answer?.let { ex.responseHeaders.set("Content-Type", it.second) }
        ex.sendResponseHeaders(if (answer == null) missing else 200, answer?.first?.size?.toLong() ?: -1)
        answer?.let { ex.responseBody.write(it.first) }
        ex.close()
    }
    server.start()
    return server
}
