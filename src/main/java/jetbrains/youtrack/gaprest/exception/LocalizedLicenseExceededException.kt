/*
 * Client error with HTTP 402 Payment Required and a localized message.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.core.Response

class LocalizedLicenseExceededException(messageId: String, vararg params: Any) : LocalizedClientErrorException(Response.Status.PAYMENT_REQUIRED, messageId, *params)
