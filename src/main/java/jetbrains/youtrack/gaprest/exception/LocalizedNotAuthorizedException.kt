/*
 * Client error with HTTP 401 Unauthorized and a localized message.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.core.Response

class LocalizedNotAuthorizedException(messageId: String, vararg params: Any) : LocalizedClientErrorException(Response.Status.UNAUTHORIZED, messageId, *params)
