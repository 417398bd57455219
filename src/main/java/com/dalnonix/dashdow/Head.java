/*
 * Head is a draggable floating window that can carry a Popup beside it and hand drag events to a
 * Trash. Each drag and snap step is offered to the trash first, and the base Dashdow behaviour
 * runs only when the trash's handler returns false. Every move re-couples the popup to the head's
 * new position, and update, configuration changes, close and destroy are passed on to the popup
 * around the head's own handling. Instances come only from Builder, which sets fields, forces some
 * flags, calls create and then links the popup back to the head.
 */
package com.dalnonix.dashdow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Parcelable;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.DashdowListener;
import com.dalnonix.dashdow.engine.HeadListener;
import com.dalnonix.dashdow.utils.Utils;

public class Head extends Dashdow {
    protected Popup popup;
    protected Trash trash;

    /**
     * Spring pair from the inherited springSystem; their listeners below copy values into
     * position, and destroy tears them down.
     */
    protected Spring trashSnapX = springSystem.createSpring();
    protected Spring trashSnapY = springSystem.createSpring();

    /**
     * Truncates the spring value to int, stores it as position.x and calls move, so any popup is
     * re-coupled on every frame.
     */
    protected SimpleSpringListener trashSnapXListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            position.x = (int) spring.getCurrentValue();
            move();
        }
    };

    protected SimpleSpringListener trashSnapYListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            position.y = (int) spring.getCurrentValue();
            move();
        }
    };

    private Head(Context context) { super(context); }

    //
    // Life cycle callbacks
    //

    @Override
    public void create() {
        super.create();
        // Listeners are attached after the base create; destroy removes them again before nulling
        // the springs.
        trashSnapX.addListener(trashSnapXListener);
        trashSnapY.addListener(trashSnapYListener);
    }

    /**
     * Runs only while the popup's maximum width is still MATCH_PARENT. It is then set to the
     * screen width beside the head plus the hidden part given by offset. For example, display
     * 1080, widthMeasured 120 and offset 0.5 give 1080 - 120 + 60 = 1020.
     */
    @Override
    public void size() {
        super.size();
        if (popup != null && popup.widthMax == MATCH_PARENT) {
            popup.setWidthMax((int) ((float) (Utils.getDisplayWidth(context) - widthMeasured + widthMeasured * offset)));
        }
    }

    @Override
    public void update(Parcelable p) {
        // The same payload goes to the popup, which then re-measures and re-couples itself.
        super.update(p);
        if (popup != null) {
            popup.update(p);
        }
    }

    //
    // Default actions
    //

    @Override
    protected void click() {
        super.click();
        // Shows the popup unless it is still closing without having finished.
        if (popup != null && (popup.isClosed() || !popup.isClosing())) {
            popup.show();
        }
    }

    //
    // Interface
    //

    @Override
    public void moveStart() {
        // Dragging always closes the popup first. Trash.dashdowMoveStart shows the trash and
        // returns false, so the base move start still runs.
        if (popup != null) popup.close();
        if (trash == null || !trash.dashdowMoveStart(this))
            super.moveStart();
    }

    @Override
    protected void moveTouch(int x, int y) {
        // The trash returns true while it drives the head itself (entering, leaving or lying in
        // its zone); then the base handling of the finger position is skipped.
        if (trash == null || !trash.dashdowMoveTouch(x, y, this))
            super.moveTouch(x, y);
    }

    @Override
    protected void moveEnd() {
        // A true result means the head was dropped inside the trash and already closed, so the
        // base move end is skipped.
        if (trash == null || !trash.dashdowMoveEnd(this))
            super.moveEnd();
    }

    @Override
    public boolean snapStart() {
        // && binds tighter than ||, so the trash is asked first and super is skipped only if it
        // answers true; Trash answers false here, so super still runs.
        return trash != null && trash.dashdowSnapStart(this) || super.snapStart();
    }

    @Override
    public boolean snapEnd() {
        // Trash.dashdowSnapEnd closes the trash and returns false, so the base snap end runs
        // afterwards.
        return trash != null && trash.dashdowSnapEnd(this) || super.snapEnd();
    }
    

    @Override
    public void move() {
        // The popup is coupled after the base move so it reads the head's updated position.
        super.move();
        if (popup != null) {
            popup.couple();
        }
    }

    //
    // Callbacks
    //

    @Override
    public void configChanged(Configuration c) {
        // Popup.configChanged only closes the popup; the head then applies the base handling.
        if (popup != null) {
            popup.configChanged(c);
        }

        super.configChanged(c);
    }

    @Override
    public void close() {
        if (popup != null) {
            popup.close();
        }
        super.close();
    }

    @Override
    public void destroy() {
        // The popup is destroyed before the head, then references are dropped; the springs lose
        // their listeners before being nulled, so neither snap spring is usable after this.
        if (popup != null) {
            popup.destroy();
        }
        super.destroy();
        popup = null;
        trash = null;

        trashSnapX.removeAllListeners();
        trashSnapX = null;

        trashSnapY.removeAllListeners();
        trashSnapY = null;
    }

    //
    // Popup callback
    //

    public void popupShowed() {
        // Only listeners that also implement HeadListener hear about the popup; a plain
        // DashdowListener is skipped.
        if (listener instanceof HeadListener) {
            ((HeadListener) listener).onPopupShowed(this);
        }
    }

    public void popupClosed() {
        if (listener instanceof HeadListener) {
            ((HeadListener) listener).onPopupClosed(this);
        }
    }

    //
    // Builder
    //

    public static class Builder {
        /**
         * Each setter writes straight into the head under construction and returns the builder for
         * chaining.
         */
        private Head head;

        public Builder(Context context, DashdowListener listener) {
            head = new Head(context);
            head.listener = listener;
        }

        public Builder setId(int id) {
            head.id = id;
            return this;
        }

        public Builder setWidth(int width) {
            head.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            head.height = height;
            return this;
        }

        public Builder setAlpha(float alpha) {
            head.alpha = alpha;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            head.focusable = focusable;
            return this;
        }

        public Builder setKeyboard(boolean keyboard) {
            head.keyboard = keyboard;
            return this;
        }

        public Builder setFeedback(float feedback) {
            head.feedback = feedback;
            return this;
        }

        public Builder setLockscreen(boolean lockscreen) {
            head.lockscreen = lockscreen;
            return this;
        }

        public Builder setPosition(Point position) {
            head.position = position;
            return this;
        }

        public Builder setMoveable(boolean moveable) {
            head.moveable = moveable;
            return this;
        }

        public Builder setOffset(float offset) {
            head.offset = offset;
            return this;
        }

        public Builder setSnap(boolean snap) {
            head.snap = snap;
            return this;
        }

        public Builder setOverflow(boolean overflow) {
            head.overflow = overflow;
            return this;
        }

        public Builder setPopup(Popup popup) {
            head.popup = popup;
            return this;
        }

        public Builder setTrash(Trash trash) {
            head.trash = trash;
            return this;
        }

        public Builder setServiceListener(Dashdow.ServiceListener serviceListener) {
            head.serviceListener = serviceListener;
            return this;
        }

        public Head build() {
            // These four flags are forced to true, so values given through setKeyboard or
            // setOverflow are replaced.
            head.keyboard = true;
            head.overflow = true;
            head.attach = true;
            head.destroy = true;
            head.create();

            // The back-reference is set after create; Popup uses it to couple beside the head and
            // to report show and close.
            if (head.popup != null) {
                head.popup.head = head;
            }

            return head;
        }
    }
}
