package org.belrito.iris.activity;

/**
 * Lifecycle state of a BaseActivity: ready once it has resumed the first time, resumed between
 * onResume and onPause, and two flags the screen sets for itself (landing page update, pending
 * reset). BaseActivity keeps ready and resumed up to date.
 */
public class ActivityState {

    private boolean ready;
    private boolean resumed;
    private boolean updateLandingPage;
    private boolean resetPending;

    /**
     * True from the first onResume until onDestroy.
     */
    public boolean isReady() {
        return ready;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isResumed() {
        return resumed;
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public boolean shouldUpdateLandingPage() {
        return updateLandingPage;
    }

    public void setUpdateLandingPage(boolean updateLandingPage) {
        this.updateLandingPage = updateLandingPage;
    }

    /**
     * A reset to the landing page that waits for the next resume. BaseActivity clears it once that
     * resume has run (onPostResume).
     */
    public boolean isResetPending() {
        return resetPending;
    }

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }
}
