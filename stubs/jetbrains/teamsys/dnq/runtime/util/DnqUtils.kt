// Stand-in for the embedded entity database's runtime helpers (jetbrains.teamsys.dnq.runtime.util).
package jetbrains.teamsys.dnq.runtime.util

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import com.jetbrains.teamsys.dnq.database.TransientSession
import jetbrains.youtrack.spring.runtime.ServiceLocator

object DnqUtils {
    @JvmStatic
    fun getTransientStore() = ServiceLocator.getBean("transientEntityStore") as TransientEntityStoreImpl

    @JvmStatic
    fun getCurrentTransientSession() = TransientSession.current()
}
