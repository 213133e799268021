/*
 * Maps one cursor row to T by reading columns 0 to 3 in order. Column 2 is decoded into a Date
 * through historyAdapter only when it is non-null; the other columns must not be null.
 */
package data

import app.cash.sqldelight.db.SqlCursor

import java.util.Date

class HistoryQueriesGetHistoryByMangaId1<out T : Any>(
    private val mapper: (
        _id: Long,
        chapter_id: Long,
        last_read: Date?,
        time_read: Long,
    ) -> T,
    private val queries: HistoryQueries,
) : Function1<SqlCursor, T> {
    override fun invoke(cursor: SqlCursor): T =
        mapper(
            cursor.getLong(0)!!,
            cursor.getLong(1)!!,
            cursor.getLong(2)?.let { queries.historyAdapter.last_readAdapter.decode(it) },
            cursor.getLong(3)!!,
        )
}
