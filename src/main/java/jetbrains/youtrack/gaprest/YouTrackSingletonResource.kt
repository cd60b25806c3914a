/*
 * Serves one root entity as a JSON REST resource. Subclasses supply the raw transient entity
 * through value, and doGet wraps it with XodusDatabase into the DatabaseEntity subtype named by
 * baseType.
 */
package jetbrains.youtrack.gaprest

import javax.ws.rs.Produces

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlin.reflect.KClass

@Produces("application/json")
abstract class YouTrackSingletonResource<Type : DatabaseEntity>(open val baseType: KClass<out Type>) : SingletonRootEntityResource<DatabaseEntity>, DelegateBasedSubResourceGetter<DatabaseEntity> {
    /**
     * Read anew on every doGet call, so subclasses decide which entity it resolves to.
     */
    abstract val value: TransientEntity

    override fun doGet(): DatabaseEntity? {
        return XodusDatabase.wrap(baseType.java, value)
    }
}
