/*
 * Runs reads and writes on history through the SqlDriver. upsert binds its values through
 * HistoryQueriesUpsert1. Both reads go through one private helper that joins history to chapters,
 * filters on one chapters column and maps each row through HistoryQueriesGetHistoryByMangaId1,
 * which decodes last_read with historyAdapter.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import java.util.Date

class HistoryQueries(
    driver: SqlDriver,
    val historyAdapter: History.Adapter,
) : TransacterImpl(driver) {
    /** Inserts the chapter's history, or updates the one it has. */
    fun upsert(chapterId: Long, lastRead: Date?, timeRead: Long) {
        // Six placeholders: chapter_id, last_read and time_read for the insert, then last_read,
        // time_read and chapter_id for the update, so a second upsert for the same chapter
        // overwrites the first.
        driver.write(
            "history",
            """
            |INSERT INTO history(chapter_id, last_read, time_read) VALUES (?, ?, ?)
            |ON CONFLICT(chapter_id) DO UPDATE SET last_read = ?, time_read = ? WHERE chapter_id = ?
            """.trimMargin(),
            6,
            HistoryQueriesUpsert1(lastRead, chapterId, timeRead, this),
        )
    }

    fun <T : Any> getHistoryByMangaId(mangaId: Long, mapper: (Long, Long, Date?, Long) -> T): Query<T> =
        query("C.manga_id", { bindLong(0, mangaId) }, mapper)

    fun getHistoryByChapterUrl(chapterUrl: String): Query<History> =
        query("C.url", { bindString(0, chapterUrl) }, HistoryQueriesGetHistoryByChapterUrl2)

    /**
     * The column name goes into the SQL text itself, while binder binds the value to the single
     * placeholder.
     */
    private fun <T : Any> query(
        column: String,
        binder: SqlPreparedStatement.() -> Unit,
        mapper: (Long, Long, Date?, Long) -> T,
    ) = BoundQuery(
        driver,
        arrayOf("history", "chapters"),
        "SELECT H.* FROM history H JOIN chapters C ON H.chapter_id = C._id WHERE $column = ?",
        binder,
        HistoryQueriesGetHistoryByMangaId1(mapper, this),
    )
}
