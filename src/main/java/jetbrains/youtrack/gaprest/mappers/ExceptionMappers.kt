/*
 * Shared error codes and helpers for the mappers. The helpers resolve an entity type name from its
 * numeric id, describe the current request for log lines, and detect the analytics endpoint.
 */
package jetbrains.youtrack.gaprest.mappers

import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.spring.controller.BaseApplication

const val INVALID_PROPERTIES = "invalid_properties"

const val INVALID_JSON = "invalid_json"

const val SERVER_ERROR = "server_error"

const val BAD_REQUEST = "bad_request"

fun getTypeByEntityID(entityTypeId: Int): String {
    val pes = persistentEntityStore
    return pes.getEntityType(pes.andCheckCurrentTransaction, entityTypeId)
}

fun getRequestInfo(): String {
    val request = BaseApplication.getRequest()
    if (request != null) {
        return request.method + " " + request.requestURI + " requested by " + request.getHeader("User-Agent")
    }
    // Returned when BaseApplication has no current request, so callers always get a string to log.
    return "<Request context is not available>"
}

fun isAnalytics(): Boolean = "/analytics" == gapRequest?.pathInfo
