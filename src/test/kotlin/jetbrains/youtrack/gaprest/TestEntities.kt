package jetbrains.youtrack.gaprest

import javax.ws.rs.Path

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.mapping.TypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.XdDatabaseEntity
import jetbrains.youtrack.gaprest.resources.BulkUpdateIgnore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd

class XdLabel(entity: Entity) : XdEntity(entity) {
    companion object : XdEntityType<XdLabel>("Label")
}

class Label : XdDatabaseEntity() {
    override val xdEntity: XdLabel
        get() = entity.toXd()
}

@BulkUpdateIgnore
@Path("labels")
class LabelsResource : XodusRootEntitySequenceResource(TypeMapping(Label::class.java))
