/*
 * Extends the path-matching resolver so that XML pattern lookups return resources in a fixed order
 * sorted by URI string, while other patterns pass through unchanged.
 */
package jetbrains.youtrack.gaprest

import jetbrains.youtrack.spring.runtime.PathMatchingResourcePatternResolver

import org.springframework.core.io.Resource
import org.springframework.core.io.ResourceLoader

class SortingXMLPathMatchingResourcePatternResolver(loader: ResourceLoader) : PathMatchingResourcePatternResolver(loader) {

  override fun getResources(locationPattern: String): Array<out Resource?> {
    val resources = super.getResources(locationPattern)
    // The suffix check ignores case, so a pattern ending in "XML" is sorted too.
    return if (locationPattern.endsWith("xml", true)) resources.sortedBy { it.uri.toString() }.toTypedArray()
    else resources
  }

}
