/*
 * Finds @RestPublic REST resources and entities among classes under the jetbrains package and
 * writes them out as one JSON-like object. main builds both lists through the two public helpers.
 * It then writes the resource URLs and the entity entries to standard output or to a file.
 */
package jetbrains.youtrack.gaprest

import java.io.BufferedWriter
import java.io.FileWriter
import java.io.PrintWriter
import java.io.Writer
import java.lang.reflect.Modifier
import javax.ws.rs.Path
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.api.rest.RestPublic
import kotlin.reflect.full.memberFunctions
import org.reflections.Reflections

fun getPublicEntities(reflections: Reflections, includeAbstract: Boolean = false): List<RestEntity> {
    return reflections.getSubTypesOf(Entity::class.java)
            .filter { it.kotlin.annotations.any { it is RestPublic } }
            .filter { includeAbstract || !Modifier.isAbstract(it.modifiers) }
            .sortedBy { it.simpleName }
            .map { RestEntity(it) }
            .toList()
}

/**
 * Each matching resource adds its own path plus one path per public subresource, and every path
 * gets the /api/ prefix. For example, "issues" with a method path "/{id}" yields "/api/issues" and
 * "/api/issues/{id}".
 */
fun getPublicResources(reflections: Reflections): List<String> {
    return reflections.getTypesAnnotatedWith(Path::class.java)
            .filter { it.kotlin.annotations.any { it is RestPublic } }
            .filter { Resource::class.java.isAssignableFrom(it) }
            .map { it.pathsWithAnnotatedSubresources() }
            .flatten()
            .map { "/api/$it" }
            .sorted()
            .toList()
}

// The resource's own path followed by the paths of its @RestPublic subresource methods.
private fun Class<*>.pathsWithAnnotatedSubresources(): List<String> {
    // When the class has no Path annotation of its own, the fully qualified class name is used
    // instead.
    val resourcePath = getAnnotation(Path::class.java)?.value ?: name
    // Subresource methods without a Path are dropped. Leading slashes are trimmed so that the join
    // below never produces "//".
    val subresources = kotlin.memberFunctions
            .filter { it.annotations.any { it is RestPublic } }
            .map { it.annotations.filterIsInstance<Path>().firstOrNull()?.value?.trimStart('/') }
            .filterNotNull()

    return listOf(resourcePath) + subresources.map { "$resourcePath/$it" }
}

fun main(args: Array<String>) {
    val reflections = Reflections("jetbrains")
    val resources = getPublicResources(reflections)
    val entities = getPublicEntities(reflections)

    // With no argument the output goes to standard output; otherwise args[0] is the output file
    // path.
    val writer: Writer = if (args.size == 0) PrintWriter(System.out) else FileWriter(args[0])
    val bufferedWriter = BufferedWriter(writer)
    bufferedWriter.write("{")
    // The separator, prefix and postfix quote each path as a JSON string. An empty list still
    // prints [""].
    bufferedWriter.write("\"resources\": " + resources.joinToString(
            separator = "\",\n \"",
            prefix = "[\"",
            postfix = "\"]") + ",")
    // Each RestEntity is written in its string form, and the entries are joined by commas inside
    // braces.
    bufferedWriter.write("\"entities\": " + entities.joinToString(separator = ",\n",
            prefix = "{",
            postfix = "}"))
    bufferedWriter.write("}")
    bufferedWriter.flush()
    // Closing the buffered writer also closes the underlying writer, which is System.out when no
    // argument was given.
    bufferedWriter.close()
}
