/*
 * Holds one history row; its Adapter converts last_read between Date and the stored Long.
 */
package data

import app.cash.sqldelight.ColumnAdapter

import java.util.Date

data class History(
    val _id: Long,
    val chapter_id: Long,
    val last_read: Date?,
    val time_read: Long,
) {
    class Adapter(
        val last_readAdapter: ColumnAdapter<Date, Long>,
    )
}
