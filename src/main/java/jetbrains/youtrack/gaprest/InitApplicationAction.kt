/*
 * Runs application startup for a servlet context: it marks the context as started, runs
 * SpringInitializer.ensureInited under a temporary thread name, and on failure logs, closes the
 * local ServiceLocator scope and rethrows.
 */
package jetbrains.youtrack.gaprest

import javax.servlet.ServletContext
import jetbrains.youtrack.spring.runtime.ServiceLocator
import mu.KLogging

internal object InitApplicationAction : Function1<ServletContext, Unit> {
    const val INIT_FINISHED_MARKER = "jetbrains.youtrack.initialization.finished"

    override fun invoke(context: ServletContext) {
        context.setAttribute("jetbrains.youtrack.initialization.started", Any())
        val oldName = Thread.currentThread().name
        try {
            Thread.currentThread().name = "init servlet"
            SpringInitializer.ensureInited(context)
        } catch (e: Throwable) {
            println("Application init failed")
            object : KLogging() {}.logger.error("Application init failed", e)
            ServiceLocator.closeLocal()

            throw e
        } finally {
            // Restores the caller's thread name whether init succeeded or threw.
            Thread.currentThread().name = oldName
        }
    }
}
