/*
 * Shifts a view up when the soft keyboard would cover an anchor view and resets it when the
 * keyboard hides. On each layout it compares the anchor's bottom in window coordinates with the
 * decor bottom minus the IME inset. It records state in two BooleanRefs shared with the listener's
 * creator.
 */
package keyboard

import android.view.View
import android.view.ViewTreeObserver
import android.view.Window

import androidx.core.view.ViewCompat

import kotlin.jvm.internal.Ref

class SoftInputLayoutListener(
    val anchorView: View?,
    val translatedView: View?,
    val window: Window,
    val matchEditTextFlag: Ref.BooleanRef,
    val shownFlag: Ref.BooleanRef
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val win = window
        val edit = matchEditTextFlag
        val show = shownFlag
        val anchor = anchorView
        val view = translatedView

        val anchorY = if (anchor != null && view != null) {
            IntArray(2).let { pos ->
                anchor.getLocationInWindow(pos)
                pos[1] + anchor.height
            }
        } else {
            0
        }
        val decor = win.decorView
        val asensor = decor.bottom
        val rootInsets = ViewCompat.getRootWindowInsets(decor) ?: return
        // 8 is the IME insets type
        val keyboardHeight = rootInsets.getInsets(8).bottom

        // Decor bottom 2000, anchor bottom 1500 and keyboard 800 give -300, moving the view up
        // 300; a 400 keyboard gives 100, clamped to 0.
        val bottomLimit: Float = ((asensor - anchorY - keyboardHeight).toFloat())
        if (rootInsets.isVisible(8)) {
            edit.element = true
            // Applied only on the hidden-to-shown change, so later layouts while open keep the
            // first offset.
            if (!show.element && view != null) {
                view.translationY = bottomLimit.coerceAtMost(0f)
            }
            show.element = true
        } else {
            if (show.element && edit.element && view != null) {
                view.translationY = 0f
            }
            show.element = false
        }
    }
}
