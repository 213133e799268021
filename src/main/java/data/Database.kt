/*
 * Opens the SQLite database through one AndroidSqliteDriver built with Schema and hands that
 * driver to every query object, so all reads, writes and listeners go through one driver. Schema
 * creates seven tables at version 1 and does nothing on migration. One History.Adapter is built
 * once and shared by both history query classes.
 */
package data

import android.content.Context
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import tachiyomi.data.DateColumnAdapter
import view.AnimehistoryViewQueries

/**
 * The data layer's start: opens the database (in memory when name is null) and creates the queries.
 */
class Database(context: Context, name: String? = null) {
    val driver = AndroidSqliteDriver(Schema, context, name)
    private val historyAdapter = History.Adapter(DateColumnAdapter)
    val sourcesQueries = SourcesQueries(driver)
    val historyQueries = HistoryQueries(driver, historyAdapter)
    val animehistoryViewQueries = AnimehistoryViewQueries(driver, historyAdapter)

    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // Version 1 with a migrate that runs no SQL, so a database at another version keeps its
        // tables unchanged.
        override val version = 1L

        // The sync template is filled once per media type, so both tables have the same 13 columns
        // in the same order; DataLayerTest inserts into anime_sync by position and depends on that
        // order.
        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // anime_sync has anime_id where manga_sync has manga_id; columns in TracksCursorMapper's order.
            val tracks = listOf("manga", "anime").map {
                """
                |CREATE TABLE ${it}_sync(_id INTEGER NOT NULL PRIMARY KEY, ${it}_id INTEGER NOT NULL,
                |sync_id INTEGER NOT NULL, remote_id INTEGER NOT NULL, library_id INTEGER, title TEXT NOT NULL,
                |last_chapter_read REAL NOT NULL, total_chapters INTEGER NOT NULL, status INTEGER NOT NULL,
                |score REAL NOT NULL, remote_url TEXT NOT NULL, start_date INTEGER NOT NULL, finish_date INTEGER NOT NULL)
                """.trimMargin()
            }
            // The UNIQUE constraints on history.chapter_id and animehistory.episode_id give the
            // upserts a conflict target; AnimehistoryViewQueries.upsert names ON
            // CONFLICT(episode_id), which SQLite accepts only with a unique index on that column.
            // excluded_scanlators has no key, so the same pair can be stored twice.
            val others = listOf(
                """
                |CREATE TABLE chapters(_id INTEGER NOT NULL PRIMARY KEY, manga_id INTEGER NOT NULL, url TEXT NOT NULL,
                |name TEXT NOT NULL, scanlator TEXT, read INTEGER NOT NULL, bookmark INTEGER NOT NULL,
                |last_page_read INTEGER NOT NULL, chapter_number REAL NOT NULL, source_order INTEGER NOT NULL,
                |date_fetch INTEGER NOT NULL, date_upload INTEGER NOT NULL, last_modified_at INTEGER NOT NULL,
                |version INTEGER NOT NULL, is_syncing INTEGER NOT NULL)
                """.trimMargin(),
                """
                |CREATE TABLE history(_id INTEGER NOT NULL PRIMARY KEY, chapter_id INTEGER NOT NULL UNIQUE,
                |last_read INTEGER, time_read INTEGER NOT NULL)
                """.trimMargin(),
                "CREATE TABLE episodes(_id INTEGER NOT NULL PRIMARY KEY, anime_id INTEGER NOT NULL, url TEXT NOT NULL)",
                """
                |CREATE TABLE animehistory(_id INTEGER NOT NULL PRIMARY KEY, episode_id INTEGER NOT NULL UNIQUE,
                |last_seen INTEGER)
                """.trimMargin(),
                "CREATE TABLE excluded_scanlators(manga_id INTEGER NOT NULL, scanlator TEXT NOT NULL)",
            )
            (tracks + others).forEach { driver.execute(null, it, 0) }
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ) = QueryResult.Unit
    }
}
