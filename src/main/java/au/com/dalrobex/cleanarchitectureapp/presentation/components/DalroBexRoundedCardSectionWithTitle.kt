/*
 * Stacks an optional small label above a full-width card with 16dp rounded corners, which pads
 * whatever content the caller passes. A preview shows it with a title and one line of text.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.com.dalrobex.cleanarchitectureapp.presentation.DalroBexPreviews
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.DalroBexTheme
import au.com.dalrobex.cleanarchitectureapp.presentation.theme.labelSecondary

@Composable
fun DalroBexRoundedCardSectionWithTitle(
	title: String = "",
	contentPadding: PaddingValues = PaddingValues(16.dp),
	content: @Composable () -> Unit,
) {
	Column(modifier = Modifier.fillMaxWidth()) {
		// An empty title, which is the default, drops both the label and the 4dp spacer, so the
		// card starts at the top of the column.
		if (title.isNotEmpty()) {
			// The 16dp start inset lines the label up with the content inside the card when the
			// default 16dp padding is used.
			Text(
				text = title,
				modifier = Modifier.padding(start = 16.dp),
				color = MaterialTheme.colorScheme.labelSecondary,
				style = MaterialTheme.typography.labelMedium,
			)
			Spacer(modifier = Modifier.height(4.dp))
		}
		Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
			// Padding is applied inside the surface, so the rounded background still fills the
			// full width. For example, PaddingValues(0.dp) lets content reach the card's edges.
			Box(modifier = Modifier.padding(contentPadding)) {
				content.invoke()
			}
		}
	}
}

/**
 * The preview is wrapped in DalroBexTheme so that labelSecondary and the typography resolve from
 * the app theme.
 */
@DalroBexPreviews
@Composable
private fun DalroBexRoundedCardSectionWithTitlePreview() = DalroBexTheme {
	BackgroundSecondaryParent {
		DalroBexRoundedCardSectionWithTitle("Heading") {
			Column(Modifier.fillMaxWidth()) {
				Text("Sub heading 1")
			}
		}
	}
}
