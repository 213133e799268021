/*
 * Turns a cursor row into a result through a three-argument mapper: columns 0 and 1 are read as
 * required longs, and column 2 as an optional long that the history adapter decodes to a Date.
 */
package dalsatra

import app.cash.sqldelight.db.SqlCursor
import java.util.Date
import kotlin.jvm.internal.Lambda
import view.AnimehistoryViewQueries

class `AnimehistoryQueries$getHistoryByAnimeId$1`(
    @JvmField val mapper: Function3<Any?, Any?, Any?, Any?>,
    @JvmField val queries: AnimehistoryViewQueries,
    @JvmField val classId: Int,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    // Both variants map the row in the same way
    fun invoke(cursor: SqlCursor): Any? {
        // The !! makes a NULL id or episode id throw instead of reaching the mapper.
        val id = cursor.getLong(0)!!
        val episodeId = cursor.getLong(1)!!
        var date: Date? = null
        val lastSeen = cursor.getLong(2)
        if (lastSeen != null) {
            date = queries.animehistoryAdapter.last_readAdapter.decode(lastSeen)
        }
        return mapper.invoke(id, episodeId, date)
    }

    override fun invoke(p1: Any?): Any? {
        return invoke(p1 as SqlCursor)
    }
}
