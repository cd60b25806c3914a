/*
 * Exposes Note under the notes path. The base class is set up with Note's type mapping, and POST
 * stores the note parsed from the body with save and answers the stored note.
 */
package jetbrains.youtrack.gaprest.example

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.save

@Path("notes")
@RestPublic
@Produces(MediaType.APPLICATION_JSON)
class NotesResource : XodusRootEntitySequenceResource(TypeMapping(Note::class.java)) {
    @POST
    fun create(note: Note): Note = note.save()
}
