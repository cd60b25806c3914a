/*
 * Spring service that receives every ContainerRequestFilter and ContainerResponseFilter bean in
 * the context as two injected collections.
 */
package jetbrains.youtrack.gaprest.filters

import javax.ws.rs.container.ContainerRequestFilter
import javax.ws.rs.container.ContainerResponseFilter

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class JerseyFiltersContainer {
    @Autowired
    lateinit var requestFilters: Collection<ContainerRequestFilter>

    @Autowired
    lateinit var responseFilters: Collection<ContainerResponseFilter>
}
