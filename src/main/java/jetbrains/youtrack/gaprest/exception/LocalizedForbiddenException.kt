/*
 * Client error with HTTP 403 Forbidden and a localized message.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.core.Response

class LocalizedForbiddenException(messageId: String, vararg params: Any) : LocalizedClientErrorException(Response.Status.FORBIDDEN, messageId, *params)
