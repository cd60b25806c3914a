/*
 * Answers a JsonProcessingException that no more specific mapper claims with a 400 JSON ApiError
 * carrying the INVALID_JSON code. Each such exception is logged at warn level together with the
 * request details.
 */
package jetbrains.youtrack.gaprest.mappers

import com.fasterxml.jackson.core.JsonProcessingException

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError

import mu.KLogging

@Provider
class JsonProcessingExceptionMapper : ExceptionMapper<JsonProcessingException>, YouTrackGapExceptionMapper {

    /**
     * Malformed JSON answers 400 with the parser's message.
     */
    override fun toResponse(exception: JsonProcessingException): Response? {
        logger.warn("Malformed JSON at " + getRequestInfo(), exception)
        // Uses originalMessage, which is Jackson's text without the location suffix, e.g.
        // "Unexpected end-of-input within/between Object entries".
        return jsonResponse(400).entity(ApiError(INVALID_JSON, exception.originalMessage)).build()
    }

    companion object : KLogging()
}
