/*
 * Builds an Animehistory from three untyped values; the ids may arrive as any Number and are
 * widened to Long, while the third must be a Date or null.
 */
package dalsatra

import java.util.Date
import kotlin.jvm.internal.Lambda

class `AnimehistoryQueries$getHistoryByEpisodeUrl$2`(arity: Int) :
    Lambda<Any?>(arity), Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? {
        return Animehistory(
            (p1 as Number).toLong(),
            (p2 as Number).toLong(),
            p3 as Date?,
        )
    }

    companion object {
        @JvmField
        val INSTANCE = `AnimehistoryQueries$getHistoryByEpisodeUrl$2`(3)
    }
}
