/*
 * Shows an HSV color wheel, a brightness slider and a confirm button, all inside a preference row.
 * The wheel and the slider share one ColorPickerController, so both act on the same color. Each
 * wheel change stores the color in selectedColor and reveals the button. The color is only handed
 * to onItemClick when the button is pressed, which keeps reporting separate from the live
 * dragging.
 */
package eu.kanade.presentation.more.settings.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.github.skydoves.colorpicker.compose.ColorPickerController
import com.github.skydoves.colorpicker.compose.HsvColorPicker
import eu.kanade.domain.ui.model.AppTheme
import kotlin.math.roundToInt

@Composable
fun ThemeColorPickerWidget(
    initialColor: Color,
    controller: ColorPickerController,
    onItemClick: (color: Color, appTheme: AppTheme?) -> Unit,
) {
    // Store the currently selected color during the picker's interaction
    val selectedColor = remember { mutableStateOf(initialColor) }
    // Control the visibility of the Select Color button based on whether a new color is selected
    val showConfirmButton = remember { mutableStateOf(false) }

    val localDensity = LocalDensity.current
    // This is rounded to an Int because Bitmap.createBitmap takes whole pixel sizes, and it is
    // used as both the bitmap's width and height. strokeWidthPx stays a Float for Paint.
    val thumbRadiusPx = with(localDensity) { 20.dp.toPx() }.roundToInt()
    val strokeWidthPx = with(localDensity) { 2.dp.toPx() }

    val imageBitmap =
        remember(thumbRadiusPx, strokeWidthPx) {
            // Keying remember on the pixel sizes rebuilds the bitmap only when density changes.
            // For example, at density 2.0 this gives a 40×40 bitmap with a circle centred at 20,20
            // and radius 16. The stroke is 4 px wide and centred on the path, so the ring's outer
            // edge reaches 18 px and stays inside the bitmap.
            Bitmap.createBitmap(thumbRadiusPx, thumbRadiusPx, Bitmap.Config.ARGB_8888)
                .apply {
                    Canvas(this).drawCircle(
                        thumbRadiusPx / 2f,
                        thumbRadiusPx / 2f,
                        thumbRadiusPx / 2f - strokeWidthPx,
                        Paint().apply {
                            color = Color.White.toArgb()
                            // STROKE draws only the ring, leaving the inside of the bitmap
                            // transparent. Anti-aliasing smooths the ring's curved edge.
                            style = Paint.Style.STROKE
                            strokeWidth = strokeWidthPx
                            isAntiAlias = true
                        },
                    )
                }
                .asImageBitmap()
        }

    BasePreferenceWidget {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(contentAlignment = Alignment.TopStart) {
                // The shared controller lets CustomBrightnessSlider adjust the same color this
                // wheel picks. imageBitmap is passed as the picker's wheel image.
                HsvColorPicker(
                    modifier = Modifier.size(300.dp),
                    controller = controller,
                    wheelImageBitmap = imageBitmap,
                    initialColor = initialColor,
                    onColorChanged = { colorEnvelope ->
                        // Update the selected color as the user interacts with the picker
                        selectedColor.value = colorEnvelope.color
                        // Show the Select Color button when a new color is selected
                        showConfirmButton.value = true
                    },
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Custom brightness slider
            CustomBrightnessSlider(
                initialColor = initialColor,
                controller = controller,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
            )

            // Only show the "Select Color" button when a new color has been selected
            AnimatedVisibility(
                visible = showConfirmButton.value,
                enter = fadeIn() + expandVertically(),
            ) {
                // This always reports AppTheme.CUSTOM, even though onItemClick accepts a nullable
                // theme. The color sent is the last one recorded by onColorChanged.
                Button(
                    onClick = {
                        onItemClick(selectedColor.value, AppTheme.CUSTOM)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .height(48.dp),
                ) {
                    Text("Select Color")
                }
            }
        }
    }
}
