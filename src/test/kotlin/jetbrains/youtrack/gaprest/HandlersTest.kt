/*
 * Sends requests to the test server and checks how the exception mappers, transaction filters,
 * streaming filter and cache headers shape each answer. Most cases go through ProbeResource
 * endpoints, which either throw a chosen exception or write to the store. assertAnswer compares
 * the whole JSON body with an ApiError serialized by the same ObjectMapper, so every field and
 * every null must match exactly.
 */
package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.gaprest.exception.DocumentationLinkProvidedApiError
import jetbrains.youtrack.gaprest.example.Note
import jetbrains.youtrack.gaprest.filters.RegexSegment
import org.glassfish.jersey.uri.UriComponent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HandlersTest {
    private val mapper = ObjectMapper()
    private val note = Note::class.java.name

    /**
     * The path is passed as the assertion message, so a failing case names its endpoint.
     */
    private fun assertAnswer(status: Int, error: Any, path: String, method: String = "GET", body: String? = null) {
        val response = TestServer.request(method, path, body)
        assertEquals(status, response.statusCode(), path)
        assertEquals(mapper.valueToTree(error), response.json(), path)
    }

    @Test
    fun `bulk update rejects entries it cannot read`() {
        val required = "Property Entity.\$type is required"
        // An entry without $type fails before any lookup, and its code joins the base class and
        // field as Entity.$type-is-required.
        assertAnswer(400, ApiError("Entity.\$type-is-required", required, required, "\$type"), "bulkUpdate", "POST", """{"a": {"id": "0-1"}}""")
        // An unknown $type gives a plain bad_request rather than a field error.
        assertAnswer(400, ApiError("bad_request", "Unknown entity type Nope"), "bulkUpdate", "POST", """{"a": {"id": "0-1", "${'$'}type": "Nope"}}""")
        // Truncated JSON reaches the JSON processing mapper, whose message leaves out the parser
        // location.
        assertAnswer(400, ApiError("invalid_json", "Unexpected end-of-input within/between Object entries"), "bulkUpdate", "POST", """{"a": """)

        // A wrongly shaped property inside an entry is reported as a tree: the entry key a becomes
        // fieldName, with one child per bad property. Only the start of the developer message is
        // checked, since its rest comes from Jackson.
        val wrongField = TestServer.request("POST", "bulkUpdate", """{"a": {"id": "0-1", "${'$'}type": "$note", "title": {"x": 1}}}""").json()
        assertEquals("a", wrongField["fieldName"].asText())
        assertEquals(mapper.valueToTree(listOf(ApiError(fieldName = "title", children = listOf()))), wrongField["children"])
        assertTrue(wrongField["error_developer_message"].asText().startsWith("Cannot deserialize value of type `java.lang.String`"))
    }

    @Test
    fun `a JSON mapping error on analytics answers an empty 200`() {
        // The same kind of mapping error sent to the analytics endpoint gives 200 with an empty
        // body instead of a 400.
        val response = TestServer.request("POST", "analytics", """{"title": {"x": 1}}""")
        assertEquals(200, response.statusCode())
        assertEquals("", response.body())
    }

    @Test
    fun `each mapper answers its own status and body`() {
        val notFound = "Note can not be found: no id is provided"
        val otherType = "The entity has another type than the one requested"
        // Each element pairs a path suffix with a status, then with the expected reason phrase.
        // All three exceptions use the same message key, so they expect the same text.
        listOf("badRequest" to 400 to "Bad Request", "notAuthorized" to 401 to "Unauthorized", "forbidden" to 403 to "Forbidden").forEach { (failure, reason) ->
            assertAnswer(failure.second, ApiError(reason, notFound, notFound), "probe/fail/${failure.first}")
        }
        val missing = "Note with id 0-9 can not be found"
        assertAnswer(404, ApiError("Not Found", missing, missing), "probe/fail/notFound")
        // A license-exceeded exception maps to 402.
        assertAnswer(402, ApiError("Payment Required", otherType, otherType), "probe/fail/licenseExceeded")
        // The documentation link exception brings its own status and adds an explanation and a
        // link to the body.
        assertAnswer(409, DocumentationLinkProvidedApiError("Conflict", otherType, "The entity class must have a constructor with no parameters", "/docs/entities"), "probe/fail/documentationLink")
        // A constraints failure has one child per violation, with the user messages HTML-escaped.
        // A lone SimplePropertyValidationException, checked below, keeps its raw text.
        assertAnswer(400, ApiError("invalid_properties", "", children = listOf(
                ApiError("Note-is-invalid", "Entity Note is not unique", "&lt;b&gt;taken&lt;/b&gt;"),
                ApiError("Note.title-is-invalid", "Property Note.title is invalid", "too &lt;long&gt;", "title"))), "probe/fail/constraints")
        val undefined = "Required field title of Note is undefined"
        assertAnswer(400, ApiError("Note.title-is-invalid", undefined, undefined, "title"), "probe/fail/requiredProperty")
        assertAnswer(400, ApiError("Note.title-is-invalid", "Property Note.title is invalid", "bad <title>", "title"), "probe/fail/simpleProperty")
        assertAnswer(400, ApiError("title-is-bad", "Title is bad", "Title is bad", "title"), "probe/fail/field")
        // A GapNullPropertyException is reported as a missing required property and names its
        // field.
        assertAnswer(400, ApiError("Note.id-is-required", "Property Note.id is required", "Property Note.id is required", "id"), "probe/fail/nullProperty")
        assertAnswer(400, ApiError("bad_request", "no way"), "probe/fail/logic")
        assertAnswer(400, ApiError("bad_request", otherType), "probe/fail/localizedLogic")
        assertAnswer(400, ApiError("bad_request", "Query string has invalid syntax"), "probe/fail/queryString")
        // A read-only store error answers 418 with invalid_state and a fixed message.
        assertAnswer(418, ApiError("invalid_state", "The application is currently in read-only mode. Please try again later.", "locked"), "probe/fail/readonly")
        assertAnswer(410, ApiError("Gone", "gone"), "probe/fail/gone")
        assertAnswer(400, ApiError("bad_request", "bad argument"), "probe/fail/illegalArgument")
        assertAnswer(500, ApiError("server_error", "broken"), "probe/fail/runtime")
        // Both an unchecked exception and a checked IOException end up as a 500 server_error.
        assertAnswer(500, ApiError("server_error", "disk"), "probe/fail/throwable")

        // An EOFException yields 204 with no body, unlike the other IO failure above.
        val eof = TestServer.request("GET", "probe/fail/eof")
        assertEquals(204, eof.statusCode())
        assertEquals("", eof.body())
    }

    @Test
    fun `read-only requests may not write to the store`() {
        // A plain GET that writes is refused with 418, and so is a POST marked
        // ReadonlyTransactional. ReadWriteTransactional lets a GET write, and a plain POST may
        // write.
        assertEquals(418, TestServer.request("GET", "probe/write").statusCode())
        assertEquals(200, TestServer.request("GET", "probe/writeAllowed").statusCode())
        assertEquals(418, TestServer.request("POST", "probe/readonly").statusCode())
        assertEquals(200, TestServer.request("POST", "probe/write").statusCode())

        // The header makes WritingPreMatchingFilter write before matching. The write is refused
        // even though the matched endpoint itself does not write.
        val early = TestServer.request("GET", "probe/plain", null, "X-Write-Early", "yes")
        assertEquals(418, early.statusCode())
        assertTrue(early.json()["error_developer_message"].asText().endsWith("must not modify database before matching, but it has tried"))
    }

    @Test
    fun `only a streaming GET is marked and runs without a query cancelling policy`() {
        // The streaming endpoint sees the request attribute set and no query cancelling policy.
        // The plain one sees no attribute and a policy.
        assertEquals(mapOf("key" to "STREAMING_REQUEST_KEY", "policy" to false), mapper.treeToValue(TestServer.request("GET", "probe/streaming").json(), Map::class.java))
        assertEquals(mapOf("key" to null, "policy" to true), mapper.treeToValue(TestServer.request("GET", "probe/plain").json(), Map::class.java))
    }

    @Test
    fun `a response keeps its own Cache-Control`() {
        // In contrast to BulkUpdateResourceTest, a header set by the resource is kept and not
        // replaced by the default.
        assertEquals("max-age=60", TestServer.request("GET", "probe/cached").headers().firstValue("Cache-Control").get())
    }

    @Test
    fun `a regex segment matches the whole path segment`() {
        // decodePath splits the path into segments, and single() requires exactly one. The regex
        // must cover the whole segment, so "4a" fails although it starts with a digit.
        val matches = { path: String -> RegexSegment("\\d+").matches(UriComponent.decodePath(path, true).single()) }
        assertEquals(listOf(true, false, false), listOf("42", "abc", "4a").map(matches))
    }
}
