/*
 * Runs one step of a MediaManager.PlaybackTask later. Kinds 0 to 3 select the first to fourth
 * step, and any other kind runs the fifth. Each scheduled step therefore needs its own instance,
 * with the kind set at construction.
 */
package com.gardera.daxin.manager;

public final class PlaybackStepRunnable implements Runnable  {

    public PlaybackStepRunnable(MediaManager.PlaybackTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    public final int kind;

    public final MediaManager.PlaybackTask task;

    @Override
    public final void run() {
        switch (kind) {
        case 0: MediaManager.PlaybackTask.runFirstStep(task); return;
        case 1: MediaManager.PlaybackTask.runSecondStep(task); return;
        case 2: MediaManager.PlaybackTask.runThirdStep(task); return;
        case 3: MediaManager.PlaybackTask.runFourthStep(task); return;
        default: MediaManager.PlaybackTask.runFifthStep(task); return;
        }
    }
}
