// Stand-in for the host application's REST framework entities (jetbrains.gap.resource).
package jetbrains.gap.resource

import com.fasterxml.jackson.annotation.JsonProperty
import jetbrains.gap.resource.pojo.GapNullPropertyException
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties

abstract class Entity {
    private val provided = mutableSetOf<String>()
    private var givenId: String? = null

    open val id: String
        get() = givenId ?: throw GapNullPropertyException("id", javaClass)

    @JsonProperty("id")
    private fun setGivenId(id: String?) {
        givenId = id
    }

    var `$type`: String = javaClass.name

    internal fun markProvided(names: Iterable<String>) {
        provided += names
    }

    fun provides(property: KProperty<*>) = property.name in provided

    fun updateFrom(that: Entity) {
        val source = that::class.memberProperties.associateBy { it.name }
        this::class.memberProperties
                .filter { it is KMutableProperty1 && it.visibility == KVisibility.PUBLIC && that.provides(it) }
                .forEach { (it as KMutableProperty1<Any, Any?>).set(this, source.getValue(it.name).getter.call(that)) }
    }
}

interface Resource<T : Entity>

fun <Source : Entity, T> Source.apply(that: Entity, property: KMutableProperty1<Source, T>, value: (Source) -> T) {
    @Suppress("UNCHECKED_CAST")
    if (that.provides(property)) property.set(this, value(that as Source))
}
