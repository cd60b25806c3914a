package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper

import jetbrains.gap.resource.error.ApiError

/**
 * Maps exceptions to a 400 response with the exception message, without logging them.
 */
open class SilentExceptionMapper<Type : Exception>(val error: String = BAD_REQUEST) : ExceptionMapper<Type>,
    YouTrackGapExceptionMapper {
    /**
     * The exception and its message must be non-null, or !! throws instead of answering 400.
     */
    override fun toResponse(exception: Type?): Response? =
        jsonResponse(400)
            .entity(
                ApiError(
                    error,
                    exception!!.message!!
                )
            )
            .build()
}
