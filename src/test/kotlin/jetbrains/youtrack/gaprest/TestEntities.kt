/*
 * The test entity model: XdEntity types named Label, Folder and Color, their API wrappers, and
 * root resources for labels and folders. Until a Folder is bound to a stored entity, its
 * properties live in fields or in the Stored delegate; once bound, they read and write the store.
 * LegacyFolderExtension maps a further stored type to Folder. The Persistent classes serve as
 * mapping keys in LibraryTest.
 */
package jetbrains.youtrack.gaprest

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.rest.GapModelExtension
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.CustomFindableDatabaseEntity
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.gaprest.db.util.XdDatabaseEntity
import jetbrains.youtrack.gaprest.resources.BulkUpdateIgnore
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

class XdLabel(entity: Entity) : XdEntity(entity) {
    companion object : XdEntityType<XdLabel>("Label")
}

class Label : XdDatabaseEntity() {
    /**
     * Converts the bound entity to its typed view, and throws when the wrapper is unbound.
     */
    override val xdEntity: XdLabel
        get() = entity.toXd()
}

/**
 * Marked so that bulk update skips this resource.
 */
@BulkUpdateIgnore
@Path("labels")
class LabelsResource : XodusRootEntitySequenceResource(TypeMapping(Label::class.java))

/**
 * Gives the bound entity or null. entity throws IllegalStateException when unbound, and
 * runCatching turns that into null.
 */
private val DatabaseEntity.stored get() = runCatching { entity }.getOrNull()

// A property kept in the stored entity once there is one, else in the delegate.
class Stored<T : Comparable<*>> : ReadWriteProperty<DatabaseEntity, T?> {
    // Each property declared with this delegate gets its own instance per object, so this holds
    // the value set before binding.
    private var given: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: DatabaseEntity, property: KProperty<*>) =
            thisRef.stored?.let { it.getProperty(property.name) as T? } ?: given

    override fun setValue(thisRef: DatabaseEntity, property: KProperty<*>, value: T?) {
        // Bound, the value is written to the store; unbound, it is kept in given. A value given
        // before binding is not copied into the store later.
        thisRef.stored?.setProperty(property.name, value) ?: run { given = value }
    }
}

class XdFolder(entity: Entity) : XdEntity(entity) {
    companion object : XdEntityType<XdFolder>("Folder") {
        /**
         * Creates the stored entity and sets its name directly on the raw entity.
         */
        fun new(name: String) = new().also { it.entity.setProperty("name", name) }
    }
}

@RestPublic
abstract class Node : XdDatabaseEntity()

/**
 * A folder with a parent link, children, a custom id ("code") and an access rule.
 */
@RestPublic
class Folder : Node(), CustomFindableDatabaseEntity {
    override val xdEntity: XdFolder
        get() = entity.toXd()

    var name: String? by Stored()

    /**
     * Left out of the API listing, and read by canAccess.
     */
    @RestInternal
    var hidden: Boolean? by Stored()

    @get:JsonIgnore
    val path: String
        get() = (parent?.path ?: "") + "/" + name

    var code: String?
        get() = stored?.getProperty("code") as String? ?: givenCode
        set(value) {
            // Unbound, the code is kept in a field and the setter stops. Bound, it is stored and
            // indexed in codes for customFind.
            val stored = stored ?: return run { givenCode = value }
            stored.setProperty("code", value)
            // codes is shared by all Folder objects, so a later folder with the same code replaces
            // the earlier entry.
            codes[value!!] = stored
        }
    private var givenCode: String? = null

    var parent: Folder?
        get() = stored?.getLink("parent")?.let { XodusDatabase.wrap(Folder::class.java, it) } ?: givenParent
        set(value) {
            // Links both directions: the parent link on this entity and the children link on the
            // parent. With a null value, only the parent link is set.
            stored?.let {
                it.setLink("parent", value?.entity)
                value?.entity?.addLink("children", it)
            } ?: run { givenParent = value }
        }
    private var givenParent: Folder? = null

    val children: MutableCollection<Folder>
        get() = stored?.getLinks("children")?.map { XodusDatabase.wrap(Folder::class.java, it) }?.toMutableList() ?: givenChildren
    private val givenChildren = mutableListOf<Folder>()

    /**
     * Only an explicit true denies access; null counts as visible.
     */
    override fun canAccess() = hidden != true

    override fun providesCustomId() = provides(Folder::code)

    /**
     * Looks the folder up by its code in codes, giving null when the code is not indexed.
     */
    override fun customFind() = codes[code]?.let { XodusDatabase.wrap(Folder::class.java, it) }

    companion object {
        private val codes = mutableMapOf<String, TransientEntity>()
    }
}

@RestPublic
@Path("folders")
class FoldersResource : XodusRootEntitySequenceResource(TypeMapping(Folder::class.java)) {
    @RestPublic
    @GET
    @Path("/{id}")
    fun folder(@PathParam("id") id: String) = getElementById(id)
}

class XdColor(entity: Entity) : XdEntity(entity) {
    companion object : XdEntityType<XdColor>("Color")
}

class Color : EnumXdEntity() {
    /**
     * Its id comes from the name property, as LibraryTest checks with RED.
     */
    override val enumConstantName = "name"
    /**
     * Overridden so the type is known without a bound entity, which the classpath scan and
     * constructor need.
     */
    override val entityType = "Color"
}

/**
 * As a Spring component, registers the LegacyFolder stored type under Folder, which LibraryTest
 * then wraps.
 */
@Component
class LegacyFolderExtension : GapModelExtension("LegacyFolder", Folder::class.java)

/**
 * Empty classes used only as mapping keys for RestResourcesContainer.interpretMapping.
 */
class PersistentNote : BasePersistentClassImpl()

class PersistentFolder : BasePersistentClassImpl()
