/*
 * Helpers that check whether a REST entity supplies a property and throw a LocalizedFieldException
 * when it does not, plus builders for the error codes and English descriptions of required and
 * invalid fields. The class named in these texts is the property's declaring class, taken from its
 * getter or, if it has none, from its backing field.
 */
package jetbrains.youtrack.gaprest.exception

import jetbrains.gap.resource.Entity
import kotlin.reflect.KProperty1
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

fun<X, Y> Entity.require(p: KProperty1<X, Y>) {
    if (!(provides(p))) throwPropertyRequiredException(p)
}

fun<X, Y> Entity.requireNotNull(p: KProperty1<X, Y>) {
    // Fails when the property is not provided or reads as null; the unchecked cast assumes this
    // entity has the property's receiver type.
    if (!provides(p) || p.get(this as X) == null) throwPropertyRequiredException(p)
}

fun <X, Y> throwPropertyRequiredException(p: KProperty1<X, Y>): Nothing {
    val container = p.getContainer()
    // Reference and error code share the form Class.name, e.g. property title declared on Issue
    // gives Issue.title-is-required.
    throw LocalizedFieldException(p.name, container, fieldRequiredError(container, p.name), "Exception.property_is_required", getPropertyReference(container, p))
}

fun getPropertyReference(container: Class<*>?, p: KProperty1<*, *>): String {
    return "${container?.simpleName ?: ""}.${p.name}"
}

/**
 * With a null class the prefix is empty, giving e.g. .title-is-required.
 */
fun fieldRequiredError(clazz: Class<*>?, p: String) = "${clazz?.simpleName ?: ""}.$p" + "-is-required"

fun fieldRequiredDescription(clazz: Class<*>?, p: String) = "Property ${clazz?.simpleName ?: ""}.$p is required"

fun invalidFieldError(clazz: Class<*>?, fieldName: String) = invalidFieldError(clazz?.simpleName ?: "", fieldName)

fun invalidFieldDescription(clazz: Class<*>?, fieldName: String) = invalidFieldDescription(clazz?.simpleName ?: "", fieldName)

fun invalidFieldError(name: String, fieldName: String) = "$name.$fieldName" + "-is-invalid"

fun invalidFieldDescription(name: String, fieldName: String) = "Property $name.$fieldName is invalid"

private fun <X, Y> KProperty1<X, Y>.getContainer(): Class<*>? {
    return if (this.javaGetter != null) this.javaGetter?.declaringClass
            else this.javaField?.declaringClass
}
