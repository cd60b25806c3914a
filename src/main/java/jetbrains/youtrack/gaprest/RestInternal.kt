package jetbrains.youtrack.gaprest

/**
 * Marks an entity property that the API listing leaves out.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class RestInternal
