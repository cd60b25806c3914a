/*
 * Shared base for the REST exception mappers, supplying the JSON response builder and an optional
 * list of handled classes.
 */
package jetbrains.youtrack.gaprest.mappers

import java.nio.charset.StandardCharsets

import javax.ws.rs.core.Response

interface YouTrackGapExceptionMapper {
    fun jsonResponse(status: Int): Response.ResponseBuilder {
        // The content type comes out as "application/json ;charset=utf-8", because the display
        // name "UTF-8" is lowercased.
        return Response.status(status).type("application/json ;charset=" + StandardCharsets.UTF_8.displayName().lowercase())
    }

    val interceptedClasses: Collection<Class<*>>?
        get() = null
}
