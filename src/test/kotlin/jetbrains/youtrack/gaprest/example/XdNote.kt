/*
 * Wraps a stored entity of type "Note" and reads and writes title and text straight to entity
 * properties of the same names, so an absent property reads as null.
 */
package jetbrains.youtrack.gaprest.example

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/**
 * The stored note.
 */
class XdNote(entity: Entity) : XdEntity(entity) {
    companion object : XdEntityType<XdNote>("Note")

    var title: String?
        get() = entity.getProperty("title") as String?
        set(value) = entity.setProperty("title", value)

    var text: String?
        get() = entity.getProperty("text") as String?
        set(value) = entity.setProperty("text", value)
}
