/*
 * Spring component that, after injection, passes each extension's database-type and Kotlin-type
 * pair to the XodusDatabase mapping registry.
 */
package jetbrains.youtrack.gaprest.db.util

import javax.annotation.PostConstruct

import jetbrains.youtrack.api.rest.GapModelExtension
import jetbrains.youtrack.gaprest.db.XodusDatabase

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
open class GapModelExtensionsInstaller {

    /**
     * Injection is optional: when no GapModelExtension beans exist, the empty default list stays
     * and init registers nothing.
     */
    @Autowired(required = false)
    public var gapExtensions: List<GapModelExtension> = listOf()

    // Registers the type mapping of every extension with the database
    @PostConstruct
    fun init() {
        for (gapExtension in gapExtensions) {
            XodusDatabase.registerMapping(gapExtension.xdType, gapExtension.ktType)
        }
    }

}
