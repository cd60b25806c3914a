/*
 * Turns request-side entity objects into stored database entities. It looks them up by id or by a
 * custom key, creates new ones through a no-argument constructor, and merges links and child
 * collections from an incoming object into an existing one. find and findEntityById resolve ids
 * against the transient store and check that the stored type fits the requested class. save,
 * saveChild and create build instances reflectively and copy values with updateFrom. applyChildren
 * and saveOrUpdate compare current and incoming values to choose between update, creation and
 * deletion, and small converters move between XdEntity wrappers, raw store entities and
 * DatabaseEntity.
 */
package jetbrains.youtrack.gaprest.db.util

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.error.BadEntityTypeException
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.find
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

fun <Source : DatabaseEntity, Type : DatabaseEntity> Source.applyLink(that: Entity, property: KMutableProperty1<Source, Type?>) {
    // The resolver passed to apply looks up the incoming linked value with find, so the link can
    // only point at an entity that already exists in the store.
    apply(that, property) { property.get(it)?.find() }
}

fun <Source : DatabaseEntity, Type : DatabaseEntity> Source.applyLinkToImmutable(that: Entity, property: KMutableProperty1<Source, Type?>) {
    if (that.provides(property)) {
        // When the incoming object provides the property, the currently linked entity is removed
        // and a fresh copy of the new value is saved, so the old target is replaced rather than
        // modified.
        EntityOperations.remove(property.get(this)?.entity)
        apply(that, property) { property.get(it)!!.save() }
    }
}

/**
 * Returns the receiver unchanged when it is a T; otherwise it throws BadEntityTypeException naming
 * both classes and the id from tryGetId.
 */
inline fun <reified T : Any>Entity.cast() = when (this) {
    is T -> this
    else -> throw BadEntityTypeException(
        javaClass, T::class.java,
        "The API encountered an error when processing entity ${tryGetId()}, possibly because of a type mismatch."
    )
}

/**
 * Yields the id, "not provided" when no id was supplied, or "unknown" if reading it throws, so it
 * can be used safely inside error messages.
 */
fun Entity.tryGetId(): String? {
    return try {
        if (provides(Entity::id)) id else "not provided"
    } catch (e : Exception) {
        "unknown"
    }
}

fun <Target : DatabaseEntity> Target.find(clazz: Class<out Target> = sourceClazz()): Target {
    // A custom key lookup takes priority over the id, and the store entity it finds is re-wrapped
    // as clazz.
    if (this is CustomFindableDatabaseEntity && providesCustomId()) {
        val resultEntity = customFind() ?: throw LocalizedBadRequestException("Helpers.cant_find_entity_by_provided_id", clazz.simpleName)
        return XodusDatabase.wrap(clazz, resultEntity.entity)
    }

    // Delegates to findEntityById, which also rejects stored entities of an unrelated type.
    if (provides(Entity::id)) {
        return findEntityById(clazz, id) ?: throw LocalizedBadRequestException("Helpers.cant_find_entity_with_id", clazz.simpleName, id)
    }

    // Reached when neither a custom key nor an id was provided.
    throw LocalizedBadRequestException("Helpers.cant_find_entity", clazz.simpleName)
}

fun <Target : DatabaseEntity> Target.findSecured(clazz: Class<out Target> = sourceClazz()): Target {
    val result = find(clazz)
    // An entity the caller cannot access is reported with the same message as a missing id, so the
    // two cases look alike to the caller.
    if (!result.canAccess()) throw LocalizedBadRequestException("Helpers.cant_find_entity_with_id", clazz.simpleName, result.id)
    return result
}



fun <Target : DatabaseEntity> findEntityById(clazz: Class<out Target>, entityId: String): Target? {
    // An entity removed from the database during lookup is caught below and reported as null, just
    // like one that was not found.
    try {
        val store = transientEntityStore
        val result = find(store, clazz, entityId)
        if (result != null) {
            val actualTypeName = result.entity.type
            val typeMetaData = store.modelMetaData?.getEntityMetaData(result.entityType)
            // For example, if clazz maps to type "Issue", a stored entity of type Issue or any of
            // its subtypes is accepted; any other type, or missing metadata, is a bad request.
            if (typeMetaData == null || (typeMetaData.type != actualTypeName && !typeMetaData.allSubTypes.contains(actualTypeName))) {
                throw LocalizedBadRequestException("Helpers.invalid_entity_type")
            }
            return result
        }
    } catch (e: EntityRemovedInDatabaseException) {
        // treated as not found
    }
    return null
}

/**
 * Saves the entity to database and updates all the props with values from this entity
 */
fun <Target : DatabaseEntity> Target.save(): Target {
    // Uses the first no-argument constructor. The new instance gets its own store entity from
    // constructor() and then copies this object's values, so the returned instance is not the
    // receiver.
    sourceClazz().declaredConstructors.forEach { cons ->
        val parameterCount = cons.parameterTypes.size
        if (parameterCount == 0) {
            val result = cons.newInstance() as Target
            result._setEntity(result.constructor())
            result.updateFrom(this)
            return result
        }
    }

    throw createRequireConstructorException()
}

fun <Source : DatabaseEntity, Target : DatabaseEntity> Target.saveChild(parent: Source?, property: KMutableProperty1<Target, Source?>) : Target {
    sourceClazz().declaredConstructors.forEach { cons ->
        val parameterCount = cons.parameterTypes.size
        if (parameterCount == 0) {
            val result = cons.newInstance() as Target
            result._setEntity(result.constructor())
            // The back-link to the parent is set before the values are copied from this.
            property.set(result, parent)
            result.updateFrom(this)
            return result
        }
    }

    throw createRequireConstructorException()

}

fun <Source : DatabaseEntity, Target : DatabaseEntity>
        Source.applyChildren(that: Source,
                             property: KProperty1<Source, MutableCollection<Target>>,
                             oppositeProperty: KMutableProperty1<Target, Source?>) {
    // New children are saved with their opposite property pointing at this parent.
    applyChildren(that, property) { it.saveChild(this, oppositeProperty) }
}

fun <Source : DatabaseEntity, Target : DatabaseEntity>
        Source.applyChildren(that: Source,
                             property: KProperty1<Source, MutableCollection<Target>>,
                             saveChild: (Target) -> Unit = { property.get(this).add(it.save()) }) {

    if (that.provides(property)) {
        // Existing children are indexed by id. An incoming child with an id updates its match and
        // is taken out of the map, and a child without an id is created. Whatever remains in the
        // map is deleted. For example, with existing a and b and incoming a plus one new child, a
        // is updated, the new child is saved and b is deleted.
        val existing = property.get(this).associateBy { it.id }.toMutableMap()
        property.get(that).forEach { child ->
            if (child.provides(Entity::id)) {
                existing.remove(child.id)?.updateFrom(child)
            } else {
                saveChild(child)
            }
        }

        existing.values.forEach { it.delete() }
    }
}

/**
 * Unlike save, this attaches no store entity and only copies values into a new instance.
 */
fun <Target : Entity> Target.create(): Target {
    val clazz = sourceClazz<Target>()
    clazz.declaredConstructors.forEach { cons ->
        val parameterCount = cons.parameterTypes.size
        if (parameterCount == 0) {
            val result = cons.newInstance() as Target
            result.updateFrom(this)
            return result
        }
    }

    throw createRequireConstructorException()
}

inline fun <reified Type : DatabaseEntity> XdEntity.kt(): Type = XodusDatabase.wrap(Type::class.java, entity)

typealias Wrapper = XdEntity

/**
 * Wraps raw store entities as XdEntity and returns anything else as is; fromXdEntity does the
 * reverse.
 */
fun Any.toXdEntity(): Any = if (this is jetbrains.exodus.entitystore.Entity) toXd<XdEntity>() else this

fun <Type : DatabaseEntity> XdEntity.toKt(): Type = XodusDatabase.wrap(entity) as Type

fun <Type : DatabaseEntity> jetbrains.exodus.entitystore.Entity.toKt(): Type = XodusDatabase.wrap(this) as Type

fun Any.fromXdEntity(): Any {
    return when (this) {
        is Wrapper -> this.entity
        else -> this
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun <T: DatabaseEntity> T.findOrCreate(noinline save: (T.() -> T)? = null) =
        if (this.provides(Entity::id)) {
            val entity = find()
            entity.updateFrom(this)
            entity
        } else {
            if (save == null) this.save() else save()
        }

@Suppress("NOTHING_TO_INLINE")
inline fun <P : DatabaseEntity, C : DatabaseEntity> P.saveOrUpdate(that: P, property: KMutableProperty1<P, C?>) {
    if (that.provides(property)) {
        val currentValue = property.get(this)
        val newValue = property.get(that)
        // If no value is stored yet, a new value is saved and set. A stored value is deleted when
        // the new value is null and updated in place otherwise. When both are null, nothing
        // changes.
        if (currentValue == null) {
            if (newValue != null) {
                property.set(this, newValue.save())
            }
        } else {
            if (newValue == null) {
                currentValue.delete()
            } else {
                currentValue.updateFrom(newValue)
            }
        }
    }
}

private fun createRequireConstructorException() =
    IllegalArgumentException(localizer.localizedMsg("Helpers.class_must_have_a_constructor_with_0_parameters"))

@Suppress("NOTHING_TO_INLINE")
@Throws(ReadonlyTransactionException::class)
inline fun assertReadOnly() {
    // Throws before any write is attempted when the persistent environment is configured
    // read-only.
    if (persistentEntityStore.environment.environmentConfig.envIsReadonly) {
        throw ReadonlyTransactionException()
    }
}
