// Stand-in for the embedded entity database's query engine (jetbrains.exodus.query).
package jetbrains.exodus.query

class QueryEngine

// Cancels a session's queries that run longer than the timeout.
class QueryCancellingPolicy(val timeoutMillis: Long)
