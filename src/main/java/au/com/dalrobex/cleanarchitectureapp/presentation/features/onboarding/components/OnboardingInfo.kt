/*
 * Renders the text block of an onboarding page, with a bold heading above a regular-weight body in
 * a full-width column. Both texts take their colour from getLabelInverse on the current Material
 * colour scheme, so the result depends on the theme that wraps the call site.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.onboarding.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.getLabelInverse

/**
 * Uses both strings as given. An empty title or description still emits its Text, so the 6.dp gap
 * between the two stays in the layout.
 */
@Composable
fun OnboardingInfo(
    title: String,
    description: String,
) {
    // Fills the width and sizes its height to the two texts. spacedBy(6.dp, Top) puts a fixed 6.dp
    // gap between the title and the description and packs them at the top.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start,
    ) {
        // Heading style: 28.sp text on a 34.sp line height, at weight 700 (bold).
        Text(
            text = title,
            style = TextStyle(
                fontSize = 28.sp,
                fontWeight = FontWeight(700),
                fontFamily = FontFamily.Default,
                color = MaterialTheme.colorScheme.getLabelInverse(),
                letterSpacing = 0.36.sp,
                lineHeight = 34.sp,
            )
        )
        // Body style: 22.sp text on 28.sp lines, at weight 400 (normal), in the same inverse label
        // colour as the title.
        Text(
            text = description,
            style = TextStyle(
                fontSize = 22.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily.Default,
                color = MaterialTheme.colorScheme.getLabelInverse(),
                letterSpacing = 0.35.sp,
                lineHeight = 28.sp
            )
        )
    }
}

/**
 * Wrapped in DalroBexTheme so getLabelInverse resolves against the app colour scheme rather than
 * the default one.
 */
@Preview(name = "Onboarding Info")
@Composable
private fun OnboardingInfoPreview() {
    DalroBexTheme {
        OnboardingInfo(
            title = "Welcome to the app",
            description = "This is a description of the app",
        )
    }
}
