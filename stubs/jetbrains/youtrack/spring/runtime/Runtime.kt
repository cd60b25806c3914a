// Stand-in for the host application's Spring runtime (jetbrains.youtrack.spring.runtime).
package jetbrains.youtrack.spring.runtime

import jetbrains.youtrack.spring.controller.WebLocalClasspathXmlServiceLocator
import jetbrains.youtrack.spring.controller.WebLocalScope
import org.springframework.context.support.ClassPathXmlApplicationContext
import org.springframework.core.io.ResourceLoader

object ServiceLocator {
    @Volatile
    private var locator: WebLocalClasspathXmlServiceLocator? = null

    @JvmStatic
    fun init(locator: WebLocalClasspathXmlServiceLocator) {
        this.locator = locator
    }

    @JvmStatic
    fun isInited() = locator != null

    @JvmStatic
    fun getBean(name: String): Any? = locator!!.context.getBean(name)

    @JvmStatic
    fun fireLocalAfterInit() = WebLocalScope.open()

    @JvmStatic
    fun closeLocal() = WebLocalScope.close()
}

open class PathMatchingResourcePatternResolver(loader: ResourceLoader) :
        org.springframework.core.io.support.PathMatchingResourcePatternResolver(loader)

open class WebAppClassPathXmlApplicationContext(locations: Array<String>, allowBeanDuplication: Boolean) :
        ClassPathXmlApplicationContext(locations, false, null) {
    init {
        setAllowBeanDefinitionOverriding(allowBeanDuplication)
    }
}

interface WebAppClassPathXmlApplicationContextCreator {
    fun create(configLocations: Array<String>): WebAppClassPathXmlApplicationContext
}
