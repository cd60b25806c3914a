// Stand-in for the host application's public REST API markers (jetbrains.youtrack.api.rest).
package jetbrains.youtrack.api.rest

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RestPublic

open class GapModelExtension(val xdType: String, val ktType: Class<*>)
