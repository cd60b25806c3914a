// Stand-in for the host application's localization (jetbrains.youtrack.core.l10n): messages.properties on the classpath.
package jetbrains.youtrack.core.l10n

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle
import jetbrains.youtrack.core.LogicException

class Localizer(private val bundleName: String) {
    fun localizedMsg(id: String, vararg params: Any): String = format(Locale.getDefault(), id, params)

    fun getDefaultMsg(id: String, vararg params: Any): String = format(Locale.ROOT, id, params)

    private fun format(locale: Locale, id: String, params: Array<out Any>) =
            MessageFormat(ResourceBundle.getBundle(bundleName, locale).getString(id), locale).format(params)
}

val localizer = Localizer("messages")

class LocalizedLogicException(messageId: String, vararg params: Any) : LogicException(localizer.localizedMsg(messageId, *params))
