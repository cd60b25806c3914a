/*
 * Sends each entity in a posted map to the REST resource that can edit it, and returns the edited
 * results under the same keys. init must run before any POST, because it fills both lookup tables
 * from the given resources. Sequence resources are keyed by each class name in their type mapping,
 * and singleton resources by the qualified name of their base type. For each entity, getResource
 * matches its $type against sequences first and then singletons, and post is called on the
 * EditComponent it returns.
 */
package jetbrains.youtrack.gaprest.resources

import javax.ws.rs.BadRequestException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.components.EditComponent
import jetbrains.youtrack.gaprest.YouTrackSingletonResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.gaprest.util.AdditionalResource

/**
 * Bulk updating of existing elements operation.
 * Takes a Map<String, Entity> from client and returns Map<String, Entity> of updated entities
 */
@Path("bulkUpdate")@Produces(MediaType.APPLICATION_JSON)
class BulkUpdateResource : Resource<DatabaseEntity>, AdditionalResource {
  lateinit var singletons : Map<String, YouTrackSingletonResource<*>>
  lateinit var sequences : Map<String, XodusRootEntitySequenceResource>

  fun init(resources: Array<Resource<out Entity>>) {
    val single = HashMap<String, YouTrackSingletonResource<*>>()
    val seq = HashMap<String, XodusRootEntitySequenceResource>()
    for (it in resources) {
      // Classes annotated with BulkUpdateIgnore go into neither map, so a request for their types
      // fails with NotFoundException.
      if (it::class.java.getAnnotation(BulkUpdateIgnore::class.java) != null) continue
      if (it is YouTrackSingletonResource<*>) {
        single[it.baseType.qualifiedName!!] = it
      }
      if (it is XodusRootEntitySequenceResource) {
        // One sequence resource can serve several types, and a later resource mapping the same
        // class name replaces the earlier entry.
        it.typeMapping.allTypes.forEach { clazz ->
          seq[clazz.name] = it
        }
      }
    }
    singletons = single
    sequences = seq
  }

  @POST
  fun getIssues(entities : Map<String, DatabaseEntity>) : Map<String, Entity> {
    val result = HashMap<String, Entity>()
    entities.forEach {
      val entity = it.value
      entity.require(Entity::id)
      entity.require(Entity::`$type`)
      // A failed require or lookup throws out of the loop, so no result map is returned for the
      // request.
      result.put(it.key, (getResource(entity.`$type`, entity.id) as EditComponent<Entity>).post(entity))
    }
    return result
  }

  private fun getResource(type: String, id: String): EditComponent<*> {
    // Sequences are checked before singletons, so a type found in both goes to the sequence
    // element with this id. For singletons the id is ignored.
    val resource = sequences[type]
    if (resource != null) {
      return resource.getElementById(id) as? EditComponent<*>
        ?: throw BadRequestException("Non-editable resource for $type")
    }
    val singleton = singletons[type]
    if (singleton != null) {
      return singleton as EditComponent<*>
    }
    throw NotFoundException("No resource found for type $type")
  }

}
