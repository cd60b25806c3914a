/*
 * Prepares the application for a servlet context in two stages under layered locks. A per-domain
 * lock serializes callers for the same domain, and callers return at once if the context already
 * carries the finished marker. Inside it, a global lock lets only the first caller configure
 * Log4j, scan entity classes and build the Spring ServiceLocator. A fair semaphore then caps how
 * many domains build their web-local scope at once. That stage builds entity metadata, fires local
 * after-init callbacks and registers store ids. Failures are logged, recorded once on the context
 * and rethrown.
 */
package jetbrains.youtrack.gaprest

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import javax.servlet.ServletContext
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.resource.pojo.EntityTypeResolver
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.isYoutrackHosted
import jetbrains.youtrack.core.persistent.getPersistentEntityStore
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.spring.controller.WebLocalClasspathXmlServiceLocator
import jetbrains.youtrack.spring.controller.WebLocalScope
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.spring.runtime.WebAppClassPathXmlApplicationContext
import jetbrains.youtrack.spring.runtime.WebAppClassPathXmlApplicationContextCreator
import kotlin.concurrent.withLock
import kotlinx.dnq.XdModel
import kotlinx.dnq.XdModelPlugins
import kotlinx.dnq.util.initMetaData
import mu.KLogging
import org.apache.logging.log4j.core.config.ConfigurationSource
import org.apache.logging.log4j.core.config.Configurator

object SpringInitializer : KLogging() {
    const val ALLOW_BEAN_DUPLICATION = "jetbrains.youtrack.spring.allow_bean_duplication"
    const val SPRING_CONFIG_LOCATION = "jetbrains.youtrack.spring.config"
    const val FAILED_INIT_ATTRIBUTE_NAME = "unavailableException"

    /**
     * Returns the one location from the system property when it is set; otherwise a classpath
     * wildcard pattern that matches every youtrack-spring-config.xml.
     */
    internal fun getConfigLocation(): Array<String> {
        val property = System.getProperty(SPRING_CONFIG_LOCATION)
        return if (property != null) arrayOf(property)
        else arrayOf("classpath*:**/youtrack-spring-config.xml")
    }

    // limits the number of local scopes being initialized at the same time
    val semaphore = let {
        // Copies the jetbrains.youtrack.hosted flag into this property as "true" or "false" before
        // the semaphore exists; an unset flag gives "false".
        System.setProperty("jetbrains.mps.webr.doNotCloseGlobalScopeOnLastLocalScopeClose", java.lang.Boolean.getBoolean("jetbrains.youtrack.hosted").toString())
        // Fair, so waiting domains get permits in arrival order; the count defaults to 10 when the
        // property is absent or not an integer.
        Semaphore(Integer.getInteger("jetbrains.youtrack.initLocalScopesThreads", 10), true)
    }
    /**
     * Guards the global ServiceLocator setup, which every domain shares.
     */
    private val globalScopeLock = ReentrantLock()
    /**
     * Locks are created on first use per key, and nothing here removes them.
     */
    private val localScopeLocks = ConcurrentHashMap<String, Lock>()

    /**
     * The default argument throws NullPointerException when BaseApplication has no servlet
     * context.
     */
    fun ensureInited(servletContext: ServletContext = BaseApplication.getServletContext()!!) {
        val domain = servletContext.getInitParameter("domain")
        // Every context without a domain init parameter shares the key "server" and so one lock,
        // while log messages still print the domain as null.
        val key = domain ?: "server"
        // allow HTTP threads for other domains to init at the same time
        val lock = localScopeLocks.getOrPut(key) {
            ReentrantLock()
        }
        lock.withLock {
            // Once the marker is on this context, a caller that waited on the lock does no work.
            if (servletContext.getAttribute(InitApplicationAction.INIT_FINISHED_MARKER) != null) {
                return
            }
            // the global scope is initialized only once, shared by all domains
            globalScopeLock.withLock {
                // Checked under the global lock, so concurrent first calls from different domains
                // cannot both run the setup below.
                if (!ServiceLocator.isInited()) {
                    configureLog4J()
                    configureXdModel()
                    configureGapEntities()

                    // With the duplication flag, the context is created with true as its second
                    // argument; otherwise it gets false and a sorting resource resolver. Both
                    // creators ignore the configLocations passed in and call getConfigLocation()
                    // again.
                    if (java.lang.Boolean.getBoolean(ALLOW_BEAN_DUPLICATION)) {
                        ServiceLocator.init(WebLocalClasspathXmlServiceLocator(
                                getConfigLocation(),
                                false,
                                object : WebAppClassPathXmlApplicationContextCreator {
                                    override fun create(configLocations: Array<String>): WebAppClassPathXmlApplicationContext {
                                        return WebAppClassPathXmlApplicationContext(getConfigLocation(), true)
                                    }
                                },
                                servletContext)
                        )
                    } else {
                        ServiceLocator.init(WebLocalClasspathXmlServiceLocator(
                                getConfigLocation(),
                                false,
                                object : WebAppClassPathXmlApplicationContextCreator {
                                    override fun create(configLocations: Array<String>): WebAppClassPathXmlApplicationContext {
                                        return object : WebAppClassPathXmlApplicationContext(getConfigLocation(), false) {
                                            /**
                                             * Supplies
                                             * SortingXMLPathMatchingResourcePatternResolver, bound
                                             * to this context, to resolve the config location
                                             * pattern.
                                             */
                                            override fun getResourcePatternResolver(): SortingXMLPathMatchingResourcePatternResolver {
                                                return SortingXMLPathMatchingResourcePatternResolver(this)
                                            }
                                        }
                                    }
                                },
                                servletContext)
                        )
                    }

                    // The plugins bean lives in the Spring context just built, so this must follow
                    // ServiceLocator.init.
                    XdModel.withPlugins(ServiceLocator.getBean("xdModelPlugins") as XdModelPlugins)
                }
            }
            // Skipped entirely if the global setup left ServiceLocator uninitialized.
            if (ServiceLocator.isInited()) {
                hostedLog { "Initialization permit requested by $domain. ${semaphore.availablePermits()} permits available." }
                // Blocks until a permit is free; the finally block below releases it on success or
                // failure.
                semaphore.acquire()
                hostedLog { "Initialization permit acquired by $domain. ${semaphore.availablePermits()} permits available." }
                // failing initialization should be explicit
                try {
                    BaseApplication.setServletContext(servletContext)
                    val webLocalScope = WebLocalScope.getContainer()
                    // Local setup runs only while the web-local scope has no queryEngine bean.
                    if (webLocalScope.getBean("queryEngine") == null) {
                        val queryEngine = ServiceLocator.getBean("queryEngine") as QueryEngine

                        // Builds metadata for the scanned entity hierarchy against the transient
                        // store, before the after-init callbacks fire.
                        initMetaData(XdModel.hierarchy, DnqUtils.getTransientStore() as TransientEntityStoreImpl)

                        ServiceLocator.fireLocalAfterInit()

                        // In one transaction, asks for the id of every entity type, simple
                        // property and link property with the create flag set, plus the
                        // __EVENT_SEQUENCE_TYPE link. For example, one type with two simple
                        // properties and one link yields one type id, two property ids and two
                        // link ids.
                        getPersistentEntityStore().computeInTransaction { txn ->
                            val transaction = txn as PersistentStoreTransaction
                            XdModel.hierarchy.keys.forEach { entityType ->
                                getPersistentEntityStore().getEntityTypeId(transaction, entityType, true)
                            }

                            for (metaData in XdModel.hierarchy.values) {
                                metaData.simpleProperties.values.forEach { prop ->
                                    getPersistentEntityStore().getPropertyId(transaction, prop.dbPropertyName, true)
                                }

                                metaData.linkProperties.values.forEach { prop ->
                                    getPersistentEntityStore().getLinkId(transaction, prop.dbPropertyName, true)
                                }
                            }

                            getPersistentEntityStore().getLinkId(transaction, "__EVENT_SEQUENCE_TYPE", true)
                        }
                    }
                } catch (e : Throwable) {
                    logger.error(e) { "Failed to init YouTrack local scope for $domain" }
                    // Only the first failure is stored on the context; later ones are logged and
                    // rethrown without replacing it.
                    if (servletContext.getAttribute(FAILED_INIT_ATTRIBUTE_NAME) == null) {
                        servletContext.setAttribute(FAILED_INIT_ATTRIBUTE_NAME, e)
                    }
                    throw e
                } finally {
                    semaphore.release()
                    hostedLog { "Initialization permit released by $domain. ${semaphore.availablePermits()} permits available." }
                }
            }
        }
    }

    /**
     * Takes a lambda so the message, including its availablePermits() call, is built only when
     * hosted.
     */
    private fun hostedLog(msg: () -> String) {
        if (isYoutrackHosted()) {
            logger.info(msg)
        }
    }

    private fun configureXdModel() {
        logger.debug("Composing list of URL to scan for XdEntities")

        val packages = arrayOf(
                "kotlinx.dnq",
                "jetbrains.youtrack",
                "jetbrains.charisma")

        logger.debug("Starting scanning ${packages.joinToString()} URLs for XdEntities")

        // XdModel and XodusDatabase scan the same three packages, found through the
        // URLClassLoader.urls strategy.
        XdModel.scanClasspath("URLClassLoader.urls") { forPackages(*packages) }
        XodusDatabase.scanClasspath("URLClassLoader.urls") { forPackages(*packages) }

        logger.debug("Scanning for XdEntities complete. XdModel hierarchy size: ${XdModel.hierarchy.size} ")
    }

    private fun configureGapEntities() {
        logger.debug("Composing list of URL to scan for gap Entities")

        val packages = arrayOf(
                "jetbrains.youtrack",
                "jetbrains.charisma",
                "jetbrains.gap")

        logger.debug("Starting scanning ${packages.size} packages for gap Entities")

        // Scans jetbrains.gap instead of kotlinx.dnq, unlike the XdModel scan.
        EntityTypeResolver.scan { forPackages(*packages) }

        logger.debug("Scanning for gap Entities complete.")
    }

    private fun configureLog4J() {
        // Loads log4j2.xml through this object's class loader and passes it to Configurator with a
        // null class loader argument.
        val src = ConfigurationSource(this::class.java.classLoader.getResourceAsStream("log4j2.xml"))
        Configurator.initialize(null, src)
    }
}
