/*
 * Post-matching request filter that decides, from the HTTP verb and the matched resource method,
 * whether the current DNQ transient session may be upgraded for writing. Read-only requests get an
 * upgrade hook that logs and throws ReadonlyTransactionException naming the verb, URL, resource
 * class and method. Other requests get the hook set to null, which also drops any hook left by the
 * pre-matching filter.
 */
package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ResourceInfo
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider

import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

import mu.KLogging

@Provider
class ReadonlyTransactionUpdaterFilter : ContainerRequestFilter {

    @Context
    lateinit var requestInfo: ResourceInfo

    @Context
    lateinit var request: HttpServletRequest

    private val readonlyHttpMethods = setOf("GET", "OPTIONS", "HEAD")

    override fun filter(requestContext: ContainerRequestContext) {
        if (methodIsReadOnly(requestContext)) {
            DnqUtils.getCurrentTransientSession().upgradeHook = {
                val message = "Request ${request.method} ${request.requestURL} " +
                        "mapped to ${requestInfo.resourceClass.name}.${requestInfo.resourceMethod.name} " +
                        "must not modify database, but it has tried"
                throw ReadonlyTransactionException(message).also {
                    logger.error(message, it)
                }
            }
        } else {
            DnqUtils.getCurrentTransientSession().upgradeHook = null
        }
    }

    private fun methodIsReadOnly(requestContext: ContainerRequestContext): Boolean {
        // GET, OPTIONS and HEAD stay read-only unless the method carries ReadWriteTransactional;
        // other verbs are read-only only with ReadonlyTransactional, so an unannotated POST is
        // writable.
        return if (readonlyHttpMethods.contains(requestContext.method)) {
            isAnnotated(ReadWriteTransactional::class.java).not()
        } else {
            isAnnotated(ReadonlyTransactional::class.java)
        }
    }

    /**
     * With no resource method every annotation counts as present, so a GET becomes writable and a
     * POST read-only.
     */
    private fun isAnnotated(annotation: Class<out Annotation>) =
            requestInfo.resourceMethod?.isAnnotationPresent(annotation) ?: true

    companion object : KLogging()
}
