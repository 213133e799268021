/*
 * Robolectric tests of the data layer against an in-memory Database; JUnit builds a new test
 * instance, and so a new empty database, for each test. Rows are set up either through the query
 * classes or through raw positional inserts. They are read back with a mapper that returns all 13
 * track columns as a list, so whole rows can be compared.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val database = Database(RuntimeEnvironment.getApplication())
    private val sources = database.sourcesQueries
    private val row = TracksCursorMapper { id, owner, sync, remote, library, title, last, total, status, score, url, start, finish ->
        listOf(id, owner, sync, remote, library, title, last, total, status, score, url, start, finish)
    }

    /**
     * Builds one ? per value, e.g. three values give "?, ?, ?", and binds from index 0: strings as
     * text, any other value as a Long, so every value must be a non-null String or Number.
     */
    private fun insertRow(table: String, vararg values: Any) {
        val marks = values.joinToString { "?" }
        database.driver.execute(null, "INSERT INTO $table VALUES ($marks)", values.size) {
            values.forEachIndexed { i, v -> if (v is String) bindString(i, v) else bindLong(i, (v as Number).toLong()) }
        }
    }

    /**
     * Names 14 columns and fills the last ten with 0; scanlator is left out and so stays null.
     */
    private fun insertChapter(id: Long, mangaId: Long, url: String) =
        insertRow("chapters(_id, manga_id, url, name, read, bookmark, last_page_read, chapter_number, " +
            "source_order, date_fetch, date_upload, last_modified_at, version, is_syncing)", id, mangaId, url, "ch", *Array(10) { 0 })

    @Test
    fun mangaTrackWritesAndLookups() {
        var changes = 0
        val byManga = sources.getTracksByMangaId(1, row)
        byManga.addListener { changes++ }
        // The three inserts get _id 1, 2 and 3; each notifies manga_sync, so the listener counts
        // 3, including the insert for manga 2.
        sources.insert(1, 2, 3, null, "A", 4.5, 10, 1, 8.0, "u", 100, 200)
        sources.insert(1, 5, 6, 7, "B", 1.0, 2, 3, 4.0, "v", 5, 6)
        sources.insert(2, 2, 9, 9, "C", 0.0, 0, 0, 0.0, "w", 0, 0)
        assertEquals(3, changes)
        assertEquals(
            listOf(listOf<Any?>(1L, 1L, 2L, 3L, null, "A", 4.5, 10L, 1L, 8.0, "u", 100L, 200L), listOf<Any?>(2L, 1L, 5L, 6L, 7L, "B", 1.0, 2L, 3L, 4.0, "v", 5L, 6L)),
            byManga.executeAsList(),
        )

        // Null values keep the stored columns.
        sources.update(null, null, null, 11, "A2", null, null, null, 9.5, null, null, null, id = 1)
        // Row 1 gets library_id 11, title A2 and score 9.5, and every other column keeps its
        // value.
        assertEquals(listOf<Any?>(1L, 1L, 2L, 3L, 11L, "A2", 4.5, 10L, 1L, 9.5, "u", 100L, 200L), sources.getTrackById(1, row).executeAsOne())

        // Deletes row 1 (manga 1, tracker 2); the update and the delete each notify once more, so
        // the count reaches 5.
        sources.delete(1, 2)
        assertEquals(listOf(2L), byManga.executeAsList().map { it[0] })
        assertEquals(null, sources.getTrackById(1, row).executeAsOneOrNull())
        assertEquals(5, changes)
    }

    @Test
    fun animeTrackLookupByIdAndByAnime() {
        insertRow("anime_sync", 1, 7, 2, 3, 4, "X", 1, 12, 1, 7, "x", 0, 0)
        insertRow("anime_sync", 2, 7, 5, 3, 4, "Y", 2, 12, 1, 7, "y", 0, 0)
        insertRow("anime_sync", 3, 8, 2, 3, 4, "Z", 3, 12, 1, 7, "z", 0, 0)
        // byId looks up the row with _id 2, not anime 2, while getTracksByAnimeId(7) returns rows
        // 1 and 2 and leaves out row 3, which belongs to anime 8.
        val byId = sources.getTrackByAnimeId(2, row)
        assertEquals("Y", byId.executeAsOne()[5])
        assertEquals(listOf("X", "Y"), sources.getTracksByAnimeId(7, row).executeAsList().map { it[5] })
        assertEquals("anime_sync.sq:getTrackByAnimeId", byId.toString())

        var changes = 0
        val listener = Query.Listener { changes++ }
        byId.addListener(listener)
        // A notice on manga_sync is ignored by this query and one on anime_sync counts; after
        // removal nothing counts, so the total is 1.
        database.driver.notifyListeners("manga_sync")
        database.driver.notifyListeners("anime_sync")
        byId.removeListener(listener)
        database.driver.notifyListeners("anime_sync")
        assertEquals(1, changes)
    }

    @Test
    fun trackMapperAllowsNullOnlyForLibraryId() {
        // Selects 13 bound values as a single row, so the mapper runs on a cursor with a null at
        // the chosen column; columns 5 and 10 (title and remote_url) hold text, and the rest hold
        // 1.
        fun read(nullAt: Int) = database.driver.executeQuery(null, "SELECT " + List(13) { "?" }.joinToString(), { cursor ->
            cursor.next()
            QueryResult.Value(row(cursor))
        }, 13) { for (i in 0 until 13) if (i == nullAt) bindLong(i, null) else if (i in listOf(5, 10)) bindString(i, "t") else bindLong(i, 1) }.value
        // A null library_id maps to null, while a null title makes the mapper throw
        // NullPointerException.
        assertEquals(null, read(4)[4])
        assertThrows(NullPointerException::class.java) { read(5) }
    }

    @Test
    fun chapterHistoryUpsertsAndReads() {
        insertChapter(10, 1, "/c10")
        insertChapter(11, 1, "/c11")
        insertChapter(12, 2, "/c12")
        val history = database.historyQueries
        // upsert takes chapter id, read date and time read, as the History rows asserted below
        // show; chapter 12 belongs to manga 2.
        history.upsert(10, Date(1000), 5)
        history.upsert(11, null, 3)
        history.upsert(12, Date(9), 9)
        // A second upsert of chapter 10 keeps its row and _id 1 but replaces the date and time
        // with 2000 and 7.
        history.upsert(10, Date(2000), 7)
        assertEquals(
            listOf(History(1, 10, Date(2000), 7), History(2, 11, null, 3)),
            history.getHistoryByMangaId(1) { id, chapter, lastRead, time -> History(id, chapter, lastRead, time) }.executeAsList(),
        )
        assertEquals(History(1, 10, Date(2000), 7), history.getHistoryByChapterUrl("/c10").executeAsOne())
    }

    @Test
    fun episodeHistoryUpsertsAndReads() {
        insertRow("episodes", 20, 3, "/e20")
        insertRow("episodes", 21, 3, "/e21")
        insertRow("episodes", 22, 4, "/e22")
        val history = database.animehistoryViewQueries
        history.upsert(20, Date(1000))
        history.upsert(21, null)
        history.upsert(22, Date(5))
        // Episode 20 is upserted again and keeps _id 1 with its date now 3000; episode 21 keeps a
        // null last_seen, and episode 22 of anime 4 stays out of the anime 3 list.
        history.upsert(20, Date(3000))
        assertEquals(
            listOf(dalsatra.Animehistory(1, 20, Date(3000)), dalsatra.Animehistory(2, 21, null)),
            history.getHistoryByAnimeId(3) { id, episode, seen -> dalsatra.Animehistory(id, episode, seen) }.executeAsList(),
        )
        assertEquals(dalsatra.Animehistory(1, 20, Date(3000)), history.getHistoryByEpisodeUrl("/e20").executeAsOne())
    }

    @Test
    fun excludedScanlatorIsStored() {
        sources.insertExcludedScanlator(1, "Group")
        // Reads only the first row, through a single cursor.next(), so the check expects the one
        // insert to have stored that row.
        val rows = database.driver.executeQuery(null, "SELECT manga_id, scanlator FROM excluded_scanlators", { cursor ->
            cursor.next()
            QueryResult.Value(cursor.getLong(0) to cursor.getString(1))
        }, 0).value
        assertEquals(1L to "Group", rows)
    }
}
