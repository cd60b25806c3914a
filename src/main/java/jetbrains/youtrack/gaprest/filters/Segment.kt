/*
 * Predicate that tests a single JAX-RS path segment.
 */
package jetbrains.youtrack.gaprest.filters

import javax.ws.rs.core.PathSegment

interface Segment {
    fun matches(pathSegment: PathSegment): Boolean
}
