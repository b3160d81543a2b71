package au.com.dalrobex.cleanarchitectureapp.domain.model

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Represents a string source that can come from either a resource ID or a plain string.
 * Supports optional format arguments for string resources (e.g. parameterized text).
 */
sealed class TextSource {
    data class Res(val resId: Int, val formatArgs: List<Any> = emptyList()) : TextSource()
    data class Str(val value: String) : TextSource()

    companion object {
        @Composable
        fun TextSource.asString(): String = when (this) {
            is Res -> {
                if (formatArgs.isNotEmpty())
                    // Spread so each element fills its own format placeholder; passing the list
                    // itself would be one argument.
                    stringResource(resId, *formatArgs.toTypedArray())
                else
                    stringResource(resId)
            }
            is Str -> value
        }
        @Composable @JvmName("asStringOf") fun asString(textSource: TextSource): String = textSource.asString()

        /**
         * Non-composable counterpart for callers holding a Context; keep its branches in step with
         * the composable one.
         */
        fun TextSource.asString(context: Context): String = when (this) {
            is Res -> {
                if (formatArgs.isNotEmpty())
                    context.getString(resId, *formatArgs.toTypedArray())
                else
                    context.getString(resId)
            }
            is Str -> value
        }
    }
}
