/*
 * Maps a LocalizedFieldException to a JSON response that always has status 400, holding the
 * exception's error code, both messages resolved from its localization id and arguments, and the
 * name of the field at fault.
 */
package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.gaprest.mappers.YouTrackGapExceptionMapper

@Provider
class LocalizedFieldExceptionMapper : ExceptionMapper<LocalizedFieldException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: LocalizedFieldException?): Response? {
        return jsonResponse(400)
                .entity(ApiError(exception!!.error,
                        localizer.localizedMsg(exception.localizationId, *exception.params),
                        localizer.getDefaultMsg(exception.localizationId, *exception.params),
                        exception.field))
                .build()
    }
}
