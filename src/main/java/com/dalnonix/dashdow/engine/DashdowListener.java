package com.dalnonix.dashdow.engine;

import android.os.Parcelable;
import android.view.MotionEvent;

/**
 * Listener interface for the Dashdow actions.
 * <p>
 * You can use the following interface for the inner components related with the
 * own created Dashdows.
 */
public abstract class DashdowListener {

    /**
     * Called when the view is created.
     */
    public abstract void onCreate(Dashdow dashdow);

    /**
     * Called after the view is measured, before the size is applied.
     */
    public boolean onSize(Dashdow dashdow, int width, int height) {
        // Return true to keep the current params and measured sizes instead of the new
        // measurement.
        return false;
    }

    /**
     * Called before the view is attached to the window.
     */
    public boolean onAttach(Dashdow dashdow) {
        // Returning true skips addView; attached stays false.
        return false;
    }

    /**
     * Called before the view is shown.
     */
    public boolean onShow(Dashdow dashdow) {
        // Returning true skips sizing, positioning and the whole show animation.
        return false;
    }

    /**
     * Called after the show animation has ended.
     */
    public boolean onShowed(Dashdow dashdow) {
        // Returning true keeps the show listener and skips the automatic snap.
        return false;
    }

    /**
     * Called when the view is updated with extra data.
     */
    public boolean onUpdate(Dashdow dashdow, Parcelable param) {
        return false;
    }

    /**
     * Called when the user wants to move the window.
     */
    public boolean onMoveStart(Dashdow dashdow) {
        return false;
    }

    /**
     * Called when the user action is moving the window.
     */
    public boolean onMove(Dashdow dashdow, int x, int y) {
        // Returning true skips clamping and the window update.
        return false;
    }

    /**
     * Called when the user action is sending the touch event.
     */
    public boolean onTouch(Dashdow dashdow, MotionEvent event) {
        // Returning true skips the press-feedback scaling.
        return false;
    }

    /**
     * Called when the user action is ended the movement.
     */
    public boolean onMoveEnd(Dashdow dashdow) {
        return false;
    }

    /**
     * Called before closing the view.
     */
    public boolean onClose(Dashdow dashdow) {
        return false;
    }

    /**
     * Called after the close animation has ended.
     */
    public boolean onClosed(Dashdow dashdow) {
        // Returning true skips the automatic detach and destroy.
        return false;
    }

    /**
     * Called before detaching the view from the window.
     */
    public boolean onDetach(Dashdow dashdow) {
        return false;
    }

    /**
     * Called before destroying the object and the view.
     */
    public boolean onDestroy(Dashdow dashdow) {
        // Returning true keeps the object alive with all references intact.
        return false;
    }

    /**
     * Called on the click action.
     */
    public boolean onClick(Dashdow dashdow) {
        return false;
    }

    /**
     * Called on the long click action.
     */
    public boolean onLongClick(Dashdow dashdow) {
        return false;
    }

    /**
     * Called on the outside click action.
     */
    public boolean onOutsideClick(Dashdow dashdow) {
        return false;
    }

    /**
     * Called on the begin of the snapping animation.
     */
    public boolean onSnapStart(Dashdow dashdow) {
        return false;
    }

    /**
     * Called on each frame of the snapping animation.
     */
    public boolean onSnapMove(Dashdow dashdow, int x, int y) {
        // Returning true leaves x and y unapplied; position is then up to the listener.
        return false;
    }

    /**
     * Called at the end of the snapping animation.
     */
    public boolean onSnapEnd(Dashdow dashdow) {
        return false;
    }
}
