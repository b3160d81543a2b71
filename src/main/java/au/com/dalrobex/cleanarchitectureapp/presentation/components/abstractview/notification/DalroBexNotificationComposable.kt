/*
 * Shows a notification card that slides in from the top when first composed and slides out after
 * `notification.duration` or when its close button is tapped. Only after the exit animation has
 * finished does it call `onDispose` and then `notification.onDismiss` with the current context.
 * Two saveable flags drive this in a fixed order: `visible` is set false, `AnimatedVisibility`
 * plays the exit and removes its content, the content's `DisposableEffect` sets
 * `animationFinished`, and the effect keyed on that flag fires the callbacks. The private card
 * only draws the app icon, title, message and close button.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.notification

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource.Companion.asString
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme

import compose.icons.EvaIcons
import compose.icons.evaicons.Fill
import compose.icons.evaicons.fill.Close

import kotlinx.coroutines.delay


@Composable
fun DalroBexNotificationComposable(
    notification: DalroBexNotification,
    onDispose: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // Starts false so that the switch to true in the first effect is a real change, which is what
    // makes `AnimatedVisibility` play the slide-in instead of appearing at once.
    var visible by rememberSaveable { mutableStateOf(false) }
    // Saved with `rememberSaveable`, like `visible`, so both flags are restored if the composable
    // is recreated.
    var animationFinished by rememberSaveable { mutableStateOf(false) }

    // Toggle notification's visibility when the composable is shown.
    LaunchedEffect(Unit) {
        visible = true
    }

    // Trigger onDispose() once the notification's exit animation has finished.
    LaunchedEffect(animationFinished) {
        // The effect also runs on first composition while the flag is still false, so this guard
        // keeps the callbacks from firing before the notification has even been shown.
        if (animationFinished) {
            onDispose()
            // Runs after `onDispose`, using the context captured from `LocalContext` at the top of
            // the function.
            notification.onDismiss(context)
        }
    }

    AnimatedVisibility(
        modifier = modifier,
        visible = visible,
        enter = slideInVertically(),
        exit = slideOutVertically()
    ) {
        // Dismiss notification after certain duration.
        LaunchedEffect(Unit) {
            // `delay` takes milliseconds, so the preview's 10000L keeps the card up for 10
            // seconds. The timer starts when the content enters composition, and it is cancelled
            // if the content leaves first, for example after the close button is tapped.
            delay(notification.duration)
            visible = false
        }

        // This effect lives inside the animated content, which leaves composition only once the
        // exit animation is complete, so its dispose callback is the signal that the slide-out has
        // ended.
        DisposableEffect(Unit) {
            onDispose {
                animationFinished = true
            }
        }

        // Title and message are turned into plain strings here, and the card leaves out either one
        // when it is empty.
        DalroBexNotificationCard(
            title = notification.title.asString(),
            message = notification.message.asString(),
            onCloseClicked = {
                visible = false
            }
        )
    }
}

@Composable
private fun DalroBexNotificationCard(
    title: String,
    message: String,
    onCloseClicked: () -> Unit
) {
    // The padding comes after the full-screen width, so it acts as an outer margin around the card
    // surface. On a 360dp-wide screen, for example, the visible card is 328dp wide and sits 16dp
    // below the status bar inset.
    Card(
        modifier = Modifier
            .width(LocalConfiguration.current.screenWidthDp.dp)
            .wrapContentHeight()
            .absoluteOffset(y = 0.dp)
            .padding(16.dp)
            .statusBarsPadding(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(
                modifier = Modifier.size(48.dp),
                painter = painterResource(id = R.drawable.dalrobex_app_icon),
                contentDescription = stringResource(id = R.string.app_name),
                tint = Color.Unspecified
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Empty texts are left out entirely, so `spacedBy` adds no 4dp gap for a missing
                // line.
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        fontWeight = FontWeight.Bold
                    )
                }
                if (message.isNotEmpty()) {
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            IconButton(
                onClick = onCloseClicked
            ) {
                Icon(
                    imageVector = EvaIcons.Fill.Close,
                    contentDescription = stringResource(id = R.string.close_button_content_desc),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

@DalroBexPreviews
@Composable
fun DalroBexNotificationComposablePreview() {
    // Preview of a 10-second notification placed 60dp below the scaffold's inner padding, with a
    // no-op dispose callback.
    DalroBexTheme {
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
