// Stand-in for the host application's REST framework components (jetbrains.gap.resource.components).
package jetbrains.gap.resource.components

import jetbrains.gap.resource.Entity

interface EditComponent<T : Entity> {
    fun post(entity: T): T
}
