/*
 * Turns a Jackson mapping failure into a JSON answer. Analytics requests get an empty 200. When
 * the failure has a cause, it goes to the mapper that the mappersContainer bean registers for that
 * cause. Otherwise a 400 INVALID_JSON error is built, nested along the JSON path when one is
 * known.
 */
package jetbrains.youtrack.gaprest.mappers

import com.fasterxml.jackson.databind.JsonMappingException

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.spring.runtime.ServiceLocator

import mu.KLogging

@Provider
class JsonMappingExceptionMapper : ExceptionMapper<JsonMappingException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: JsonMappingException): Response? {
        if (isAnalytics())
            return Response.status(200).build()

        var rootField = ApiError(INVALID_JSON)

        val internalException = exception.cause
        if (internalException != null) {
            // delegate to the mapper registered for the cause (exact class first, then any supertype)
            val container = ServiceLocator.getBean("mappersContainer") as MappersContainer
            var mapper = container.interceptedMappers[internalException.javaClass]

            if (mapper == null) {
                // Falls back to the first registered supertype of the cause; when several match,
                // the map's iteration order decides which one is used.
                mapper = container.interceptedMappers.entries.firstOrNull { it.key.isAssignableFrom(internalException.javaClass) }?.value
            }

            if (mapper is ExceptionMapper<*>) {
                @Suppress("UNCHECKED_CAST")
                return (mapper as ExceptionMapper<Throwable>).toResponse(internalException)
            }
        }

        logger.error("Cannot map JSON at " + getRequestInfo(), exception)
        val path = exception.path
        if (path.isNotEmpty()) {
            // we have enough information about error field
            var childErrors: MutableList<ApiError> = ArrayList()

            // compose error
            rootField = ApiError(INVALID_JSON, null, exception.message, path.first().fieldName, children = childErrors)

            // fill children
            for (pathPiece in path.drop(1)) {
                // Each further path element becomes the single child of the one before it. For a
                // path of issue, fields, value, the root names issue, its child names fields, and
                // that child's child names value, with an empty children list.
                val nextLevelChildErrors = ArrayList<ApiError>()
                childErrors.add(ApiError(fieldName = pathPiece.fieldName, children = nextLevelChildErrors))
                childErrors = nextLevelChildErrors
            }
        }
        return jsonResponse(400).entity(rootField).build()
    }

    companion object : KLogging()
}
