package au.com.dalrobex

/**
 * State of the app launch: loading, an error with a retry action, or a forced update.
 */
sealed interface LaunchUiState {
    data object Loading : LaunchUiState

    /**
     * Equality compares onRetry, so Errors holding different lambda instances are unequal.
     */
    data class Error(val onRetry: () -> Unit) : LaunchUiState

    data object ForceUpdate : LaunchUiState
}
