// Stand-in for the host application's scope annotations (jetbrains.youtrack.core.annotations).
package jetbrains.youtrack.core.annotations

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class LocalScoped
