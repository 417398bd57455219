/*
 * Popup is a Dashdow window that sits beside its Head, vertically centred on it and on the side
 * couple picks from head.isLeft. Showing, resizing and updating all re-couple it, while showed and
 * closed report back to the head, which relays to its listener. Clicks outside and configuration
 * changes close it. Builder sets fields, forces keyboard and attach, and calls create;
 * Head.Builder supplies the head.
 */
package com.dalnonix.dashdow;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.view.View;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.DashdowListener;

public class Popup extends Dashdow {
    /**
     * Set by Head.Builder.build and cleared in destroy; null until then.
     */
    public Head head;

    private Popup(Context context) {
        super(context);
    }

    //
    // Life cycle callbacks
    //

    @Override
    public void show() {
        // Coupling before the base show places the popup next to the head before it appears.
        if (head != null) {
            couple();
        }
        super.show();
    }

    @Override
    protected void showed() {
        if (head != null) {
            head.popupShowed();
        }
        super.showed();
    }

    @Override
    public void update(Parcelable p) {
        // size follows the base update so the popup re-measures and re-couples to the head.
        super.update(p);
        size();
    }

    @Override
    public void size() {
        super.size();
        if (head != null) {
            couple();
        }
    }

    @Override
    public void close() {
        // The pivot faces the head: x is 0 when the head is on the left, since the popup then lies
        // to its right, otherwise the right edge; y is half the height.
        View content = contentView.getChildAt(0);
        content.setPivotX(head.isLeft() ? 0 : widthMeasured);
        content.setPivotY(heightMeasured / 2);
        super.close();
    }

    @Override
    protected void closed() {
        if (head != null) {
            head.popupClosed();
        }

        super.closed();
    }

    //
    // Default actions
    //

    @Override
    protected void outsideClick() {
        super.outsideClick();
        close();
    }

    //
    // Callbacks
    //

    @Override
    public void configChanged(Configuration c) {
        // Only closes; the base configuration handling is not run.
        close();
    }

    @Override
    public void destroy() {
        super.destroy();
        head = null;
    }

    //
    // Interface
    //

    @Override
    public void pivot() {
        View content = contentView.getChildAt(0);
        content.setPivotX(head.isLeft() ? 0 : widthMeasured);
        content.setPivotY(heightMeasured / 2);
    }

    public void couple() {
        // Example: a left-side head at x 0 with width 120 gives popup x 120; a right-side head at
        // x 960 with popup width 400 gives 560. For y, head y 500, head height 120 and popup
        // height 300 give 500 + 60 - 150 = 410, centring the two. Halves use integer division.
        position.x = head.isLeft() ? head.position.x + head.widthMeasured : head.position.x - widthMeasured;
        position.y = head.position.y + head.heightMeasured / 2 - heightMeasured / 2;
        move();
    }

    //
    // Builder
    //

    public static class Builder {
        private Popup popup;

        public Builder(Context context, DashdowListener listener) {
            popup = new Popup(context);
            popup.listener = listener;
        }

        public Builder setId(int id) {
            popup.id = id;
            return this;
        }

        public Builder setWidth(int width) {
            popup.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            popup.height = height;
            return this;
        }

        public Builder setAlpha(float alpha) {
            popup.alpha = alpha;
            return this;
        }

        public Builder setWidthMax(int width) {
            popup.widthMax = width;
            return this;
        }

        public Builder setHeightMax(int height) {
            popup.heightMax = height;
            return this;
        }

        public Builder setLockscreen(boolean lockscreen) {
            popup.lockscreen = lockscreen;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            popup.focusable = focusable;
            return this;
        }

        public Builder setKeyboard(boolean keyboard) {
            popup.keyboard = keyboard;
            return this;
        }

        public Builder setFeedback(float feedback) {
            popup.feedback = feedback;
            return this;
        }

        public Popup build() {
            // keyboard and attach are forced true, replacing any setKeyboard value.
            popup.keyboard = true;
            popup.attach = true;
            popup.create();

            return popup;
        }
    }
}
