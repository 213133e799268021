/*
 * Binds the arguments of a history upsert: the episode id at indexes 0 and 3 and the encoded seen
 * time at 1 and 2, so one call fills both uses of each value.
 */
package dalsatra

import app.cash.sqldelight.db.SqlPreparedStatement
import java.util.Date
import kotlin.jvm.internal.Lambda
import view.AnimehistoryViewQueries

class `AnimehistoryQueries$upsert$1`(
    @JvmField val seenAt: Date?,
    @JvmField val episodeId: Long,
    @JvmField val queries: AnimehistoryViewQueries,
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val statement = p1 as SqlPreparedStatement
        // A null seenAt skips the adapter and binds NULL in both time slots.
        val lastSeen = seenAt?.let { queries.animehistoryAdapter.last_readAdapter.encode(it) }
        statement.bindLong(
            0,
            episodeId,
        )
        statement.bindLong(
            1,
            lastSeen,
        )
        statement.bindLong(
            2,
            lastSeen,
        )
        statement.bindLong(
            3,
            episodeId,
        )
        return Unit
    }
}
