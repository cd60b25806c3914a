/*
 * Builds the Jersey resource configuration once, at construction, from beans fetched through
 * ServiceLocator. It registers the resources container's resources and then the exception mappers,
 * the request and response filters, the object mapper resolver and Jackson support. Each of these
 * beans must already exist when this class is instantiated.
 */
package jetbrains.youtrack.gaprest

import jetbrains.gap.resource.pojo.ObjectMapperResolver
import jetbrains.youtrack.gaprest.filters.JerseyFiltersContainer
import jetbrains.youtrack.gaprest.mappers.MappersContainer
import jetbrains.youtrack.gaprest.resources.BulkUpdateResource
import jetbrains.youtrack.gaprest.util.ResourcesContainer
import jetbrains.youtrack.spring.runtime.ServiceLocator

import org.glassfish.jersey.jackson.JacksonFeature
import org.glassfish.jersey.server.ResourceConfig

/**
 * The JAX-RS application: registers the resources, mappers and filters that the Spring beans hold.
 */
class GapRestApplication : ResourceConfig() {
    init {
        // The bulk update resource receives the entity resources before anything is registered.
        // distinct() then makes sure a resource that appears in both collections is registered
        // only once.
        val container = ServiceLocator.getBean("resourcesContainer") as ResourcesContainer
        (ServiceLocator.getBean("bulkUpdateResource") as BulkUpdateResource).init(container.resources)
        (container.resources.toList() + container.additionalResources).distinct().forEach { register(it) }

        val mappers = ServiceLocator.getBean("mappersContainer") as MappersContainer
        // Only the first mapper of each class is registered, and later instances of the same class
        // are dropped.
        mappers.mappers.distinctBy { it.javaClass }.forEach { register(it) }

        val filters = ServiceLocator.getBean("jerseyFiltersContainer") as JerseyFiltersContainer
        (filters.requestFilters + filters.responseFilters).forEach { register(it) }

        register(ServiceLocator.getBean("objectMapperResolver") as ObjectMapperResolver)
        // Jackson's built-in exception mappers are left out so that the mappers registered above
        // answer JSON errors.
        register(JacksonFeature.withoutExceptionMappers())
    }
}
