// Stand-in for the embedded entity database's session layer (com.jetbrains.teamsys.dnq.database), kept in memory.
package com.jetbrains.teamsys.dnq.database

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.query.QueryCancellingPolicy
import org.springframework.web.context.request.RequestAttributes
import org.springframework.web.context.request.RequestContextHolder

class EntityMetaData(val type: String, val allSubTypes: Set<String>)

class ModelMetaData(private val entities: Map<String, EntityMetaData>) {
    fun getEntityMetaData(type: String) = entities[type]
}

class TransientEntityStoreImpl {
    val persistentStore = PersistentEntityStoreImpl()
    var modelMetaData: ModelMetaData? = null
    private val entities = ConcurrentHashMap<EntityId, TransientEntityImpl>()
    private val lastLocalId = AtomicLong()

    fun newEntity(type: String): TransientEntity {
        TransientSession.current().beforeWrite()
        val typeId = persistentStore.getEntityTypeId(persistentStore.andCheckCurrentTransaction, type, true)
        val entity = TransientEntityImpl(this, EntityId(typeId, lastLocalId.incrementAndGet()), type)
        entities[entity.id] = entity
        return entity
    }

    // The entity with the id "typeId-localId", or null; a removed one raises EntityRemovedInDatabaseException.
    fun getEntity(id: String): TransientEntity? {
        val parts = id.split('-')
        val entityId = EntityId(parts[0].toIntOrNull() ?: return null, parts.getOrNull(1)?.toLongOrNull() ?: return null)
        return entities[entityId]?.also { it.checkNotRemoved() }
    }

    internal fun get(id: EntityId): TransientEntityImpl = entities.getValue(id)
}

class TransientEntityImpl(private val store: TransientEntityStoreImpl, override val id: EntityId, override val type: String) : TransientEntity {
    private val properties = ConcurrentHashMap<String, Comparable<*>>()
    private val links = ConcurrentHashMap<String, MutableList<EntityId>>()
    @Volatile
    private var removed = false

    internal fun checkNotRemoved() {
        if (removed) throw EntityRemovedInDatabaseException(type, id)
    }

    private fun write() {
        checkNotRemoved()
        TransientSession.current().beforeWrite()
    }

    private fun linked(name: String) = links.getOrPut(name) { CopyOnWriteArrayList() }

    override fun getProperty(name: String): Comparable<*>? = properties[name]

    /**
     * Here a null value removes the property; Xodus's Entity.setProperty takes only a non-null
     * value and removes properties through deleteProperty.
     */
    override fun setProperty(name: String, value: Comparable<*>?) {
        write()
        if (value == null) properties.remove(name) else properties[name] = value
    }

    override fun getLink(name: String): Entity? = getLinks(name).firstOrNull()

    override fun setLink(name: String, target: Entity?) {
        write()
        linked(name).clear()
        if (target != null) linked(name) += target.id
    }

    override fun getLinks(name: String): List<Entity> = linked(name).map { store.get(it) }.filter { !it.removed }

    override fun addLink(name: String, target: Entity) {
        write()
        linked(name) += target.id
    }

    override fun delete() {
        write()
        removed = true
    }

    override fun toString() = "$type $id"
}

// One session per HTTP request, kept in its request attributes; outside a request, one per thread.
class TransientSession {
    var upgradeHook: (() -> Unit)? = null
    private var upgraded = false
    private var queryCancellingPolicy: QueryCancellingPolicy? = QueryCancellingPolicy(DEFAULT_QUERY_TIMEOUT)

    fun setQueryCancellingPolicy(policy: QueryCancellingPolicy?) {
        queryCancellingPolicy = policy
    }

    fun getQueryCancellingPolicy() = queryCancellingPolicy

    // Runs the upgrade hook before the first write of the session.
    internal fun beforeWrite() {
        if (!upgraded) {
            upgradeHook?.invoke()
            upgraded = true
        }
    }

    companion object {
        const val DEFAULT_QUERY_TIMEOUT = 60_000L
        private val threadSession = ThreadLocal.withInitial { TransientSession() }

        fun current(): TransientSession {
            val attributes = RequestContextHolder.getRequestAttributes() ?: return threadSession.get()
            return attributes.getAttribute(TransientSession::class.java.name, RequestAttributes.SCOPE_REQUEST) as TransientSession?
                    ?: TransientSession().also { attributes.setAttribute(TransientSession::class.java.name, it, RequestAttributes.SCOPE_REQUEST) }
        }
    }
}

object EntityOperations {
    @JvmStatic
    fun remove(entity: Entity?) {
        entity?.delete()
    }
}

open class BasePersistentClassImpl
