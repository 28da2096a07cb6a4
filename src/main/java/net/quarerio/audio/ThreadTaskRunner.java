/*
 * Runnable that forwards to one of three static routines on AudioRecorder's thread classes, chosen
 * by selector: 0 and 1 go to RecordingThread, and any other value goes to VoxThread. target is
 * cast to the matching class, so a mismatched thread throws ClassCastException when run.
 */
package net.quarerio.audio;

public final class ThreadTaskRunner implements Runnable {

    /** Selects which thread routine {@link #run()} dispatches to. */
    public final int selector;
    public final Thread target;

    public ThreadTaskRunner(Thread target, int selector) {
        this.selector = selector;
        this.target   = target;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0: AudioRecorder.RecordingThread.invokeVoxCheck((AudioRecorder.RecordingThread) target); return;
            case 1: AudioRecorder.RecordingThread.invokeMainNotify((AudioRecorder.RecordingThread) target); return;
            default: AudioRecorder.VoxThread.invokeMainVox((AudioRecorder.VoxThread) target); return;
        }
    }

}
