package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.components

import androidx.compose.foundation.gestures.DraggableAnchors

enum class DragAnchors {
    Start, // Top position of the sheet
    Center, // Middle position of the sheet
    End // Bottom position of the sheet
    ;

    companion object {

        @Suppress("CyclomaticComplexMethod")
        fun getAnchors(
            screenHeight: Float,
            dragHandleHeight: Float,
            isKeyboardOpen: Boolean,
        ) = DraggableAnchors {
            // With the keyboard open, Start equals Center, so the sheet can't rise above the
            // middle. For example, height 1000 and handle 40 put both at 460.
            Start at if (isKeyboardOpen) screenHeight * 0.5f - dragHandleHeight else 0f
            Center at screenHeight * 0.5f - dragHandleHeight
            End at screenHeight * 0.9f - dragHandleHeight
        }
    }
}
