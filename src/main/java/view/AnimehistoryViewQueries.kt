/*
 * Reads and writes episode history through the shared driver. upsert writes with write so
 * listeners on animehistory are notified. Both reads go through query, which builds a BoundQuery
 * over an animehistory-episodes join whose listeners are keyed on both tables.
 */
package view

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import dalsatra.Animehistory
import dalsatra.`AnimehistoryQueries$getHistoryByAnimeId$1`
import dalsatra.`AnimehistoryQueries$getHistoryByEpisodeUrl$2`
import dalsatra.`AnimehistoryQueries$upsert$1`
import data.BoundQuery
import data.History
import data.write
import java.util.Date

/**
 * Episode watch history. last_seen goes through the same Date adapter as a chapter's last_read.
 */
@Suppress("UNCHECKED_CAST")
class AnimehistoryViewQueries(
    driver: SqlDriver,
    val animehistoryAdapter: History.Adapter,
) : TransacterImpl(driver) {
    /**
     * The SQL has four placeholders: episode_id and last_seen for the insert, then last_seen and
     * episode_id for the update. A second upsert for the same episode hits the UNIQUE episode_id,
     * so the row and its _id stay and last_seen is replaced.
     */
    fun upsert(episodeId: Long, seenAt: Date?) {
        driver.write(
            "animehistory",
            """
            |INSERT INTO animehistory(episode_id, last_seen) VALUES (?, ?)
            |ON CONFLICT(episode_id) DO UPDATE SET last_seen = ? WHERE episode_id = ?
            """.trimMargin(),
            4,
            `AnimehistoryQueries$upsert$1`(seenAt, episodeId, this) as (SqlPreparedStatement) -> Unit,
        )
    }

    fun <T : Any> getHistoryByAnimeId(animeId: Long, mapper: (Long, Long, Date?) -> T): Query<T> =
        query("E.anime_id", { bindLong(0, animeId) }, mapper as Function3<Any?, Any?, Any?, Any?>, 0)

    fun getHistoryByEpisodeUrl(episodeUrl: String): Query<Animehistory> =
        query("E.url", { bindString(0, episodeUrl) }, `AnimehistoryQueries$getHistoryByEpisodeUrl$2`.INSTANCE, 1)

    /**
     * column is spliced into the SQL and is one of the two literals above; the value itself is
     * bound at index 0 by binder.
     */
    private fun <T : Any> query(
        column: String,
        binder: SqlPreparedStatement.() -> Unit,
        mapper: Function3<Any?, Any?, Any?, Any?>,
        classId: Int,
    ) = BoundQuery(
        driver,
        arrayOf("animehistory", "episodes"),
        "SELECT AH.* FROM animehistory AH JOIN episodes E ON AH.episode_id = E._id WHERE $column = ?",
        binder,
        `AnimehistoryQueries$getHistoryByAnimeId$1`(mapper, this, classId) as (SqlCursor) -> T,
    )
}
