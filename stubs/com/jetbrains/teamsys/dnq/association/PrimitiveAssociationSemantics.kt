// Stand-in for the embedded entity database's property access (com.jetbrains.teamsys.dnq.association).
package com.jetbrains.teamsys.dnq.association

import jetbrains.exodus.entitystore.Entity

object PrimitiveAssociationSemantics {
    @JvmStatic
    fun <T> get(entity: Entity, propertyName: String, propertyType: Class<T>, nullValue: T?): T? =
            propertyType.cast(entity.getProperty(propertyName)) ?: nullValue
}
