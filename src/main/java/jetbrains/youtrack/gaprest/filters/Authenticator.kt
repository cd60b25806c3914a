/*
 * Contract that maps an incoming JAX-RS request to a user, or to null.
 */
package jetbrains.youtrack.gaprest.filters

import javax.ws.rs.container.ContainerRequestContext

import jetbrains.youtrack.core.persistent.user.XdUser

interface Authenticator {
    fun resolveUser(req: ContainerRequestContext): XdUser?
}
