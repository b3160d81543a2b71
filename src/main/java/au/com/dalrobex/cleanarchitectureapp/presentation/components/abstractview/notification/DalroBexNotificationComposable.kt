package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.notification

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

import unnamed.DalroBexNotification

/**
 * Preview only: shows the notification with placeholder text inside the app theme, so colours and
 * type match runtime.
 */
@DalroBexPreviews
@Composable
fun DalroBexNotificationComposablePreview() {
    DalroBexTheme {
        // The Scaffold's inner padding plus an extra 60 dp top offset keeps the notification clear
        // of the system bars in the preview.
        Scaffold(modifier = Modifier.systemBarsPadding()) { paddingValues ->
            DalroBexNotificationComposable(
                DalroBexNotification(
                    title = TextSource.Str("Title"),
                    message = TextSource.Str("Message"),
                    duration = 10000L,
                ),
                {},
                modifier = Modifier
                    .padding(paddingValues)
                    .padding(top = 60.dp)
            )
        }
    }
}
