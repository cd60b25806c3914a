/*
 * Keeps the most recent API audit records in a bounded list guarded by a read-write lock, where
 * writers append and trim and readers take snapshots.
 */
package jetbrains.youtrack.gaprest

import java.util.LinkedList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

import jetbrains.youtrack.core.annotations.LocalScoped

import org.springframework.stereotype.Component

@LocalScoped
@Component
class RestApiAuditor {
  companion object {
    const val RECORD_LIMIT = 25
  }
  private val lock = ReentrantReadWriteLock()
  private val records: MutableList<ApiAuditRecord> = LinkedList()

  fun add(record: ApiAuditRecord) {
    lock.write {
      records += record
      // Records arrive one at a time, so removing just the oldest one keeps the size at
      // RECORD_LIMIT; the 26th add drops the first record.
      if (records.size > RECORD_LIMIT) {
        records.removeFirst()
      }
    }
  }

  fun getAll(): List<ApiAuditRecord> {
    lock.read {
      // Copies while holding the read lock, so callers get a snapshot that later adds cannot
      // change under them.
      return records.toList()
    }
  }
}
