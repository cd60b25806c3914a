package jetbrains.youtrack.gaprest.filters

/**
 * Forbids a resource method of any HTTP method to write to the database.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReadonlyTransactional
