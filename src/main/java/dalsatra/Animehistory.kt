/*
 * Holds one history row: a row id, an episode id and a last-seen time that may be null. Equality
 * compares all three fields, and hashCode folds them with factor 31, counting a null time as 0 so
 * equal rows hash alike.
 */
package dalsatra

import java.util.Date

class Animehistory(
    @JvmField val _id: Long,
    @JvmField val episode_id: Long,
    @JvmField val last_seen: Date?,
) {
    override fun toString(): String {
        return "Animehistory(_id=$_id, episode_id=$episode_id, last_seen=$last_seen)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Animehistory) return false

        if (_id != other._id) return false
        if (episode_id != other.episode_id) return false
        if (last_seen != other.last_seen) return false

        return true
    }

    override fun hashCode(): Int {
        var result = _id.hashCode()
        result = 31 * result + episode_id.hashCode()
        result = 31 * result + (last_seen?.hashCode() ?: 0)
        return result
    }
}
