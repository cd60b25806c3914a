package jetbrains.youtrack.gaprest

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Throws ClassCastException if the "transientEntityStore" bean has another type.
 */
fun getTransientEntityStore(): TransientEntityStoreImpl = ServiceLocator.getBean("transientEntityStore") as TransientEntityStoreImpl
