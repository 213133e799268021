/*
 * When invoked, binds the manga id to parameter 0 and the scanlator name to parameter 1 of a
 * prepared statement.
 */
package data

import app.cash.sqldelight.db.SqlPreparedStatement

class Excluded_scanlatorsQueriesInsert1(
    private val mangaId: Long,
    private val scanlator: String,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindLong(0, mangaId)
        statement.bindString(1, scanlator)
    }
}
