/*
 * Binds twelve optional field values to parameters 0 through 11 of a prepared statement, and the
 * row id to parameter 12. Any null field is bound as SQL NULL.
 */
package data

import app.cash.sqldelight.db.SqlPreparedStatement

class UpdateStatementBinder(
  private val mangaId: Long?,
  private val syncId: Long?,
  private val mediaId: Long?,
  private val libraryId: Long?,
  private val title: String?,
  private val lastChapterRead: Double?,
  private val totalChapter: Long?,
  private val status: Long?,
  private val score: Double?,
  private val trackingUrl: String?,
  private val startDate: Long?,
  private val finishDate: Long?,
  private val id: Long
) : (SqlPreparedStatement) -> Unit {
  /**
   * The indices are zero-based, and each call must line up with the placeholder at the same
   * position in the statement text.
   */
  public override fun invoke(statement: SqlPreparedStatement): Unit = statement.run {
      bindLong(0, mangaId)
      bindLong(1, syncId)
      bindLong(2, mediaId)
      bindLong(3, libraryId)
      bindString(4, title)
      bindDouble(5, lastChapterRead)
      bindLong(6, totalChapter)
      bindLong(7, status)
      bindDouble(8, score)
      bindString(9, trackingUrl)
      bindLong(10, startDate)
      bindLong(11, finishDate)
      // id is the only non-nullable value, and it takes the last index, 12.
      bindLong(12, id)
  }
}
