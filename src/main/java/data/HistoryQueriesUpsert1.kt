/*
 * Binds the six upsert parameters in placeholder order. lastRead is encoded once through
 * historyAdapter and reused for both last_read slots, and a null lastRead binds null to both.
 */
package data

import app.cash.sqldelight.db.SqlPreparedStatement

import java.util.Date

class HistoryQueriesUpsert1(
    private val lastRead: Date?,
    private val chapterId: Long,
    private val timeRead: Long,
    private val queries: HistoryQueries,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(statement: SqlPreparedStatement) {
        val last_readEncoded = lastRead?.let { queries.historyAdapter.last_readAdapter.encode(it) }
        // Indexes 0 and 5 both take chapterId: one for the inserted row, one for the update's
        // WHERE clause.
        statement.bindLong(0, chapterId)
        statement.bindLong(1, last_readEncoded)
        statement.bindLong(2, timeRead)
        statement.bindLong(3, last_readEncoded)
        statement.bindLong(4, timeRead)
        statement.bindLong(5, chapterId)
    }
}
