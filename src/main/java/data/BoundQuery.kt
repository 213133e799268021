package data

import app.cash.sqldelight.Query
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

/**
 * A query with one bound parameter whose listeners are keyed on the tables it reads.
 */
class BoundQuery<out T : Any>(
    private val driver: SqlDriver,
    private val tables: Array<String>,
    private val sql: String,
    private val binder: SqlPreparedStatement.() -> Unit,
    mapper: (SqlCursor) -> T,
) : Query<T>(mapper) {
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(null, sql, mapper, 1, binder)

    override fun addListener(listener: Listener) = driver.addListener(*tables, listener = listener)

    override fun removeListener(listener: Listener) = driver.removeListener(*tables, listener = listener)
}

/** Runs a write and notifies the queries that listen on its table. */
fun SqlDriver.write(table: String, sql: String, parameters: Int, binder: (SqlPreparedStatement) -> Unit) {
    execute(null, sql, parameters, binder)
    notifyListeners(table)
}
