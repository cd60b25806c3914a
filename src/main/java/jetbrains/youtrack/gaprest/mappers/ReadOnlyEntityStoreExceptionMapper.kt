/*
 * Answers a ReadonlyTransactionException from the Exodus store with a JSON error saying the
 * application is in read-only mode.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.gap.resource.error.ApiError

@Provider
class ReadOnlyEntityStoreExceptionMapper : ExceptionMapper<ReadonlyTransactionException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: ReadonlyTransactionException): Response {
        // Status 418 is used here instead of 400 or 500. The third ApiError argument carries the
        // exception message, or a fixed fallback when that message is null.
        return jsonResponse(418).entity(
            ApiError(
                "invalid_state",
                "The application is currently in read-only mode. Please try again later.",
                exception.message ?: "Database is in readonly state"
            )
        ).build()
    }
}
