/*
 * Maps IllegalArgumentException to 400 BAD_REQUEST through ErrorExceptionMapper, first logging a
 * warning without the stack trace; the base class then logs it again at error level.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.Provider

@Provider
class IllegalArgumentExceptionMapper : ErrorExceptionMapper<IllegalArgumentException>(400, BAD_REQUEST) {

    override val interceptedClasses: Collection<Class<*>> get() = listOf(IllegalArgumentException::class.java)

    override fun toResponse(exception: IllegalArgumentException): Response? {
        logger.warn("IllegalArgumentException at " + getRequestInfo())
        return super.toResponse(exception)
    }
}
