/*
 * Abstract MpsDatabaseEntity subclass that adds no state of its own.
 */
package jetbrains.youtrack.gaprest.util

import jetbrains.youtrack.gaprest.db.MpsDatabaseEntity

abstract class SingletonDatabaseEntity : MpsDatabaseEntity() {
    /**
     * Returns the parent's id unchanged.
     */
    override fun getId(): String = super.getId()
}
