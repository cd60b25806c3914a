package jetbrains.youtrack.gaprest.util

/**
 * Marks JAX-RS root resources that are not entity resources.
 */
interface AdditionalResource
