/*
 * Marker annotation with no members, allowed only on functions.
 */
package jetbrains.youtrack.gaprest.filters

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

@Target(AnnotationTarget.FUNCTION)
annotation class CustomAuth
