package jetbrains.youtrack.gaprest.exception

import jetbrains.youtrack.core.l10n.localizer

/**
 * A field of the container class is missing or wrong; the message is localized from localizationId
 * and params.
 */
class LocalizedFieldException(val field: String,
                              val container: Class<*>?,
                              val error: String,
                              val localizationId: String,
                              vararg val params: Any) : RuntimeException(localizer.localizedMsg(localizationId, *params))
