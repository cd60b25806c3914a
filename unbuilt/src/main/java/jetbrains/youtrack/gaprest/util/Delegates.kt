/*
 * Builds property delegates for the gap resource metadata framework. Both delegateTo overloads
 * forward a property's reads and writes to a target that is looked up again on each access. One
 * uses getter and setter lambdas on a receiver, and the other uses a bound mutable property.
 * wrapped_child_collection builds a child-collection delegate whose iteration passes each raw
 * entity through a TypeMapping.
 */
package jetbrains.youtrack.gaprest.util

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateImpl
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.youtrack.gaprest.db.ChildDatabaseEntities
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.DatabaseEntityIterator
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

fun <Type : Base, Base : DelegateProvider<in Base>, Target, Receiver> Type.delegateTo(
    getter: Receiver.() -> Target, setter: Receiver.(value: Target) -> Unit,
    receiver: () -> Receiver
): Delegate<Type, Target> = delegate {
    // The metadata is created once per delegate, and every metaData read returns that same
    // instance.
    val data = simple()
    // Reads and writes go through the receiver resolved at access time
    object : Delegate<Type, Target> {
        override val metaData get() = data

        override fun getValue(thisRef: Type, property: KProperty<*>): Target = receiver().getter()

        override fun setValue(thisRef: Type, property: KProperty<*>, value: Target) = receiver().setter(value)
    }
}

fun <Type : Base, Base : DelegateProvider<in Base>, Target> Type.delegateTo(
    prop: () -> KMutableProperty0<Target>
): Delegate<Type, Target> = delegate {
    val data = simple()
    object : Delegate<Type, Target> {
        override val metaData get() = data

        // prop() is called again on each get and set, so the delegate follows whichever property
        // the lambda returns at that moment.
        override fun getValue(thisRef: Type, property: KProperty<*>): Target = prop().get()

        override fun setValue(thisRef: Type, property: KProperty<*>, value: Target) = prop().set(value)
    }
}

// Child collection whose raw entities are wrapped through the given type mapping
inline fun <SELF : DatabaseEntity, reified TARGET : DatabaseEntity> SELF.wrapped_child_collection(
    oppositeName: String,
    typeMapping: TypeMapping
): Delegate<SELF, Collection<TARGET>> =
    delegate {
        val type = TARGET::class.java
        val data = LinkMetaData(null, ChildEntitySequenceResourceFactory(TARGET::class.java))
        // The lambda's own parameters shadow the outer type and oppositeName, so the collection is
        // built from the values DelegateImpl passes in.
        DelegateImpl(
            { source: DatabaseEntity, name: String, oppositeName: String, type: Class<*>? ->
                @Suppress(
                    "INACCESSIBLE_TYPE"
                )
                object :
                    ChildDatabaseEntities<TARGET>(source, name, oppositeName, type) {
                    override fun iterator(): Iterator<TARGET> {
                        // Each iterator() call wraps a fresh iterator of the underlying iterable,
                        // so separate iterations do not share position.
                        val iterator = iterable.iterator()
                        return object : DatabaseEntityIterator<TARGET>(this, iterator) {
                            // Each raw element must be an Entity or the cast throws
                            // ClassCastException, and the mapped wrapper is then cast to TARGET.
                            override fun next() = typeMapping.wrap(sourceIterator.next() as Entity) as TARGET
                        }
                    }
                }
            },
            type,
            oppositeName,
            data
        )
    }
