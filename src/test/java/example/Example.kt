/*
 * Runs the app's data and UI code end to end under Robolectric and prints what comes back. It
 * inserts two chapter rows through the raw driver, upserts history for them and reads it back. It
 * then inserts a source row and maps the track query's rows to strings through a cursor mapper. It
 * also stores and reloads a preference through a work database. Last, it shows the colour picker
 * widget, selects a colour and clicks the widget's single clickable text node so the callback
 * prints.
 */
package example

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.work.SystemClock
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.Preference
import com.github.skydoves.colorpicker.compose.ColorPickerController
import com.github.skydoves.colorpicker.compose.rememberColorPickerController
import data.Database
import data.History
import data.`Mangas$Adapter`
import data.TracksCursorMapper
import eu.kanade.presentation.more.settings.widget.ThemeColorPickerWidget
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.Date

/** The README's example: the app's calls into this code, with Robolectric as the host. Prints, asserts nothing. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Example {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val database = Database(activity)
        for ((id, url) in listOf(1L to "/manga-1/ch-1", 2L to "/manga-1/ch-2")) {
            // Each row has 15 values; the chapter id also goes into one of the later Long and
            // Double columns.
            val values = listOf(id, 1L, url, "Chapter $id", null, 0L, 0L, 0L, id.toDouble(), id, 0L, 0L, 0L, 1L, 0L)
            // One "?" placeholder is made per value, so the statement's arity always matches the
            // list.
            database.driver.execute(null, "INSERT INTO chapters VALUES (${values.joinToString { "?" }})", values.size) {
                // Each value is bound by position according to its runtime type; a null falls
                // through to bindLong as a null Long.
                values.forEachIndexed { i, v -> if (v is String) bindString(i, v) else if (v is Double) bindDouble(i, v) else bindLong(i, v as Long?) }
            }
        }
        // These history rows use the ids 1 and 2 given to the chapter rows above.
        database.historyQueries.upsert(1, Date(1_000), 60_000)
        database.historyQueries.upsert(2, Date(2_000), 30_000)
        println("history of manga 1: " + database.historyQueries.getHistoryByMangaId(1, ::History).executeAsList())

        database.sourcesQueries.insert(1, 2, 42, null, "Example title", 3.0, 12, 1, 8.5, "tracker/42", 0, 0)
        // The mapper ignores most columns and builds one line per row from the title, remote id,
        // read count, total and score.
        val titles = TracksCursorMapper { _, _, _, remote, _, title, read, total, _, score, _, _, _ -> "$title #$remote: $read/$total, score $score" }
        println("tracks of manga 1: " + database.sourcesQueries.getTracksByMangaId(1, titles).executeAsList())

        // Runnable::run as the executor makes any queued database work run right away on the
        // calling thread.
        val store = `Mangas$Adapter`(WorkDatabase.create(activity, Runnable::run, SystemClock(), true), 0)
        store.insertPreference(Preference("last_cancel_all_time_ms", 1_700_000_000_000L))
        // Reads back the value written just above under the same key.
        println("work preference last_cancel_all_time_ms: " + store.getLongValue("last_cancel_all_time_ms"))

        lateinit var controller: ColorPickerController
        val view = ComposeView(activity)
        view.setContent {
            controller = rememberColorPickerController()
            ThemeColorPickerWidget(Color.Red, controller) { color, theme -> println("picked colour: $color, theme $theme") }
        }
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        // fromUser = true makes the selection behave as if it came from a touch on the wheel.
        controller.selectByColor(Color.Blue, fromUser = true)
        shadowOf(Looper.getMainLooper()).idle()
        // The tree is flattened from the root so the search below can see every nested node.
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        (view.getChildAt(0) as RootForTest).semanticsOwner.rootSemanticsNode.all()
            .single { SemanticsActions.OnClick in it.config && SemanticsProperties.Text in it.config }
            .config[SemanticsActions.OnClick].action!!()
    }
}
