package jetbrains.youtrack.gaprest

import javax.servlet.ServletContextEvent
import javax.servlet.ServletContextListener

/**
 * Initializes the application when the servlet context starts, before the API servlet.
 */
class InitApplicationListener : ServletContextListener {
    override fun contextInitialized(event: ServletContextEvent) {
        InitApplicationAction(event.servletContext)
        event.servletContext.setAttribute(InitApplicationAction.INIT_FINISHED_MARKER, Any())
    }

    override fun contextDestroyed(event: ServletContextEvent) {
    }
}
