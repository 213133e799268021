/*
 * Binds twelve track values to parameters 0 through 11 of a prepared statement, in constructor
 * order.
 */
package data

import app.cash.sqldelight.db.SqlPreparedStatement

class InsertStatementBinder(
  private val mangaId: Long,
  private val syncId: Long,
  private val remoteId: Long,
  private val libraryId: Long?,
  private val title: String,
  private val lastChapterRead: Double,
  private val totalChapters: Long,
  private val status: Long,
  private val score: Double,
  private val remoteUrl: String,
  private val startDate: Long,
  private val finishDate: Long
) : (SqlPreparedStatement) -> Unit {
  /**
   * The indices are zero-based and must follow the placeholder order of the statement being bound,
   * so reordering these calls would put values into the wrong columns.
   */
  public override fun invoke(statement: SqlPreparedStatement): Unit = statement.run {
      bindLong(0, mangaId)
      bindLong(1, syncId)
      bindLong(2, remoteId)
      // libraryId is the only nullable value here, and a null is bound as SQL NULL.
      bindLong(3, libraryId)
      bindString(4, title)
      bindDouble(5, lastChapterRead)
      bindLong(6, totalChapters)
      bindLong(7, status)
      bindDouble(8, score)
      bindString(9, remoteUrl)
      bindLong(10, startDate)
      bindLong(11, finishDate)
  }
}
