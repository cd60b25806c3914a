/*
 * Test-only JAX-RS endpoints, registered as additional resources. ProbeResource maps a path
 * segment to an exception factory and throws the result, so each exception mapper can be hit by
 * name. Its other methods write a new note to probe the transaction rules, or report the streaming
 * attribute and the session's query cancelling policy. WritingPreMatchingFilter writes before
 * matching when a header asks for it, and AnalyticsResource binds a Note from a POST body.
 */
package jetbrains.youtrack.gaprest

import java.io.EOFException
import java.io.IOException
import javax.annotation.Priority
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.ClientErrorException
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Priorities
import javax.ws.rs.Produces
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.PreMatching
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import javax.ws.rs.ext.Provider

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.EntityFieldHandler
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.exodus.database.exceptions.UniqueIndexViolationException
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.gap.resource.pojo.FieldException
import jetbrains.gap.resource.pojo.GapNullPropertyException
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.l10n.LocalizedLogicException
import jetbrains.youtrack.gaprest.example.Note
import jetbrains.youtrack.gaprest.example.NoteOfTheDayResource
import jetbrains.youtrack.gaprest.example.XdNote
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.LocalizedDocumentationLinkException
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.LocalizedLicenseExceededException
import jetbrains.youtrack.gaprest.exception.LocalizedNotAuthorizedException
import jetbrains.youtrack.gaprest.exception.LocalizedNotFoundException
import jetbrains.youtrack.gaprest.filters.ReadWriteTransactional
import jetbrains.youtrack.gaprest.filters.ReadonlyTransactional
import jetbrains.youtrack.gaprest.filters.StreamingRequest
import jetbrains.youtrack.gaprest.filters.StreamingRequestFilter
import jetbrains.youtrack.gaprest.util.AdditionalResource
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.RequiredPropertyUndefinedException
import org.antlr.v4.runtime.misc.ParseCancellationException

/**
 * Test-only endpoints that raise exceptions, write to the store and report what the filters did.
 */
@Path("probe")
@Produces(MediaType.APPLICATION_JSON)
class ProbeResource : AdditionalResource {
    /**
     * A getter, so the bean is fetched only when a failure that needs a stored note is built.
     */
    private val dayNote get() = (ServiceLocator.getBean("noteOfTheDayResource") as NoteOfTheDayResource).value

    /**
     * The map holds factories rather than instances, so each request gets a fresh exception.
     * Entity-bound exceptions are built only when their name is requested.
     */
    private val failures: Map<String, () -> Throwable> = mapOf(
            "badRequest" to { LocalizedBadRequestException("Helpers.cant_find_entity", "Note") },
            "notAuthorized" to { LocalizedNotAuthorizedException("Helpers.cant_find_entity", "Note") },
            "forbidden" to { LocalizedForbiddenException("Helpers.cant_find_entity", "Note") },
            "notFound" to { LocalizedNotFoundException("Helpers.cant_find_entity_with_id", "Note", "0-9") },
            "licenseExceeded" to { LocalizedLicenseExceededException("Helpers.invalid_entity_type") },
            "documentationLink" to { LocalizedDocumentationLinkException(Response.Status.CONFLICT, "Helpers.invalid_entity_type", "Helpers.class_must_have_a_constructor_with_0_parameters", "/docs/entities") },
            "constraints" to { ConstraintsValidationException(linkedSetOf(UniqueIndexViolationException("<b>taken</b>", dayNote.id), SimplePropertyValidationException("too <long>", EntityFieldHandler(dayNote.id, "title")))) },
            "requiredProperty" to { RequiredPropertyUndefinedException(XdNote(dayNote), XdNote::title) },
            "simpleProperty" to { SimplePropertyValidationException("bad <title>", EntityFieldHandler(dayNote.id, "title")) },
            "field" to { FieldException("title-is-bad", "Title is bad", "title") },
            "nullProperty" to { GapNullPropertyException("id", Note::class.java) },
            "logic" to { LogicException("no way") },
            "localizedLogic" to { LocalizedLogicException("Helpers.invalid_entity_type") },
            "queryString" to { ParseCancellationException("mismatched input") },
            "readonly" to { ReadonlyTransactionException("locked") },
            "eof" to { EOFException() },
            "gone" to { ClientErrorException("gone", Response.Status.GONE) },
            "illegalArgument" to { IllegalArgumentException("bad argument") },
            "runtime" to { IllegalStateException("broken") },
            "throwable" to { IOException("disk") })

    @GET
    @Path("fail/{name}")
    fun fail(@PathParam("name") name: String): String = throw failures.getValue(name)()

    @GET
    @Path("write")
    fun writeOnGet() = mapOf("id" to XdNote.new().entity.id.toString())

    /**
     * The same write on a GET, allowed by the annotation.
     */
    @GET
    @Path("writeAllowed")
    @ReadWriteTransactional
    fun writeAllowedOnGet() = writeOnGet()

    /**
     * A POST that could otherwise write, forbidden to by the annotation.
     */
    @POST
    @Path("readonly")
    @ReadonlyTransactional
    fun writeOnReadonlyPost() = writeOnGet()

    @POST
    @Path("write")
    fun writeOnPost() = writeOnGet()

    @GET
    @Path("streaming")
    @StreamingRequest
    fun streaming(@Context request: HttpServletRequest) = plain(request)

    @GET
    @Path("plain")
    fun plain(@Context request: HttpServletRequest) = mapOf(
            "key" to request.getAttribute(StreamingRequestFilter.STREAMING_REQUEST_KEY),
            "policy" to (DnqUtils.getCurrentTransientSession().getQueryCancellingPolicy() != null))

    @GET
    @Path("cached")
    fun cached(): Response = Response.ok(mapOf("cached" to true)).header("Cache-Control", "max-age=60").build()
}

@Path("analytics")
@Produces(MediaType.APPLICATION_JSON)
class AnalyticsResource : AdditionalResource {
    @POST
    fun post(note: Note) = mapOf("title" to note.title)
}

/**
 * Writes to the store before matching when the request asks for it.
 */
@Provider
@PreMatching
@Priority(Priorities.USER + 1)
class WritingPreMatchingFilter : ContainerRequestFilter {
    /**
     * Runs before a resource method is chosen, so no method's transactional annotation applies to
     * this write. Only the presence of the header matters, not its value.
     */
    override fun filter(requestContext: ContainerRequestContext) {
        if (requestContext.getHeaderString("X-Write-Early") != null) XdNote.new()
    }
}
