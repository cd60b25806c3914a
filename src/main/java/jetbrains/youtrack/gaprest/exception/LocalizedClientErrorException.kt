/*
 * Base for client errors that keep a localization id and its arguments so that mappers can resolve
 * the message again; the exception's own message is localized once, at construction.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response
import jetbrains.youtrack.core.l10n.localizer

open class LocalizedClientErrorException : ClientErrorException {

    val localizedMessageId: String
    val messageParams: Array<out Any>

    constructor(status: Response.Status, localizedMessageId: String, vararg messageParams: Any) : super(localizer.localizedMsg(localizedMessageId, *messageParams), status) {
        this.localizedMessageId = localizedMessageId
        this.messageParams = messageParams
    }

}
