package jetbrains.youtrack.gaprest.example

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import javax.ws.rs.Path

import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.YouTrackSingletonResource

/**
 * The one note of the day, stored when the resource is created.
 */
@Path("noteOfTheDay")
@RestPublic
class NoteOfTheDayResource(store: TransientEntityStoreImpl) : YouTrackSingletonResource<Note>(Note::class) {
    override val value: TransientEntity = store.newEntity(XdNote.entityType)
}
