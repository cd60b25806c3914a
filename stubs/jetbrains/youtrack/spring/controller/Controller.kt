// Stand-in for the host application's web controller and local scopes (jetbrains.youtrack.spring.controller).
package jetbrains.youtrack.spring.controller

import java.util.concurrent.ConcurrentHashMap
import javax.servlet.ServletContext
import javax.servlet.http.HttpServletRequest
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.spring.runtime.WebAppClassPathXmlApplicationContext
import jetbrains.youtrack.spring.runtime.WebAppClassPathXmlApplicationContextCreator
import org.springframework.web.context.request.RequestContextHolder
import org.springframework.web.context.request.ServletRequestAttributes

object BaseApplication {
    @Volatile
    private var servletContext: ServletContext? = null

    @JvmStatic
    fun getServletContext() = servletContext

    @JvmStatic
    fun setServletContext(context: ServletContext) {
        servletContext = context
    }

    @JvmStatic
    fun getRequest(): HttpServletRequest? = (RequestContextHolder.getRequestAttributes() as? ServletRequestAttributes)?.request
}

class WebLocalClasspathXmlServiceLocator(configLocations: Array<String>,
                                         lazy: Boolean,
                                         creator: WebAppClassPathXmlApplicationContextCreator,
                                         servletContext: ServletContext) {
    val context: WebAppClassPathXmlApplicationContext = creator.create(configLocations)

    init {
        BaseApplication.setServletContext(servletContext)
        context.refresh()
    }
}

// The local beans of the domain that the current servlet context serves.
class LocalContainer(private val domain: String) {
    fun getBean(name: String): Any? = if (domain in WebLocalScope.openDomains) ServiceLocator.getBean(name) else null
}

object WebLocalScope {
    internal val openDomains: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private fun domain() = BaseApplication.getServletContext()?.getInitParameter("domain") ?: "server"

    @JvmStatic
    fun getContainer() = LocalContainer(domain())

    internal fun open() {
        openDomains += domain()
    }

    internal fun close() {
        openDomains -= domain()
    }
}
