/*
 * Adapts entities modelled with Xodus-DNQ XdEntity to the DatabaseEntity base. Subclasses supply
 * xdEntity, and the declared type of that property is read by reflection to find the matching
 * XdEntityType. constructor creates new entities through that type's new factories, or uses the
 * base constructor when no concrete type is found.
 */
package jetbrains.youtrack.gaprest.db.util

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.util.getEntityType
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.memberFunctions

abstract class XdDatabaseEntity : DatabaseEntity() {
    override val entityType: String
        get() = xdEntityType?.entityType ?: ""

    /**
     * Jackson skips this getter when serializing.
     */
    @get:JsonIgnore
    abstract val xdEntity: XdEntity

    // Resolved from the declared type of the subclass's xdEntity property
    private val xdEntityType: XdEntityType<*>?
        get() {
            // Only properties declared directly on the runtime class are searched, so one
            // inherited from an intermediate class yields null.
            val xdEntityProp = this::class.declaredMemberProperties.firstOrNull { prop -> prop.name == "xdEntity" }
            val xdClass = xdEntityProp?.returnType?.classifier
            return if (xdClass is KClass<*>)
                // Plain XdEntity names no specific entity type, so null sends constructor to the
                // base path.
                if (xdClass != XdEntity::class)
                    xdClass.getEntityType()
                else
                    null
            else
                null
        }


    override fun constructor(vararg args: Any): TransientEntity {
        val xdEntityType = xdEntityType

        if (xdEntityType != null) {
            return if (args.isEmpty())
                xdEntityType.new().entity as TransientEntity
            else
                try {
                    // Picks the first new overload by name and by the count of its own parameters (the
                    // companion receiver aside); argument types are not checked.
                    val factoryFunction = xdEntityType::class.memberFunctions.firstOrNull { it.name == "new" && it.parameters.size == args.size + 1 }
                    if (factoryFunction != null) {
                        // Called on the companion with the arguments spread
                        val xdEntity = factoryFunction.call(xdEntityType, *args)
                        return (xdEntity as XdEntity).entity as TransientEntity
                    }
                    throw IllegalArgumentException("Class should have new() static method with ${args.size} parameters")
                } catch (e: InvocationTargetException) {
                    // Rethrows the exception raised inside new rather than the reflection wrapper.
                    throw e.targetException
                }


        } else return super.constructor(*args)
    }


}
