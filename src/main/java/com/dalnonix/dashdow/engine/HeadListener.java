package com.dalnonix.dashdow.engine;

/**
 * Adds two popup callbacks to DashdowListener; both return false by default.
 */
public abstract class HeadListener extends DashdowListener {

    /**
     * Called when the popup view is shown.
     */
    public boolean onPopupShowed(Dashdow popup) {
        return false;
    }

    /**
     * Called after the close animation of the popup view has ended.
     */
    public boolean onPopupClosed(Dashdow popup) {
        return false;
    }
}
