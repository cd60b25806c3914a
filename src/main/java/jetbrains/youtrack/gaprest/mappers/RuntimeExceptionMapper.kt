/*
 * Maps RuntimeException to status 500 with SERVER_ERROR through ErrorExceptionMapper, and
 * registers RuntimeException as its intercepted class.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.ext.Provider

@Provider
class RuntimeExceptionMapper : ErrorExceptionMapper<RuntimeException>(
    500,
    SERVER_ERROR
) {
    override val interceptedClasses: Collection<Class<*>>
        get() = listOf(RuntimeException::class.java)
}
