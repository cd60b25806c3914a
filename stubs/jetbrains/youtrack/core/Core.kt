// Stand-in for the host application's core (jetbrains.youtrack.core).
package jetbrains.youtrack.core

fun isYoutrackHosted() = java.lang.Boolean.getBoolean("jetbrains.youtrack.hosted")

open class LogicException(message: String?) : RuntimeException(message)
