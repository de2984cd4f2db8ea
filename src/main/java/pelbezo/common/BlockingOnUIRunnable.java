/*
 * Wraps the listener in a runnable that, once finished, sets m_bDone and wakes waiters under this
 * object's lock, and the caller waits on that flag.
 */
package pelbezo.common;

import android.app.Activity;

/**
 * Runs the listener on the activity's UI thread and blocks the calling thread until it is done.
 */
public class BlockingOnUIRunnable {
    public interface BlockingOnUIRunnableListener {
        void onRunOnUIThread();
    }

    private final Activity m_Activity;
    private final BlockingOnUIRunnableListener m_Listener;
    private boolean m_bDone = false;

    public BlockingOnUIRunnable(Activity activity, BlockingOnUIRunnableListener listener) {
        m_Activity = activity;
        m_Listener = listener;
    }

    public void startOnUiAndWait() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    m_Listener.onRunOnUIThread();
                } finally {
                    synchronized (BlockingOnUIRunnable.this) {
                        m_bDone = true;
                        BlockingOnUIRunnable.this.notifyAll();
                    }
                }
            }
        };
        // With no activity, the listener runs on the calling thread.
        if (m_Activity == null) {
            r.run();
            return;
        }
        synchronized (this) {
            m_Activity.runOnUiThread(r);
            // The lock is held while posting, so the notify cannot come before wait starts. If the
            // caller is already on the UI thread, runOnUiThread runs r immediately and the flag is
            // already set.
            while (!m_bDone) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // On interruption the method returns without waiting further, possibly before
                    // the listener has finished.
                    return;
                }
            }
        }
    }
}
