/*
 * Serves the track and excluded-scanlator queries over one shared driver. Reads return query
 * objects built with this instance, and writes go through write, which runs the statement and then
 * notifies listeners of the written table whether or not any row changed. update binds its twelve
 * values into coalesce calls and then the _id, writing mediaId to remote_id and trackingUrl to
 * remote_url; because of coalesce it cannot set library_id back to null.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.SqlDriver
import dalsatra.`Anime_syncQueries$GetTrackByAnimeIdQuery`

/**
 * Queries on manga_sync, anime_sync and excluded_scanlators. The driver is public because the query
 * classes reach it through this class.
 */
class SourcesQueries(val driver: SqlDriver) {
    /**
     * id is matched against the row's _id, as DataLayerTest reads row 1 back by it.
     */
    fun <T : Any> getTrackById(id: Long, mapper: TracksCursorMapper<T>): Query<T> = GetTrackByIdQuery(this, id, mapper)

    /**
     * Lists the tracks of one manga; DataLayerTest shows its listeners firing on every write to
     * manga_sync.
     */
    fun <T : Any> getTracksByMangaId(mangaId: Long, mapper: TracksCursorMapper<T>): Query<T> =
        GetTracksByMangaIdQuery(this, mangaId, mapper)

    /**
     * Both anime lookups use the same query class, chosen by its last argument: DataLayerTest
     * shows that 0 returns the single row whose _id is id, and 1 lists the rows whose anime_id is
     * animeId.
     */
    fun <T : Any> getTrackByAnimeId(id: Long, mapper: TracksCursorMapper<T>): Query<T> =
        `Anime_syncQueries$GetTrackByAnimeIdQuery`(this, id, mapper, 0)

    fun <T : Any> getTracksByAnimeId(animeId: Long, mapper: TracksCursorMapper<T>): Query<T> =
        `Anime_syncQueries$GetTrackByAnimeIdQuery`(this, animeId, mapper, 1)

    /**
     * _id is left out so SQLite assigns the next row id; libraryId is the one nullable value,
     * matching library_id as the one nullable column.
     */
    fun insert(
        mangaId: Long,
        syncId: Long,
        remoteId: Long,
        libraryId: Long?,
        title: String,
        lastChapterRead: Double,
        totalChapters: Long,
        status: Long,
        score: Double,
        remoteUrl: String,
        startDate: Long,
        finishDate: Long,
    ) = driver.write(
        "manga_sync",
        """
        |INSERT INTO manga_sync(manga_id, sync_id, remote_id, library_id, title, last_chapter_read, total_chapters,
        |status, score, remote_url, start_date, finish_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(),
        12,
        InsertStatementBinder(
            mangaId, syncId, remoteId, libraryId, title, lastChapterRead, totalChapters, status, score,
            remoteUrl, startDate, finishDate,
        ),
    )

    /** A null value keeps the column's stored value. */
    fun update(
        mangaId: Long?,
        syncId: Long?,
        mediaId: Long?,
        libraryId: Long?,
        title: String?,
        lastChapterRead: Double?,
        totalChapter: Long?,
        status: Long?,
        score: Double?,
        trackingUrl: String?,
        startDate: Long?,
        finishDate: Long?,
        id: Long,
    ) = driver.write(
        "manga_sync",
        """
        |UPDATE manga_sync SET manga_id = coalesce(?, manga_id), sync_id = coalesce(?, sync_id),
        |remote_id = coalesce(?, remote_id), library_id = coalesce(?, library_id), title = coalesce(?, title),
        |last_chapter_read = coalesce(?, last_chapter_read), total_chapters = coalesce(?, total_chapters),
        |status = coalesce(?, status), score = coalesce(?, score), remote_url = coalesce(?, remote_url),
        |start_date = coalesce(?, start_date), finish_date = coalesce(?, finish_date) WHERE _id = ?
        """.trimMargin(),
        13,
        UpdateStatementBinder(
            mangaId, syncId, mediaId, libraryId, title, lastChapterRead, totalChapter, status, score,
            trackingUrl, startDate, finishDate, id,
        ),
    )

    /**
     * Removes every row for the given manga and tracker pair; listeners are notified even when
     * nothing matched.
     */
    fun delete(mangaId: Long, syncId: Long) =
        driver.write("manga_sync", "DELETE FROM manga_sync WHERE manga_id = ? AND sync_id = ?", 2, DeleteStatementBinder(mangaId, syncId))

    /**
     * excluded_scanlators has no unique key, so inserting the same pair again stores a second row.
     */
    fun insertExcludedScanlator(mangaId: Long, scanlator: String) = driver.write(
        "excluded_scanlators",
        "INSERT INTO excluded_scanlators(manga_id, scanlator) VALUES (?, ?)",
        2,
        Excluded_scanlatorsQueriesInsert1(mangaId, scanlator),
    )
}
