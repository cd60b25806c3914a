/*
 * Describes an Entity subclass as JSON-like text that maps each exposed property name to its
 * return type name.
 */
package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties

data class RestEntity(val type: Class<out Entity>) {

    /**
     * Computed once at construction: a property is kept only if its getter is public, neither it
     * nor its getter has JsonIgnore, and it lacks RestInternal; the fixed names are then dropped.
     * The greedy regex cuts from the first < to the last >, so
     * kotlin.collections.List<kotlin.String>? becomes kotlin.collections.List?.
     */
    val properties = type.kotlin.memberProperties
            .asSequence()
            .filter { it.getter.visibility == KVisibility.PUBLIC }
            .filter { p -> p.annotations.find { it is JsonIgnore } == null && p.getter.annotations.find { it is JsonIgnore } == null }
            .filter { p -> p.annotations.find { it is RestInternal } == null }
            .filter { it.name != "\$type" }
            .filter { it.name != "entity" }
            .filter { it.name != "entityType" }
            .filter { it.name != "mpsClass" }
            .filter { it.name != "xdEntity" }
            .filter { it.name != "session" }
            // generic type arguments are stripped from the return type name
            .map { p -> "\"${p.name}\": \"${p.returnType.toString().replace(Regex("<.*>"), "")}\"" }
            .toList()

    /**
     * The output is the quoted simple class name keyed to a brace block holding one pair per line,
     * with commas between the lines.
     */
    override fun toString() = "\"${type.simpleName}\": {\n${properties.joinToString(",\n")}\n}"
}
