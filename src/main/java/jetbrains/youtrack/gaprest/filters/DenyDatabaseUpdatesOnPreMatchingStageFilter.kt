/*
 * Pre-matching request filter that runs before JAX-RS picks a resource method and installs an
 * upgrade hook on the current DNQ transient session. When invoked, the hook logs an error and
 * throws ReadonlyTransactionException naming the request method and URL.
 * ReadonlyTransactionUpdaterFilter assigns the same property after matching, replacing or clearing
 * this hook.
 */
package jetbrains.youtrack.gaprest.filters

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Context
import javax.ws.rs.ext.Provider

import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

import mu.KLogging

@Provider
@PreMatching
class DenyDatabaseUpdatesOnPreMatchingStageFilter : ContainerRequestFilter {

    @Context
    lateinit var request: HttpServletRequest

    override fun filter(requestContext: ContainerRequestContext) {

        DnqUtils.getCurrentTransientSession().upgradeHook = {
            val message = "Request ${request.method} ${request.requestURL} must not modify database before matching, but it has tried"
            throw ReadonlyTransactionException(message).also {
                // Logged inside also, before the throw, so the error is recorded even if a caller
                // swallows the exception.
                logger.error(message, it)
            }
        }
    }

    companion object: KLogging()
}
