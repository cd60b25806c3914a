/*
 * Client error with HTTP 400 Bad Request whose message comes from a localization id and its
 * arguments.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.core.Response

class LocalizedBadRequestException(messageId: String, vararg params: Any) : LocalizedClientErrorException(Response.Status.BAD_REQUEST, messageId, *params)
