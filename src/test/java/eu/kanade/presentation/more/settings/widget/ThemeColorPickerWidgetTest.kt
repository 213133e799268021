/*
 * Checks that the theme colour picker widget reports the colour chosen on its wheel once its
 * "Select Color" button is clicked. The test hosts the widget in a Robolectric activity and
 * captures the picker controller while the widget composes. It drives the controller the way a
 * touch would, then finds the button by its text in the semantics tree and calls its click action.
 * Each click must add one callback carrying the controller's colour and the custom theme.
 */
package eu.kanade.presentation.more.settings.widget

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.github.skydoves.colorpicker.compose.ColorPickerController
import com.github.skydoves.colorpicker.compose.rememberColorPickerController
import eu.kanade.domain.ui.model.AppTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes the colour wheel draw real pixels, and the final assertion's
 * near-exact colours depend on them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeColorPickerWidgetTest {
    /**
     * Flattens the semantics tree depth-first with the node itself first, so a search can look at
     * every descendant.
     */
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    @Test
    fun selectColorHandsOnThePickedColour() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val received = mutableListOf<Pair<Color, AppTheme?>>()
        // This is only assigned once the content composes, which happens after setContentView and
        // idling the looper; reading it earlier throws.
        lateinit var controller: ColorPickerController
        val view = ComposeView(activity)
        view.setContent {
            controller = rememberColorPickerController()
            ThemeColorPickerWidget(Color.Red, controller) { color, theme -> received += color to theme }
        }
        activity.setContentView(view)
        // Runs pending main-looper work so the first composition happens before the controller is
        // used.
        shadowOf(Looper.getMainLooper()).idle()

        for (color in listOf(Color.Blue, Color.Green)) {
            // As the wheel does on a touch.
            controller.selectByColor(color, fromUser = true)
            shadowOf(Looper.getMainLooper()).idle()
            // The semantics root is read again on each pass, so the search sees the tree as it
            // stands after the latest selection.
            val root = (view.getChildAt(0) as RootForTest).semanticsOwner.rootSemanticsNode
            // single throws if no node or more than one node carries exactly the text "Select
            // Color".
            val button = root.all().single {
                it.config.getOrNull(SemanticsProperties.Text)?.map { text -> text.text } == listOf("Select Color")
            }
            // Calling the click action directly skips touch dispatch but runs the same handler the
            // button would run.
            button.config[SemanticsActions.OnClick].action!!()
            assertEquals(controller.selectedColor.value to AppTheme.CUSTOM, received.last())
        }
        // One callback per click; composition and selection on their own add none.
        assertEquals(2, received.size)
        // Blue, then green, as near as the wheel's pixels give them.
        assertEquals(listOf(listOf(0, 0, 1), listOf(0, 1, 0)), received.map { (c) -> listOf(c.red, c.green, c.blue).map(Math::round) })
    }
}
