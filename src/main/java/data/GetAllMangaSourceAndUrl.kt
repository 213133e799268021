/*
 * Holds one source id and URL pair returned as a row.
 */
package data

data class GetAllMangaSourceAndUrl(
    val source: Long,
    val url: String,
)
