/*
 * Draws a circular countdown: a progress ring sized from the screen width, with an end-time label
 * and a larger remaining-time label centred inside it. Progress and remaining time arrive as
 * Compose State, so the caller can update them without passing new arguments, while the end-time
 * text is a plain string. A themed preview renders it at 65% progress.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.progressPrimary
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.progressSecondary

/**
 * Circular timer: ring progress + center stack (end time above time remaining).
 */
@Composable
fun SessionsCircleTimerView(
    progress: State<Float>,
    timeRemainingText: State<String>,
    endTimeText: String
) {
    // Ring diameter is the screen width minus the surrounding horizontal insets
    val size = LocalConfiguration.current.screenWidthDp - 32 - 96
    // The two children overlap in this Box, so the second same-size Box sits exactly over the ring
    // and its content lands in the ring's centre.
    Box {
        // The progress lambda defers its read to drawing, but the colour check reads
        // progress.value during composition, so every progress change also recomposes; at 0.65 the
        // ring uses progressPrimary, and at 0.1 or below it uses progressSecondary.
        CircularProgressIndicator(
            progress = { progress.value },
            modifier = Modifier.size(size.dp),
            color = if (progress.value > 0.1f) MaterialTheme.colorScheme.progressPrimary else MaterialTheme.colorScheme.progressSecondary,
            strokeWidth = 10.dp,
            trackColor = Color.LightGray
        )
        // The 48dp padding shrinks the text area on each side, for example a 232dp ring leaves
        // 136dp for the labels.
        Box(
            modifier = Modifier.size(size.dp).padding(48.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = endTimeText,
                    color = MaterialTheme.colorScheme.labelSecondary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = timeRemainingText.value,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.displaySmall,
                )
                // This trailing gap adds 4dp below the remaining time, lifting the centred column
                // by 2dp.
                Spacer(modifier = Modifier.height(4.dp))
            }
        }
    }
}

@DalroBexPreviews
@Composable
private fun SessionsCircleTimerPreview() {
    DalroBexTheme {
        // The state is remembered so the preview keeps one State object across recompositions.
        val progress = remember { mutableFloatStateOf(0.65f) }
        SessionsCircleTimerView(
            progress = progress,
            timeRemainingText = remember { mutableStateOf("00:03:06") },
            endTimeText = "Ends 13:06",
        )
    }
}
