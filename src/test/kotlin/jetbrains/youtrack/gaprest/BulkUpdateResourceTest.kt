/*
 * Checks against the running test server that an empty bulk update body comes back as an empty
 * JSON object with status 200.
 */
package jetbrains.youtrack.gaprest

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BulkUpdateResourceTest {
    @Test
    fun `empty bulk update answers an empty map with the default cache header`() {
        val response = TestServer.request("POST", "bulkUpdate", "{}")
        assertEquals(200, response.statusCode())
        assertEquals("{}", response.body())
        assertEquals("application/json", response.headers().firstValue("Content-Type").get())
        // This is the default Cache-Control, applied when the resource sets none.
        assertEquals("no-cache, no-store, no-transform, must-revalidate", response.headers().firstValue("Cache-Control").get())
    }
}
