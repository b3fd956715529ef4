/*
 * Runnable whose run dispatches on kind to one of seven actions, passing target as the argument;
 * kind 0 rethrows target as a Violation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package task

import androidx.fragment.app.strictmode.Violation

import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.facebook.appevents.suggestedevents.ViewObserver
import com.hjq.http.callback.BaseCallback
import com.zenlafen.tasm.gesture.arena.GestureArenaManager
import com.zenlafen.tasm.performance.fsp.FSPTracer

class CallbackRunnable(obj: Any?, type: Int) : Runnable {
    val target: Any?
    val kind: Int

    /**
     * Builds a kind-0 runnable holding only the violation, which run throws.
     */
    constructor(
        message: String,
        violation: Violation,
    ) : this(violation, 0)

    init {
        target = obj
        kind = type
    }

    override fun run() {
        // Every kind above 5, and any negative kind, goes to the else branch.
        when (kind) {
            0 -> throw target as Violation
            1 -> BaseCallback.a(target as BaseCallback<*>?)
            2 -> (target as BaseLoadMoreModule).loadMoreToLoading()
            3 -> GestureArenaManager.a(target as GestureArenaManager?)
            4 -> (target as ViewObserver).onGlobalLayout()
            5 -> FSPTracer.a(target as HashMap<Any?, Any?>?)
            else -> FSPTracer.e(target as FSPTracer?)
        }
    }
}
