package jetbrains.youtrack.gaprest.resources

/**
 * Resource classes with this mark are skipped by bulk update.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BulkUpdateIgnore
