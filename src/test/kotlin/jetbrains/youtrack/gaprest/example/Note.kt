package jetbrains.youtrack.gaprest.example

import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.util.XdDatabaseEntity
import kotlinx.dnq.toXd

/**
 * The API entity of a note: keeps given values until it is stored, then reads and writes its XdNote.
 */
@RestPublic
class Note : XdDatabaseEntity() {
    override val xdEntity: XdNote
        get() = entity.toXd()

    private val stored: XdNote?
        get() = runCatching { xdEntity }.getOrNull()

    private var givenTitle: String? = null
    private var givenText: String? = null

    var title: String?
        get() = stored?.title ?: givenTitle
        set(value) {
            stored?.let { it.title = value } ?: run { givenTitle = value }
        }

    var text: String?
        get() = stored?.text ?: givenText
        set(value) {
            stored?.let { it.text = value } ?: run { givenText = value }
        }
}
