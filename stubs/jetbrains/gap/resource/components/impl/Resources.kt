// Stand-in for the host application's REST framework root resources (jetbrains.gap.resource.components.impl).
package jetbrains.gap.resource.components.impl

import javax.ws.rs.GET
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.components.EditComponent

interface SingletonRootEntityResource<T : Entity> : Resource<T>, EditComponent<T> {
    @GET
    fun doGet(): T?

    override fun post(entity: T): T = doGet()!!.also { it.updateFrom(entity) }
}

interface DelegateBasedSubResourceGetter<T : Entity>
