// Stand-in for the embedded entity database's Kotlin entity model (kotlinx.dnq).
package kotlinx.dnq

import java.util.concurrent.ConcurrentHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.isSubclassOf
import org.reflections.Reflections
import org.reflections.util.ConfigurationBuilder

abstract class XdEntity(val entity: Entity)

// The companion of an XdEntity class: creates and wraps stored entities of its type.
abstract class XdEntityType<out T : XdEntity>(val entityType: String) {
    fun new(): T = wrap(DnqUtils.getTransientStore().newEntity(entityType))

    @Suppress("UNCHECKED_CAST")
    fun wrap(entity: Entity): T = javaClass.enclosingClass.getConstructor(Entity::class.java).newInstance(entity) as T
}

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> Entity.toXd(): T = XdModel.hierarchy.getValue(type).entityType.wrap(this) as T

class XdPropertyMetaData(val dbPropertyName: String)

class XdHierarchyNode(val entityType: XdEntityType<*>, val parentNode: XdHierarchyNode?, clazz: KClass<*>) {
    /**
     * In this stub each property's database name is always its Kotlin name, while in xodus-dnq a
     * property can set its own database name.
     */
    private val properties = clazz.declaredMemberProperties.filter { it.returnType.classifier is KClass<*> }
            .groupBy { (it.returnType.classifier as KClass<*>).isSubclassOf(XdEntity::class) }
            .mapValues { (_, properties) -> properties.associate { it.name to XdPropertyMetaData(it.name) } }
    val simpleProperties = properties[false] ?: emptyMap()
    val linkProperties = properties[true] ?: emptyMap()
}

class XdModelPlugins

object XdModel {
    val hierarchy: MutableMap<String, XdHierarchyNode> = ConcurrentHashMap()
    var plugins = XdModelPlugins()
        private set

    // Registers every XdEntity class of the configured packages that has an XdEntityType companion.
    fun scanClasspath(description: String, configure: ConfigurationBuilder.() -> Unit) {
        Reflections(ConfigurationBuilder().apply(configure)).getSubTypesOf(XdEntity::class.java).forEach { register(it) }
    }

    private fun register(clazz: Class<*>): XdHierarchyNode? {
        val entityType = clazz.kotlin.companionObjectInstance as? XdEntityType<*> ?: return null
        val parent = clazz.superclass.takeIf { XdEntity::class.java.isAssignableFrom(it) }?.let { register(it) }
        return hierarchy.getOrPut(entityType.entityType) { XdHierarchyNode(entityType, parent, clazz.kotlin) }
    }

    fun withPlugins(plugins: XdModelPlugins) {
        this.plugins = plugins
    }
}

class RequiredPropertyUndefinedException(val entity: XdEntity, val property: KProperty<*>) :
        RuntimeException("Required field ${property.name} of ${entity.entity.type} is undefined")
