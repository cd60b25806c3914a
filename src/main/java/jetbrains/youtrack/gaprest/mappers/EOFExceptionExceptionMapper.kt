/*
 * Provider for EOFException; toResponse neither logs nor builds a response and simply returns
 * null.
 */
package jetbrains.youtrack.gaprest.mappers

import java.io.EOFException

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider

import mu.KLogging

@Provider
class EOFExceptionExceptionMapper : ExceptionMapper<EOFException>, YouTrackGapExceptionMapper {

    override fun toResponse(exception: EOFException?): Response? {
        return null
    }

    companion object : KLogging()
}
