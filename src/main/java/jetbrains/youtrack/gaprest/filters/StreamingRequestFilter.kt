/*
 * Request filter that flags GET requests whose matched resource method carries StreamingRequest.
 * For these it stores STREAMING_REQUEST_KEY as a servlet request attribute, with the key as its
 * own value. It also sets the query cancelling policy of the current DNQ transient session to
 * null.
 */
package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ResourceInfo
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider

import jetbrains.teamsys.dnq.runtime.util.DnqUtils

import mu.KLogging

@Provider
class StreamingRequestFilter : ContainerRequestFilter {

    @Context
    lateinit var requestInfo: ResourceInfo

    @Context
    lateinit var request: HttpServletRequest

    override fun filter(requestContext: ContainerRequestContext) {
        if (requestContext.method == "GET" && isAnnotated(StreamingRequest::class.java)) {
            request.setAttribute(STREAMING_REQUEST_KEY, STREAMING_REQUEST_KEY)
            DnqUtils.getCurrentTransientSession().setQueryCancellingPolicy(null)
        }
    }

    private fun isAnnotated(annotation: Class<out Annotation>) =
            requestInfo.resourceMethod?.isAnnotationPresent(annotation) ?: false

    companion object : KLogging() {
        const val STREAMING_REQUEST_KEY = "STREAMING_REQUEST_KEY"
    }
}
