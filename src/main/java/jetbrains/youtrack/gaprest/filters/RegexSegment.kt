/*
 * Segment that matches when the whole path text matches the regex, which is compiled anew on each
 * call.
 */
package jetbrains.youtrack.gaprest.filters

import javax.ws.rs.core.PathSegment

class RegexSegment(val regex: String) : Segment {
    override fun matches(pathSegment: PathSegment) = pathSegment.path.matches(Regex(regex))
}
