/*
 * Turns a constraints validation failure into a 400 JSON answer with one child ApiError per cause,
 * after logging a warning with the request line. Unique index violations get a localized
 * not-unique message, causes tied to a field get a field-specific error code and description, and
 * the rest reuse the cause's HTML-escaped message; the top-level code is INVALID_PROPERTIES.
 */
package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UniqueIndexViolationException
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.gaprest.exception.invalidFieldDescription
import jetbrains.youtrack.gaprest.exception.invalidFieldError

import mu.KLogging

import org.springframework.web.util.HtmlUtils

@Provider
class ConstraintsValidationExceptionMapper : ExceptionMapper<ConstraintsValidationException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: ConstraintsValidationException?): Response? {
        logger.warn("Constraints validation exception at " + getRequestInfo(), exception)

        val childErrors = exception!!.causes.toList().map {
            // Falls back to "no-type" when the cause has no entity id or type id, which gives the
            // error code "no-type-is-invalid".
            val entityType = it.entityId?.typeId?.let { getTypeByEntityID(it) } ?: "no-type"
            val errorMessage = HtmlUtils.htmlEscape(it.displayMessage)

            if (it is UniqueIndexViolationException) {
                ApiError("$entityType-is-invalid",
                        localizer.localizedMsg("Exception.entity_{type}_is_not_unique", entityType),
                        errorMessage)
            } else {
                val field = it.entityFieldHandler?.fieldName

                if (field == null)
                    ApiError("$entityType-is-invalid", errorMessage, errorMessage)
                else
                    ApiError(invalidFieldError(entityType, field), HtmlUtils.htmlEscape(invalidFieldDescription(entityType, field)), errorMessage, field)
            }
        }

        // The top-level description is copied only when there is exactly one child; with zero or
        // two or more causes it is the empty string.
        return jsonResponse(400).entity(
                ApiError(INVALID_PROPERTIES, childErrors.singleOrNull()?.error_description ?: "",
                        children = childErrors)
        ).build()
    }

    companion object : KLogging()
}
