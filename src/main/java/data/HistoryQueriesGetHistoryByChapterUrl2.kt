/*
 * Builds a History from the four column values unchanged; getHistoryByChapterUrl uses it as its
 * mapper.
 */
package data

import java.util.Date

object HistoryQueriesGetHistoryByChapterUrl2 : Function4<Long, Long, Date?, Long, History> {
    override fun invoke(_id: Long, chapter_id: Long, last_read: Date?, time_read: Long): History =
        History(
            _id,
            chapter_id,
            last_read,
            time_read,
        )
}
