/*
 * Spring-registered response filter that gives responses with no Cache-Control header one that
 * forbids caching. The header value is built once in the companion object from a JAX-RS
 * CacheControl with no-cache, no-store and must-revalidate set. The same list is then reused for
 * every response.
 */
package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletResponse
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerResponseContext
import javax.ws.rs.container.ContainerResponseFilter
import javax.ws.rs.core.CacheControl
import javax.ws.rs.core.Context

import org.springframework.stereotype.Component

@Component
class CacheControlResponseFilter : ContainerResponseFilter {
    @Context
    private lateinit var servletResponse: HttpServletResponse

    override fun filter(request: ContainerRequestContext, response: ContainerResponseContext?) {
        // Checks both the JAX-RS headers and the underlying servlet response, so a header set
        // through either one is kept; a null response is skipped.
        if (response != null && response.headers.get("Cache-Control") == null && servletResponse.getHeader("Cache-Control") == null)
            response.headers["Cache-Control"] = DEFAULT_VALUE
    }

    companion object {
        private val DEFAULT_VALUE: List<String>

        init {
            val cacheControl = CacheControl()
            cacheControl.isNoCache = true
            cacheControl.isNoStore = true
            cacheControl.isMustRevalidate = true
            DEFAULT_VALUE = listOf(cacheControl.toString())
        }
    }

}
