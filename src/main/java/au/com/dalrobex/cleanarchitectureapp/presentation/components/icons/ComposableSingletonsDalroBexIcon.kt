package au.com.dalrobex.cleanarchitectureapp.presentation.components.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import au.com.dalrobex.R

/**
 * Preview contents for the [DalroBexIcon] composables
 */
internal object ComposableSingletonsDalroBexIcon {
    /**
     * Preview of the [DalroBexIcon] composable using an [ImageVector]
     */
    internal val imageVectorIconPreview: @Composable () -> Unit = {
        DalroBexIcon(
            imageVector = Icons.Rounded.Info,
            contentDescription = "Info"
        )
    }

    /**
     * Preview of the [DalroBexIcon] composable using a [Painter]
     */
    internal val painterIconPreview: @Composable () -> Unit = {
        DalroBexIcon(
            painter = painterResource(id = R.drawable.ic_schedule),
            contentDescription = "Schedule"
        )
    }
}
