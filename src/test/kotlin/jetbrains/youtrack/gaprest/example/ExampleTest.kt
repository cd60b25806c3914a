/*
 * Drives the example notes API over HTTP through TestServer and checks the JSON it answers,
 * including error bodies and the API listing that main writes to a file. Entities come back with
 * their Java class name in $type, and bulk update is told each given id's type the same way. The
 * store persists across tests, so each test creates its own notes or reads ids from answers
 * instead of assuming them.
 */
package jetbrains.youtrack.gaprest.example

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import jetbrains.youtrack.gaprest.TestServer
import jetbrains.youtrack.gaprest.json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ExampleTest {
    private val note = Note::class.java.name

    private fun createNote(title: String) = TestServer.request("POST", "notes", """{"title": "$title", "text": "to do"}""")

    @Test
    fun `posting a note stores it and answers it with its id`() {
        val response = createNote("Milk")
        assertEquals(200, response.statusCode())
        val created = response.json()
        assertEquals("Milk", created["title"].asText())
        assertEquals("to do", created["text"].asText())
        assertEquals(note, created["\$type"].asText())
        // Ids have the typeId-localId form, two decimal numbers joined by a dash.
        assertTrue(created["id"].asText().matches(Regex("\\d+-\\d+")))
    }

    @Test
    fun `the note of the day is read from the store`() {
        val response = TestServer.request("GET", "noteOfTheDay")
        assertEquals(200, response.statusCode())
        assertEquals(note, response.json()["\$type"].asText())
        // Only checks that an id is present, since the note of the day is stored when the resource
        // is made and earlier tests may have changed it.
        assertTrue(response.json()["id"].asText().isNotEmpty())
    }

    @Test
    fun `bulk update changes a note and the note of the day`() {
        val noteId = createNote("Bread").json()["id"].asText()
        val dayId = TestServer.request("GET", "noteOfTheDay").json()["id"].asText()

        // ${'$'} writes a literal $ inside the raw string, so each entry carries its $type key;
        // the entry keys, here first and day, are chosen freely and come back as the keys of the
        // answer.
        val response = TestServer.request("POST", "bulkUpdate", """{
            "first": {"id": "$noteId", "${'$'}type": "$note", "title": "Butter"},
            "day": {"id": "$dayId", "${'$'}type": "$note", "text": "Rest"}}""")

        assertEquals(200, response.statusCode())
        assertEquals("Butter", response.json()["first"]["title"].asText())
        // Fields that are not given keep their stored values, so the text set at creation survives
        // an update that only changes the title.
        assertEquals("to do", response.json()["first"]["text"].asText())
        assertEquals("Rest", response.json()["day"]["text"].asText())
        // A fresh GET shows the change was stored and not only echoed in the answer.
        assertEquals("Rest", TestServer.request("GET", "noteOfTheDay").json()["text"].asText())
    }

    @Test
    fun `bulk update answers 404 for an unknown id and for an ignored resource`() {
        val unknown = TestServer.request("POST", "bulkUpdate", """{"a": {"id": "0-999999", "${'$'}type": "$note"}}""")
        assertEquals(404, unknown.statusCode())
        assertEquals("Note with id 0-999999 can not be found", unknown.json()["error_description"].asText())

        // Label is an entity class that bulk update is expected to refuse, answering 404 and
        // naming the class.
        val label = jetbrains.youtrack.gaprest.Label::class.java.name
        val ignored = TestServer.request("POST", "bulkUpdate", """{"a": {"id": "0-1", "${'$'}type": "$label"}}""")
        assertEquals(404, ignored.statusCode())
        assertEquals("No resource found for type $label", ignored.json()["error_description"].asText())
    }

    @Test
    fun `the API listing shows the example entity and resources`() {
        val file = File.createTempFile("api", ".json")
        // main writes the listing to the path it is given, and the test then reads that file back
        // as JSON.
        jetbrains.youtrack.gaprest.main(arrayOf(file.path))
        val listing = ObjectMapper().readTree(file)
        assertTrue(listing["resources"].map { it.asText() }.containsAll(listOf("/api/noteOfTheDay", "/api/notes")))
        // Fields are listed with Kotlin type names, with ? marking the nullable ones; id is
        // non-null.
        assertEquals(mapOf("id" to "kotlin.String", "text" to "kotlin.String?", "title" to "kotlin.String?"),
                listing["entities"]["Note"].fields().asSequence().associate { it.key to it.value.asText() })
    }
}
