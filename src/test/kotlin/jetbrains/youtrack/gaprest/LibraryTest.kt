/*
 * Exercises library pieces directly, some of them after starting the test server. The tests cover
 * property requirement checks, entity creation and wrapping, the audit buffer, the API listing
 * generator, a failing application init and Spring start-up helpers. Tests that change System.out,
 * the environment's read-only flag, the servlet context or a system property set it back before
 * finishing.
 */
package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.example.Note
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.gaprest.exception.requireNotNull
import jetbrains.youtrack.gaprest.util.RestResourcesContainer
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.eclipse.jetty.server.handler.ContextHandler
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.core.io.DefaultResourceLoader
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

class LibraryTest {
    @Test
    fun `require accepts a given null, requireNotNull does not`() {
        // A property given as JSON null counts as present for require, so this line passes.
        read<Folder>("""{"name": null}""").require(Folder::name)
        val missing = { read<Folder>("{}").require(Folder::name) }
        val givenNull = { read<Folder>("""{"name": null}""").requireNotNull(Folder::name) }
        // An absent property under require and an explicit null under requireNotNull both throw
        // the same field exception with the same message.
        for (check in listOf(missing, givenNull)) {
            val e = assertThrows(LocalizedFieldException::class.java) { check() }
            assertEquals("Folder.name-is-required", e.error)
            assertEquals("Property Folder.name is required", e.message)
        }
    }

    @Test
    fun `Xd entities are created, named and registered by their declared types`() {
        TestServer.start()
        // constructor creates a new stored entity of the declared type. With an argument, the
        // created entity gets it as its name, as the check below shows.
        val created = Folder().constructor()
        assertEquals("Folder", created.type)
        assertEquals("Folder", Folder().entityType)
        assertEquals("from factory", Folder().constructor("from factory").getProperty("name"))

        val store = DnqUtils.getTransientStore()
        val red = store.newEntity("Color")
        red.setProperty("name", "RED")
        // For an enum entity the id is the constant name property, here RED, not the store id.
        assertEquals("RED", XodusDatabase.wrap(Color::class.java, red).id)
        // Without a name set, reading the id throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { XodusDatabase.wrap(Color::class.java, store.newEntity("Color")).id }

        // LegacyFolderExtension registers the LegacyFolder type to Folder, so the one-argument
        // wrap finds a class for it.
        assertTrue(XodusDatabase.wrap(store.newEntity("LegacyFolder")) is Folder)
    }

    @Test
    fun `the auditor keeps the newest 25 records`() {
        TestServer.start()
        val auditor = ServiceLocator.getBean("restApiAuditor") as RestApiAuditor
        (1L..26L).forEach { auditor.add(ApiAuditRecord(it, "root", "127.0.0.1", "/api/notes", null, 200)) }
        assertEquals((2L..26L).map { it.toString() }, auditor.getAll().map { it.id })
    }

    @Test
    fun `the API listing leaves out internal, ignored and abstract members`() {
        val file = File.createTempFile("api", ".json")
        // main writes the API listing as JSON to the given path.
        main(arrayOf(file.path))
        val listing = ObjectMapper().readTree(file)
        assertTrue(listing["resources"].map { it.asText() }.containsAll(listOf("/api/folders", "/api/folders/{id}")))
        // hidden is RestInternal and path is JsonIgnore, so neither appears. The abstract Node
        // gets no entry at all.
        assertEquals(setOf("id", "name", "code", "parent", "children"), listing["entities"]["Folder"].fieldNames().asSequence().toSet())
        assertNull(listing["entities"]["Node"])
    }

    @Test
    fun `a failing local scope is logged, closed and kept on its servlet context`() {
        TestServer.start()
        val server = BaseApplication.getServletContext()!!
        // A separate servlet context, so the failure is recorded there and not on the running
        // server's context.
        val other = ContextHandler().apply { setInitParameter("domain", "other") }.servletContext
        val config = persistentEntityStore.environment.environmentConfig
        val out = System.out
        val printed = ByteArrayOutputStream()
        // With the environment read-only, init fails at its first write.
        config.envIsReadonly = true
        System.setOut(PrintStream(printed))
        try {
            val e = assertThrows(ReadonlyTransactionException::class.java) { InitApplicationAction(other) }
            // The thrown exception is stored on the context under FAILED_INIT_ATTRIBUTE_NAME. The
            // local scope is closed, so its beans resolve to null.
            assertSame(e, other.getAttribute(SpringInitializer.FAILED_INIT_ATTRIBUTE_NAME))
            assertNull(WebLocalScope.getContainer().getBean("queryEngine"))
        } finally {
            System.setOut(out)
            config.envIsReadonly = false
            // Init replaced the current servlet context, and restoring it keeps later tests on the
            // server's context.
            BaseApplication.setServletContext(server)
        }
        // The failure is printed to standard output as well as thrown.
        assertTrue(printed.toString().contains("Application init failed"))
    }

    @Test
    fun `start-up rules`() {
        // The system property overrides the Spring config location. Once it is cleared, the
        // default classpath pattern applies.
        System.setProperty(SpringInitializer.SPRING_CONFIG_LOCATION, "classpath:other.xml")
        assertArrayEquals(arrayOf("classpath:other.xml"), SpringInitializer.getConfigLocation())
        System.clearProperty(SpringInitializer.SPRING_CONFIG_LOCATION)
        assertArrayEquals(arrayOf("classpath*:**/youtrack-spring-config.xml"), SpringInitializer.getConfigLocation())

        val loader = DefaultResourceLoader()
        // The sorting resolver returns XML resources ordered by URI, and returns other patterns
        // exactly as the plain resolver does.
        val xml = SortingXMLPathMatchingResourcePatternResolver(loader).getResources("classpath*:**/*.xml").map { it!!.uri.toString() }
        assertTrue(xml.size > 1)
        assertEquals(xml.sorted(), xml)
        val properties = "classpath*:**/*.properties"
        assertEquals(PathMatchingResourcePatternResolver(loader).getResources(properties).toList(),
                SortingXMLPathMatchingResourcePatternResolver(loader).getResources(properties).toList())

        // interpretMapping turns class names into classes and keeps the map's insertion order.
        val mapping = RestResourcesContainer.interpretMapping(linkedMapOf(
                PersistentNote::class.java.name to Note::class.java.name,
                PersistentFolder::class.java.name to Folder::class.java.name))
        assertEquals(listOf(PersistentNote::class.java to Note::class.java, PersistentFolder::class.java to Folder::class.java), mapping.toList())
    }
}
