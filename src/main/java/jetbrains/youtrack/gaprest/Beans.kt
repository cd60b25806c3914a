/*
 * Resolves the transient entity store bean from the service locator on every read, with no
 * caching; a bean of another type makes the cast throw.
 */
package jetbrains.youtrack.gaprest

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl

import jetbrains.youtrack.spring.runtime.ServiceLocator

val transientEntityStore: TransientEntityStoreImpl get() = ServiceLocator.getBean("transientEntityStore") as TransientEntityStoreImpl
