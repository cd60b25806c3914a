package jetbrains.youtrack.gaprest.filters

/**
 * Lets a GET, OPTIONS or HEAD resource method write to the database.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReadWriteTransactional
