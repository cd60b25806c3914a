// Stand-in for the embedded entity database's model utilities (kotlinx.dnq.util).
package kotlinx.dnq.util

import com.jetbrains.teamsys.dnq.database.EntityMetaData
import com.jetbrains.teamsys.dnq.database.ModelMetaData
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import kotlin.reflect.KClass
import kotlin.reflect.full.companionObjectInstance
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdHierarchyNode

fun KClass<*>.getEntityType() = companionObjectInstance as XdEntityType<*>

// Gives the store each entity type with the types that extend it.
fun initMetaData(hierarchy: Map<String, XdHierarchyNode>, store: TransientEntityStoreImpl) {
    fun XdHierarchyNode.ancestors() = generateSequence(parentNode) { it.parentNode }.map { it.entityType.entityType }
    val subTypes = hierarchy.entries.flatMap { (type, node) -> node.ancestors().map { it to type } }
            .groupBy({ it.first }, { it.second })
    store.modelMetaData = ModelMetaData(hierarchy.keys.associateWith { EntityMetaData(it, subTypes[it].orEmpty().toSet()) })
}
