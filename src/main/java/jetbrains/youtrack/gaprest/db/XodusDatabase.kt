/*
 * Keeps a registry from stored entity type names to DatabaseEntity subclasses, filled either by
 * explicit registration or by a Reflections classpath scan. The registry turns raw store entities
 * into bound API objects. Two-argument wrap picks the registered class when it fits the requested
 * one, and find looks an entity up by id and wraps it the same way.
 */
package jetbrains.youtrack.gaprest.db

import java.lang.reflect.Modifier
import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import java.util.concurrent.ConcurrentHashMap
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import mu.KLogging
import org.reflections.Reflections
import org.reflections.util.ConfigurationBuilder

/**
 * Maps stored entity types to the entity classes that wrap them.
 */
object XodusDatabase : KLogging() {
    /**
     * A concurrent map, so registration and lookup may run on different threads. A later
     * registration for the same type name replaces the earlier one.
     */
    private val mapping = ConcurrentHashMap<String, Class<out DatabaseEntity>>()

    fun registerMapping(xdType: String, ktType: Class<*>) {
        @Suppress("UNCHECKED_CAST")
        mapping[xdType] = ktType as Class<out DatabaseEntity>
    }

    // Each concrete class with a no-arg constructor is registered under the entity type it declares.
    fun scanClasspath(description: String, configure: ConfigurationBuilder.() -> Unit) {
        logger.debug("Scanning $description for database entities")
        // Each candidate is instantiated once while unbound, so its entityType must be answerable
        // without a stored entity. The default getter reads entity, which throws
        // IllegalStateException when nothing is bound.
        Reflections(ConfigurationBuilder().apply(configure)).getSubTypesOf(DatabaseEntity::class.java)
                .filter { !Modifier.isAbstract(it.modifiers) && it.declaredConstructors.any { c -> c.parameterCount == 0 } }
                .forEach { registerMapping(it.getDeclaredConstructor().newInstance().entityType, it) }
    }

    fun <T : DatabaseEntity> wrap(clazz: Class<out T>, entity: Entity): T {
        val registered = mapping[entity.type]
        // For example, asking for Node when Folder is registered for the type yields a Folder.
        // Asking for Color when the type maps to an unrelated class, or to nothing, instantiates
        // Color itself.
        val target = if (registered != null && clazz.isAssignableFrom(registered)) registered else clazz
        @Suppress("UNCHECKED_CAST")
        return (target.getDeclaredConstructor().newInstance() as T).also { it._setEntity(entity as TransientEntity) }
    }

    /**
     * Unlike the two-argument form, an unregistered type fails here with IllegalArgumentException
     * instead of falling back.
     */
    fun wrap(entity: Entity): DatabaseEntity =
            wrap(mapping[entity.type] ?: throw IllegalArgumentException("No entity class for type ${entity.type}"), entity)
}

/**
 * The stored entity with that id wrapped as clazz, or null.
 */
fun <T : DatabaseEntity> find(store: TransientEntityStoreImpl, clazz: Class<out T>, id: String): T? =
        store.getEntity(id)?.let { XodusDatabase.wrap(clazz, it) }
