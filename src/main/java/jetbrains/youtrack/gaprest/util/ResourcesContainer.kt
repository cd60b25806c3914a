/*
 * Spring service that gathers every autowired Resource bean and every AdditionalResource bean into
 * two arrays for other components to read.
 */
package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ResourcesContainer {
    @Autowired
    lateinit var resources: Array<Resource<out Entity>>

    @Autowired
    lateinit var additionalResources: Array<AdditionalResource>
}
