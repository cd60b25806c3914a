/*
 * Authenticator that also exposes lists of path segments, empty unless overridden.
 */
package jetbrains.youtrack.gaprest.filters

interface CustomAuthResource : Authenticator {
    val subResources: List<List<Segment>>
        get() = emptyList()
}
