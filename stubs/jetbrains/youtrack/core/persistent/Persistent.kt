// Stand-in for the host application's access to the entity store (jetbrains.youtrack.core.persistent).
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

fun getPersistentEntityStore(): PersistentEntityStoreImpl = DnqUtils.getTransientStore().persistentStore

val persistentEntityStore: PersistentEntityStoreImpl
    @JvmName("persistentEntityStore") get() = getPersistentEntityStore()
