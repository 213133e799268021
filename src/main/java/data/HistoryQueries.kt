package data

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * The adapter here is shared by the row mappers and binders to convert last_read.
 */
class HistoryQueries(
    driver: SqlDriver,
    val historyAdapter: History.Adapter,
) : TransacterImpl(driver)
