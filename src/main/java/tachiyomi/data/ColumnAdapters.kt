package tachiyomi.data

import app.cash.sqldelight.ColumnAdapter
import java.util.Date

/** A genre list stored as one text column, its entries joined by ", ". */
object StringListColumnAdapter : ColumnAdapter<List<String>, String> {
    override fun decode(databaseValue: String) = if (databaseValue.isEmpty()) emptyList() else databaseValue.split(", ")

    override fun encode(value: List<String>) = value.joinToString(", ")
}

enum class AnimeUpdateStrategy { ALWAYS_UPDATE, ONLY_FETCH_ONCE }

/** An update strategy stored as its ordinal. */
object AnimeUpdateStrategyColumnAdapter : ColumnAdapter<AnimeUpdateStrategy, Long> {
    override fun decode(databaseValue: Long) = AnimeUpdateStrategy.entries[databaseValue.toInt()]

    override fun encode(value: AnimeUpdateStrategy) = value.ordinal.toLong()
}

/** A date stored as epoch milliseconds. */
object DateColumnAdapter : ColumnAdapter<Date, Long> {
    override fun decode(databaseValue: Long) = Date(databaseValue)

    override fun encode(value: Date) = value.time
}
