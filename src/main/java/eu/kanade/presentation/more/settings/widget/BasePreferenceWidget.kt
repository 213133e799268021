package eu.kanade.presentation.more.settings.widget

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.github.skydoves.colorpicker.compose.BrightnessSlider
import com.github.skydoves.colorpicker.compose.ColorPickerController

/** A settings row: its content laid out across the full width. */
@Composable
fun BasePreferenceWidget(content: @Composable () -> Unit) {
    Box(modifier = Modifier.fillMaxWidth()) { content() }
}

/** A brightness slider driven by the colour picker's controller. */
@Composable
fun CustomBrightnessSlider(initialColor: Color, controller: ColorPickerController, modifier: Modifier = Modifier) {
    BrightnessSlider(
        modifier = modifier.height(36.dp),
        controller = controller,
        initialColor = initialColor,
    )
}
