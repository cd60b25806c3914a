/*
 * Marker annotation for functions and property getters, with no members.
 */
package jetbrains.youtrack.gaprest.filters

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class StreamingRequest
