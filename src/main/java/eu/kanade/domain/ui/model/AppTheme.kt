/*
 * Theme choices; CUSTOM is the only value.
 */
package eu.kanade.domain.ui.model

enum class AppTheme { CUSTOM }
