/*
 * Holds one audited API call as an immutable entity whose id is the timestamp as text, so records
 * with equal timestamps share an id.
 */
package jetbrains.youtrack.gaprest

import jetbrains.gap.resource.Entity

open class ApiAuditRecord(
  val timestamp: Long,
  val user: String,
  val ip: String,
  val path: String,
  val userAgent: String?,
  val result: Int
) : Entity() {

  override val id: String
    get() = timestamp.toString()

  protected open fun isAccessible(): Boolean {
    return true
  }
}
