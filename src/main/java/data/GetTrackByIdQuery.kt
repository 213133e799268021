/*
 * Defines two SQLDelight queries over the manga_sync table: one fetches a row by its _id, the
 * other fetches rows by manga_id. When executed, each binds its id to the single placeholder and
 * passes the caller's mapper to the driver, which turns cursor rows into results. Both register
 * listeners under the manga_sync table name.
 */
package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor

class GetTrackByIdQuery<out T : Any>(
  private val queries: SourcesQueries,
  val id: Long,
  mapper: (SqlCursor) -> T
) : Query<T>(mapper) {
  /**
   * The trailing 1 is the parameter count, matching the one ? placeholder that the block fills at
   * zero-based index 0.
   */
  public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
      queries.driver.executeQuery(-1058931509, """
  |SELECT *
  |FROM manga_sync
  |WHERE _id = ?
  """.trimMargin(), mapper, 1) {
    bindLong(0, id)
  }

  /**
   * A listener is keyed by table, so any change to manga_sync reaches it, not only changes to the
   * row with this id.
   */
  public override fun addListener(listener: Query.Listener) {
    queries.driver.addListener("manga_sync", listener = listener)
  }

  public override fun removeListener(listener: Query.Listener) {
    queries.driver.removeListener("manga_sync", listener = listener)
  }

  /**
   * The label joins the .sq file name and the query name.
   */
  public override fun toString(): String = "manga_sync.sq:getTrackById"
}

// Same query shape as above, but `id` holds the manga id to filter on.
class GetTracksByMangaIdQuery<out T : Any>(
  private val queries: SourcesQueries,
  val id: Long,
  mapper: (SqlCursor) -> T
) : Query<T>(mapper) {
  public override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
      queries.driver.executeQuery(-1246866818, """
  |SELECT *
  |FROM manga_sync
  |WHERE manga_id = ?
  """.trimMargin(), mapper, 1) {
    bindLong(0, id)
  }

  public override fun addListener(listener: Query.Listener) {
    queries.driver.addListener("manga_sync", listener = listener)
  }

  public override fun removeListener(listener: Query.Listener) {
    queries.driver.removeListener("manga_sync", listener = listener)
  }

  public override fun toString(): String = "manga_sync.sq:getTracksByMangaId"
}
