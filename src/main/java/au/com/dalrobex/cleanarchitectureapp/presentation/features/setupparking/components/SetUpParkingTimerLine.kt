package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.components

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingConstants
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.SetUpParkingScreenParams
import kotlin.jvm.internal.Ref

/**
 * Renders a single timeline tick line within the parking time selector.
 *
 * Each line is centered inside a box of [remainingHeight] height; its own height depends on its classification:
 * - **Large** lines are rendered at 1.5 times the [timeSelectorHeight] height.
 * - **Medium** lines are rendered at the [timeSelectorHeight] height.
 * - **Small** lines are rendered at half the [timeSelectorHeight] height.
 *
 * The color of each line is determined by whether the selector is interactive and
 * whether the slot is before or after the currently snapped selection index.
 *
 * Large and medium lines also display a text label (see [SplitBySpacePerLineText]).
 *
 * @param slot The slot value used to determine time interval labeling and line classification.
 * @param isMultidayParking Whether the selector is in multiday mode, used to determine time interval for text.
 * @param remainingHeight Remaining available height for the line layout box; used as the box's height.
 * @param timeSelectorHeight Shared [Ref.FloatRef] providing the base time selector height used to scale line heights.
 * @param params [SetUpParkingScreenParams] containing the [Boolean] flag for interactivity.
 * @param position The zero-based position index used to derive line color.
 * @param foregroundColor The [Color] used for non-interactive line rendering.
 * @param snappedTimeSlotIndex [MutableIntState] tracking the currently snapped slot; used to colour lines relative to the selection.
 * @param textHeight [MutableState] of [Dp] updated with the measured height of the per-line text label.
 * @param context The current [android.content.Context] used to convert the measured text height to [Dp].
 */
internal class SetUpParkingTimerLine(
    private val slot: Int,
    private val isMultidayParking: Boolean,

    private val remainingHeight: Ref.FloatRef,
    private val timeSelectorHeight: Ref.FloatRef,

    private val params: SetUpParkingScreenParams,
    private val position: Int,
    private val foregroundColor: Color,
    private val snappedTimeSlotIndex: MutableIntState,
    private val textHeight: MutableState<Dp>,
    private val context: Context
) {
    /**
     * Classifies the slot and derives height, colour and label from it. The FloatRef fields are
     * plain holders that Compose does not observe, so a change to them only shows once this line
     * recomposes for some other reason.
     */
    @Composable
    operator fun invoke() {
        val isLarge = isTallLine(slot, isMultidayParking)

        val isMedium = isMediumLine(slot, isMultidayParking)

        // The large check comes first, so a slot that is both large and medium is drawn at 1.5x.
        // The FloatRef value is taken directly as dp. For example, 20 gives 30dp large, 20dp
        // medium and 10dp small.
        val lineHeight = when {
            isLarge -> (timeSelectorHeight.element * 1.5f).dp
            isMedium -> timeSelectorHeight.element.dp
            else -> (timeSelectorHeight.element / 2f).dp
        }

        val lineThickness = if (isMedium) {
            SetUpParkingConstants.largerLineThickness
        } else {
            SetUpParkingConstants.smallerLineThickness
        }

        val lineColor = if (params.allowDurationSelect.value) {
            // Only slots after the snapped index get the secondary colour. The snapped slot itself
            // and everything before it use primary.
            val colorResId = if (position > snappedTimeSlotIndex.intValue) {
                R.color.label_secondary
            } else {
                R.color.primary
            }
            colorResource(colorResId)
                .copy(alpha = if (isLarge || isMedium) 1f else 0.5f)
        } else {
            foregroundColor
        }

        // Every line gets the same box height, and the tick is centred in it, so ticks of
        // different sizes share one midline.
        val containerModifier = Modifier.height(remainingHeight.element.dp)

        Box(
            modifier = containerModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // With empty content, the Surface only paints a filled rectangle of lineColor.
            Surface(
                modifier = Modifier
                    .align(Alignment.Center)
                    .let {
                        it
                            .height(lineHeight)
                            .width(lineThickness)
                    },
                color = lineColor,
                content = {}
            )

            // Only large and medium ticks get a label. Small ticks never write textHeight.
            if (isLarge || isMedium) {
                SplitBySpacePerLineText(
                    text = timelineString(slot, isMultidayParking),
                    onSizeChanged = { size ->
                        // Store the measured label height in dp
                        textHeight.value = with(Density(context)) {
                            size.height.toDp()
                        }
                    }
                )
            }
        }
    }
}
