/*
 * Binds a manga id to parameter 0 and a sync id to parameter 1 of a prepared statement.
 */
package data

import app.cash.sqldelight.db.SqlPreparedStatement

class DeleteStatementBinder(
  private val mangaId: Long,
  private val syncId: Long
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement): Unit = statement.run {
      bindLong(0, mangaId)
      bindLong(1, syncId)
  }
}
