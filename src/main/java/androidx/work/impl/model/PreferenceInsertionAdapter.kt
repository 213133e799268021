package androidx.work.impl.model

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Inserts rows into WorkManager's Preference table, replacing the row of the same key.
 */
class PreferenceInsertionAdapter(database: RoomDatabase) : EntityInsertionAdapter<Preference>(database) {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: Preference) {
        statement.bindString(1, entity.key)
        entity.value?.let { statement.bindLong(2, it) } ?: statement.bindNull(2)
    }
}
