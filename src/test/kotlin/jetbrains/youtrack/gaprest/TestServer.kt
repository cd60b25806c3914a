/*
 * Reading the lazy port is what boots the server, so whichever of start, request or read runs
 * first starts it and later calls reuse it. request sends JSON calls under /api/ and returns the
 * body as text, while read parses JSON with the mapper bean of the running app.
 */
package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.URI
import jetbrains.gap.resource.pojo.ObjectMapperResolver
import jetbrains.youtrack.spring.runtime.ServiceLocator
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.webapp.WebAppContext

/**
 * The web application in an embedded Jetty on localhost, started once for all tests.
 */
object TestServer {
    /**
     * Port 0 lets Jetty choose a free port; the chosen one is read back from the first connector
     * after start.
     */
    private val port: Int by lazy {
        val server = Server(0)
        // Parent-first class loading makes the webapp use the test classpath's classes, so tests
        // see the same singletons as the app.
        server.handler = WebAppContext("src/main/webapp", "/").apply { isParentLoaderPriority = true }
        server.start()
        (server.connectors.first() as ServerConnector).localPort
    }
    private val client = HttpClient.newHttpClient()

    fun start() = port

    /**
     * headers takes further name, value pairs; an odd count makes the request builder throw
     * IllegalArgumentException.
     */
    fun request(method: String, path: String, body: String? = null, vararg headers: String): HttpResponse<String> {
        val publisher = if (body == null) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body)
        val request = HttpRequest.newBuilder(URI("http://localhost:$port/api/$path"))
                .headers("Content-Type", "application/json", *headers)
                .method(method, publisher)
                .build()
        return client.send(request, HttpResponse.BodyHandlers.ofString())
    }
}

fun HttpResponse<String>.json(): JsonNode = ObjectMapper().readTree(body())

/**
 * Reads an entity the way the running application reads a request body.
 */
inline fun <reified T> read(json: String): T {
    TestServer.start()
    return (ServiceLocator.getBean("objectMapperResolver") as ObjectMapperResolver).getContext(null).readValue(json, T::class.java)
}
