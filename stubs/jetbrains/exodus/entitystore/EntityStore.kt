// Stand-in for the embedded entity database's store (jetbrains.exodus.entitystore), kept in memory.
package jetbrains.exodus.entitystore

import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.ReadonlyTransactionException

interface Entity {
    val id: EntityId
    val type: String
    fun getProperty(name: String): Comparable<*>?
    fun setProperty(name: String, value: Comparable<*>?)
    fun getLink(name: String): Entity?
    fun setLink(name: String, target: Entity?)
    fun getLinks(name: String): List<Entity>
    fun addLink(name: String, target: Entity)
    fun delete()
}

data class EntityId(val typeId: Int, val localId: Long) {
    override fun toString() = "$typeId-$localId"
}

class EntityRemovedInDatabaseException(type: String, id: EntityId) : RuntimeException("$type $id was removed")

class PersistentStoreTransaction

class PersistentEntityStoreImpl {
    val environment = Environment()
    private val entityTypeIds = Names()
    private val propertyIds = Names()
    private val linkIds = Names()
    private val current = ThreadLocal<PersistentStoreTransaction>()

    /**
     * With no current transaction this stub returns a new one, while Xodus throws
     * IllegalStateException.
     */
    val andCheckCurrentTransaction: PersistentStoreTransaction
        get() = current.get() ?: PersistentStoreTransaction()

    fun <T> computeInTransaction(compute: (PersistentStoreTransaction) -> T): T {
        if (environment.environmentConfig.envIsReadonly) throw ReadonlyTransactionException()
        val txn = PersistentStoreTransaction()
        current.set(txn)
        try {
            return compute(txn)
        } finally {
            current.remove()
        }
    }

    fun getEntityTypeId(txn: PersistentStoreTransaction, entityType: String, allowCreate: Boolean) = entityTypeIds.id(entityType, allowCreate)

    fun getEntityType(txn: PersistentStoreTransaction, entityTypeId: Int) = entityTypeIds.name(entityTypeId)

    fun getPropertyId(txn: PersistentStoreTransaction, propertyName: String, allowCreate: Boolean) = propertyIds.id(propertyName, allowCreate)

    fun getLinkId(txn: PersistentStoreTransaction, linkName: String, allowCreate: Boolean) = linkIds.id(linkName, allowCreate)

    // Numbers names in the order they are first registered; -1 for an unknown name that may not be created.
    private class Names {
        private val names = mutableListOf<String>()

        @Synchronized
        fun id(name: String, allowCreate: Boolean): Int {
            val id = names.indexOf(name)
            if (id >= 0 || !allowCreate) return id
            names += name
            return names.size - 1
        }

        @Synchronized
        fun name(id: Int) = names.getOrNull(id) ?: throw IllegalArgumentException("No name for id $id")
    }
}
