/*
 * Holds ready-made composable lambdas, grouped in one nested object per button component, that
 * each draw a button or a button's content with fixed sample text, icons and empty click handlers.
 * Each lambda is an internal @JvmField var, so it is a plain field that code in the same module
 * can read or replace. Some lambdas pass a sibling lambda as button content, reading it only when
 * they run.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.buttons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonPrimaryForeground
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.buttonSecondaryForeground

/**
 * Static composable lambdas used by the button components and their previews.
 */
object ComposableSingletonsButtons {
    /**
     * Shows the circle button with the outlined info icon; clicking does nothing.
     */
    object CircleIconButtonKt {
        @JvmField
        internal var lambda_1 : @Composable () -> Unit = {
            CircleIconButton(
                icon = Icons.Outlined.Info,
                onClick = {}
            )
        }
    }

    object DalroBexBackButtonKt {
        /**
         * The back arrow icon takes its content description from the localized back string
         * resource, so it follows the device language.
         */
        @JvmField
        internal var lambda_1 : @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = stringResource(id = R.string.back)
            )
        }
        /**
         * Relies entirely on DalroBexBackButton's default arguments.
         */
        @JvmField
        internal var lambda_2 : @Composable () -> Unit = {
            DalroBexBackButton()
        }
    }

    /**
     * Pairs of a text lambda and a button lambda: lambda_1 feeds lambda_2 (primary) and lambda_3
     * feeds lambda_4 (secondary), with each label coloured by the matching foreground colour of
     * the theme.
     */
    object DalroBexButtonKt {
        @JvmField
        internal var lambda_1 : @Composable () -> Unit = { Text("Primary", color = MaterialTheme.colorScheme.buttonPrimaryForeground) }
        /**
         * Reads lambda_1 each time it composes, so replacing lambda_1 changes this button's label;
         * the clip uses the same shape the button defaults define.
         */
        @JvmField
        internal var lambda_2 : @Composable () -> Unit = {
            DalroBexButton(
                onClick = {  },
                modifier = Modifier.clip(DalroBexButtonDefaults.buttonShape),
                colors = DalroBexButtonDefaults.PrimaryButtonColors,
                content = lambda_1
            )
        }
        @JvmField
        internal var lambda_3 : @Composable () -> Unit = { Text("Secondary", color = MaterialTheme.colorScheme.buttonSecondaryForeground) }
        /**
         * Unlike the primary sample, this passes no modifier, so no clip is applied here and
         * DalroBexButton's default modifier is used.
         */
        @JvmField
        internal var lambda_4 : @Composable () -> Unit = {
            DalroBexButton(
                colors = DalroBexButtonDefaults.SecondaryButtonColors,
                content = lambda_3,
                onClick = {}
            )
        }
    }

    object DalroBexOutlinedButtonKt {
        /**
         * Each of the remaining samples shows a Retry label with the Refresh icon and an empty
         * click handler.
         */
        @JvmField
        internal var lambda_1 : @Composable () -> Unit = {
            DalroBexOutlinedButton(
                label = "Retry",
                icon = Icons.Default.Refresh,
                onClick = {})
        }
    }

    object DalroBexPrimaryButtonKt {
        /**
         * The label goes in through a parameter named text here, while the outlined and tertiary
         * buttons take it as label.
         */
        @JvmField
        internal var lambda_1 : @Composable () -> Unit = {
            DalroBexPrimaryButton(
                text = "Retry",
                icon = Icons.Default.Refresh,
                onClick = {})
        }
    }

    object DalroBexSmallOutlinedButtonKt {
        @JvmField
        internal var lambda_1 : @Composable () -> Unit = {
            DalroBexSmallOutlinedButton(
                label = "Retry",
                icon = Icons.Default.Refresh,
                onClick = {})
        }
    }

    object DalroBexTertiaryButtonKt {
        @JvmField
        internal var lambda_1 : @Composable () -> Unit = {
            DalroBexTertiaryButton(label = "Retry", icon = Icons.Default.Refresh, onClick = {})
        }
    }
}
