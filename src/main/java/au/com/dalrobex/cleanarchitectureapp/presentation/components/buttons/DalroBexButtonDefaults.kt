/*
 * Holds the shape, border and colour settings that the buttons share. The three colour getters are
 * composable because they read MaterialTheme.colorScheme. Each access rebuilds ButtonColors from
 * the current theme's background and foreground pair, so it must happen inside composition.
 * DefaultBorderStroke pairs the fixed border width with either a caller colour or a faded disabled
 * colour.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonDisabledBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonPrimaryBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonPrimaryForeground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonSecondaryBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonSecondaryForeground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonTertiaryBackground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonTertiaryForeground

object DalroBexButtonDefaults {

    /**
     * This is the alpha for the disabled border colour in DefaultBorderStroke; 0.12 leaves the
     * border at 12% opacity.
     */
    val DisabledOutlinedButtonBorderAlpha = 0.12f
    val OutlinedButtonBorderWidth = 1.dp
    val DefaultButtonShapeSize = 10.dp
    /**
     * Built once from DefaultButtonShapeSize, so each corner has a 10 dp radius.
     */
    val buttonShape: RoundedCornerShape = RoundedCornerShape(DefaultButtonShapeSize)

    val PrimaryButtonColors: ButtonColors
        @Composable
        get() = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.buttonPrimaryBackground,
            contentColor = MaterialTheme.colorScheme.buttonPrimaryForeground,
        )

    val SecondaryButtonColors: ButtonColors
        @Composable
        get() = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.buttonSecondaryBackground,
            contentColor = MaterialTheme.colorScheme.buttonSecondaryForeground,
        )

    val TertiaryButtonColors: ButtonColors
        @Composable
        get() = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.buttonTertiaryBackground,
            contentColor = MaterialTheme.colorScheme.buttonTertiaryForeground,
        )

    /**
     * The default colour reads MaterialTheme, so this must be called in composition. When enabled
     * is false, the color argument is ignored and buttonDisabledBackground at 0.12 alpha is used
     * instead. For example, DefaultBorderStroke(enabled = false) gives a faint 1 dp border, while
     * enabled = true with no colour gives a 1 dp border in colorScheme.primary.
     */
    @Composable
    fun DefaultBorderStroke(
        color: Color = MaterialTheme.colorScheme.primary,
        enabled: Boolean,
    ) = BorderStroke(
        width = OutlinedButtonBorderWidth,
        color = if (!enabled) MaterialTheme.colorScheme.buttonDisabledBackground.copy(
            alpha = DisabledOutlinedButtonBorderAlpha
        ) else color
    )
}
