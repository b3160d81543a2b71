/*
 * Holds no state and takes no callbacks: one centred column draws a fixed-size icon, a fixed gap
 * and an indeterminate spinner, and nothing here decides when the splash ends.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.backgroundPrimaryBase

/**
 * Full-screen splash: the app icon with a spinner below it, centred on [backgroundColor]. The
 * defaults read MaterialTheme, so it needs an enclosing theme.
 */
@Composable
fun Splash(
    backgroundColor: Color = MaterialTheme.colorScheme.backgroundPrimaryBase,
    indicatorColor: Color = MaterialTheme.colorScheme.primary,
) {
    // fillMaxSize with Arrangement.Center centres icon, gap and spinner as one group, so the icon
    // sits somewhat above the screen's middle.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription makes accessibility services treat the icon as decorative and
        // skip it.
        Image(
            painter = painterResource(id = R.drawable.dalrobex_app_icon),
            contentDescription = null,
            modifier = Modifier.size(96.dp),
        )
        // Fixed 32dp gap between the 96dp icon and the spinner.
        Spacer(Modifier.height(32.dp))
        // No progress value is given, so this is the indeterminate spinner, turning until the
        // composable leaves the composition.
        CircularProgressIndicator(color = indicatorColor)
    }
}
