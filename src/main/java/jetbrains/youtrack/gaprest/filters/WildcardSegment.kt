/*
 * Segment that accepts every path segment, whatever its text.
 */
package jetbrains.youtrack.gaprest.filters

import javax.ws.rs.core.PathSegment

class WildcardSegment : Segment {
    override fun matches(pathSegment: PathSegment) = true
}
