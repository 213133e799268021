/*
 * Runs one of two single-argument lookups on the anime_sync table, chosen by classId, and hands
 * each row to the mapper. Listeners are attached to the anime_sync table name, so a change the
 * driver reports for that table re-notifies this query whichever variant it runs.
 */
package dalsatra

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import data.SourcesQueries
import data.TracksCursorMapper

class `Anime_syncQueries$GetTrackByAnimeIdQuery`<out T : Any>(
    @JvmField val queries: SourcesQueries,
    @JvmField val id: Long,
    mapper: TracksCursorMapper<T>,
    // 0 selects by _id, any other value selects by anime_id
    @JvmField val classId: Int,
) : Query<T>(mapper) {

    /**
     * Each branch passes its own integer identifier and a parameter count of 1, matching the
     * single placeholder that bindLong fills with id at index 0.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> = when (classId) {
        0 -> queries.driver.executeQuery(
            -1582349537,
            """
                |SELECT *
                |FROM anime_sync
                |WHERE _id = ?
            """.trimMargin(),
            mapper,
            1,
        ) { bindLong(0, id) }

        else -> queries.driver.executeQuery(
            -256820450,
            """
                |SELECT *
                |FROM anime_sync
                |WHERE anime_id = ?
            """.trimMargin(),
            mapper,
            1,
        ) { bindLong(0, id) }
    }

    override fun addListener(listener: Query.Listener) {
        queries.driver.addListener(
            "anime_sync",
            listener = listener,
        )
    }

    override fun removeListener(listener: Query.Listener) {
        // Must use the same table name as addListener, or the listener stays registered.
        queries.driver.removeListener(
            "anime_sync",
            listener = listener,
        )
    }

    override fun toString(): String = when (classId) {
        0 -> "anime_sync.sq:getTrackByAnimeId"
        else -> "anime_sync.sq:getTracksByAnimeId"
    }
}
