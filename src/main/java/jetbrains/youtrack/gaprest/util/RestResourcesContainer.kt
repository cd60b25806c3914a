/*
 * Holds the registered REST resources and turns a map of class names into ordered pairs of loaded
 * classes.
 */
package jetbrains.youtrack.gaprest.util

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.gaprest.db.DatabaseEntity

class RestResourcesContainer {
  lateinit var resources: Array<Resource<out Entity>>
  lateinit var additionalResources: Array<AdditionalResource>

  companion object {
    fun interpretMapping(map: Map<String, String>): Map<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>> {
      // linkedMapOf keeps the pairs in insertion order, so the result iterates in the same order
      // as the input map.
      return linkedMapOf(
        *interpretMappingAsPairs(map)
      )
    }

    // Loads each key and value of the mapping as a class, keeping the map's order
    fun interpretMappingAsPairs(map: Map<String, String>): Array<Pair<Class<out BasePersistentClassImpl>, Class<out DatabaseEntity>>> {
      return map.map { (key, value) ->
        val mpsClass = Class.forName(key) as Class<out BasePersistentClassImpl>
        val entityClass = Class.forName(value) as Class<out DatabaseEntity>
        mpsClass to entityClass
      }.toTypedArray()
    }

  }
}
