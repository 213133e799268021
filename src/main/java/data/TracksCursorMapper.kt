/*
 * Reads one cursor row by position, columns 0 through 12, and passes the thirteen values to a
 * caller-supplied function that builds the result.
 */
package data

import app.cash.sqldelight.db.SqlCursor

// Every column is required except library_id.
class TracksCursorMapper<out R : Any>(
  private val mapper: (
    _id: Long,
    manga_id: Long,
    sync_id: Long,
    remote_id: Long,
    library_id: Long?,
    title: String,
    last_chapter_read: Double,
    total_chapters: Long,
    status: Long,
    score: Double,
    remote_url: String,
    start_date: Long,
    finish_date: Long,
  ) -> R,
) : (SqlCursor) -> R {
  /**
   * Positions must match the column order of SELECT * on the table. A null in any column other
   * than index 4 makes the !! assertion throw NullPointerException.
   */
  public override fun invoke(cursor: SqlCursor): R = mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!
  )
}
