/*
 * Client error with HTTP 404 Not Found and a localized message.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.core.Response

class LocalizedNotFoundException(messageId: String, vararg params: Any) : LocalizedClientErrorException(Response.Status.NOT_FOUND, messageId, *params)
