/*
 * Client error carrying ids for a message and a documentation link label plus a documentation
 * path; those ids are resolved only when DocumentationLinkExceptionMapper builds the response.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response

class LocalizedDocumentationLinkException(status: Response.Status,
                                          val localizedMessageId: String,
                                          val documentationLinkLabelId: String,
                                          val documentationPath: String) : ClientErrorException(status)
