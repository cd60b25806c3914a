/*
 * Exercises the entity helpers of db.util against the live store that TestServer sets up. Each
 * test builds Folder or Note values by parsing JSON with read, so only the fields named in the
 * JSON count as given. It then calls one helper and checks either the stored result or the error
 * it reports. All tests share one store that is never emptied, so each makes fresh entities and
 * looks them up by id instead of counting what is stored.
 */
package jetbrains.youtrack.gaprest.db.util

import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.gap.resource.error.BadEntityTypeException
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.Folder
import jetbrains.youtrack.gaprest.TestServer
import jetbrains.youtrack.gaprest.XdFolder
import jetbrains.youtrack.gaprest.example.Note
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.read
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.function.Executable

class HelpersTest {
    /**
     * Parses a folder with only its name given and stores it, giving a Folder backed by a stored
     * entity.
     */
    private fun folder(name: String) = read<Folder>("""{"name": "$name"}""").save()

    /**
     * Compares the whole message, so any change to the wording of these errors fails the tests.
     */
    private fun assertBadRequest(message: String, find: Executable) =
            assertEquals(message, assertThrows(LocalizedBadRequestException::class.java, find).message)

    @Test
    fun `find answers the stored entity or the error that says why not`() {
        val docs = folder("Docs")
        docs.code = "DOCS"
        // Only the id is given, so the name must come from the stored entity.
        assertEquals("Docs", read<Folder>("""{"id": "${docs.id}"}""").find().name)
        // A code alone, without an id, is also enough to find the folder.
        assertEquals(docs.id, read<Folder>("""{"code": "DOCS"}""").find().id)
        // An unknown code is expected to be reported with the message about the provided id, not
        // one about the code.
        assertBadRequest("Folder can not be found by the provided id") { read<Folder>("""{"code": "NONE"}""").find() }
        // An id of the right form that no entity has.
        assertBadRequest("Folder with id 0-999999 can not be found") { read<Folder>("""{"id": "0-999999"}""").find() }
        assertBadRequest("Folder can not be found: no id is provided") { read<Folder>("{}").find() }
        val note = read<Note>("{}").save()
        // A stored Note's id asked for as a Folder must fail on its type instead of being treated
        // as missing.
        assertBadRequest("The entity has another type than the one requested") { read<Folder>("""{"id": "${note.id}"}""").find() }

        val removed = folder("Old")
        removed.delete()
        // A deleted entity is expected to count as not found, with the same message as an id that
        // never existed.
        assertBadRequest("Folder with id ${removed.id} can not be found") { read<Folder>("""{"id": "${removed.id}"}""").find() }

        val hidden = read<Folder>("""{"name": "Secret", "hidden": true}""").save()
        assertEquals("Secret", read<Folder>("""{"id": "${hidden.id}"}""").find().name)
        // find still returns the hidden folder, but findSecured answers it as missing, not as
        // forbidden.
        assertBadRequest("Folder with id ${hidden.id} can not be found") { read<Folder>("""{"id": "${hidden.id}"}""").findSecured() }
    }

    @Test
    fun `save stores the given values, create does not`() {
        val root = folder("Root")
        // Going through XdFolder over the raw entity shows that the name reached the stored
        // property.
        assertEquals("Root", XdFolder(root.entity).entity.getProperty("name"))
        // saveChild is expected to store the child and point its parent at root, so that
        // root.children lists it.
        val child = read<Folder>("""{"name": "Child"}""").saveChild(root, Folder::parent)
        assertEquals(root.id, child.parent?.id)
        assertEquals(listOf(child.id), root.children.map { it.id })

        val created = read<Folder>("""{"name": "Draft"}""").create()
        assertEquals("Draft", created.name)
        // create keeps the given values but has no stored entity, so reading entity throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { created.entity }
    }

    @Test
    fun `applyChildren updates given children, creates new ones and deletes the rest`() {
        val root = folder("Root")
        val kept = read<Folder>("""{"name": "Kept"}""").saveChild(root, Folder::parent)
        read<Folder>("""{"name": "Dropped"}""").saveChild(root, Folder::parent)

        // Kept is given by id and renamed, New has no id and is created, and Dropped is left out
        // and is expected to be deleted; the order of the JSON list is the order expected back.
        root.applyChildren(read("""{"children": [{"id": "${kept.id}", "name": "Renamed"}, {"name": "New"}]}"""), Folder::children, Folder::parent)

        assertEquals(listOf("Renamed", "New"), root.children.map { it.name })
    }

    @Test
    fun `findOrCreate and saveOrUpdate take the branch the given values ask for`() {
        val docs = folder("Docs")
        // With an id given, findOrCreate finds the stored folder and applies the other given
        // values to it, so docs itself is renamed.
        assertEquals(docs.id, read<Folder>("""{"id": "${docs.id}", "name": "Papers"}""").findOrCreate().id)
        assertEquals("Papers", docs.name)
        val created = read<Folder>("""{"name": "Fresh"}""").findOrCreate()
        assertEquals("Fresh", created.name)

        val child = folder("Child")
        // An empty body does not provide parent, so the link stays as it was: unset.
        child.saveOrUpdate(read("{}"), Folder::parent)
        assertNull(child.parent)
        // A parent without an id is created and linked.
        child.saveOrUpdate(read("""{"parent": {"name": "First"}}"""), Folder::parent)
        val parent = child.parent!!
        assertEquals("First", parent.name)
        // With a parent already linked, the given values update that same entity instead of
        // creating another, as the earlier parent reference shows.
        child.saveOrUpdate(read("""{"parent": {"name": "Second"}}"""), Folder::parent)
        assertEquals("Second", parent.name)
        // An explicit null, unlike an absent field, unlinks the parent.
        child.saveOrUpdate(read("""{"parent": null}"""), Folder::parent)
        assertNull(child.parent)
    }

    @Test
    fun `applyLink links the found entity and applyLinkToImmutable replaces the linked one`() {
        val parent = folder("Parent")
        val child = folder("Child")
        // Only the id is given, so the existing parent is found and linked.
        child.applyLink(read<Folder>("""{"parent": {"id": "${parent.id}"}}"""), Folder::parent)
        assertEquals(parent.id, child.parent?.id)

        // The given values make a new parent, and the old one is expected to be deleted, so
        // looking it up by id fails.
        child.applyLinkToImmutable(read<Folder>("""{"parent": {"name": "Copy"}}"""), Folder::parent)
        assertEquals("Copy", child.parent?.name)
        assertTrue(parent.id != child.parent?.id)
        assertBadRequest("Folder with id ${parent.id} can not be found") { read<Folder>("""{"id": "${parent.id}"}""").find() }
    }

    @Test
    fun `cast names the entity of the wrong type`() {
        val docs = folder("Docs")
        assertSame(docs, docs.cast<Folder>())
        // The message names the entity by its id, and it says the entity was not provided when
        // there is no id.
        assertTrue(assertThrows(BadEntityTypeException::class.java) { read<Folder>("""{"id": "${docs.id}"}""").cast<Note>() }.message!!.contains("entity ${docs.id},"))
        assertTrue(assertThrows(BadEntityTypeException::class.java) { read<Folder>("{}").cast<Note>() }.message!!.contains("entity not provided,"))
    }

    @Test
    fun `assertReadOnly throws only on a read-only store`() {
        // Starts the server first, as the other tests do through read.
        TestServer.start()
        assertReadOnly()
        val config = persistentEntityStore.environment.environmentConfig
        // The flag sits on the shared store and is reset in finally; left set, it would make later
        // tests' writes fail.
        config.envIsReadonly = true
        try {
            assertThrows(ReadonlyTransactionException::class.java) { assertReadOnly() }
        } finally {
            config.envIsReadonly = false
        }
    }

    @Test
    fun `entities convert between their stored, Xd and API forms`() {
        val docs = folder("Docs")
        val xd = XdFolder(docs.entity)
        // kt keeps the id, and toKt reads the stored name, whether it starts from the Xd form or
        // the raw entity.
        assertEquals(docs.id, xd.kt<Folder>().id)
        assertEquals("Docs", xd.toKt<Folder>().name)
        assertEquals("Docs", docs.entity.toKt<Folder>().name)
        assertTrue(docs.entity.toXdEntity() is XdFolder)
        // fromXdEntity returns the same raw entity, and values that are not entities pass through
        // both conversions unchanged.
        assertSame(docs.entity, xd.fromXdEntity())
        assertEquals("text", "text".toXdEntity())
        assertEquals("text", "text".fromXdEntity())
    }
}
