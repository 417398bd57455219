/*
 * Trash is a drop target shown at the bottom centre of the screen while a window is dragged.
 * During a drag the trash drifts toward the finger via its magnet springs, pulls the dragged
 * window onto its centre when it enters the detection zone and lets it follow the finger again
 * when it leaves. On release the trash closes, and a window dropped inside is closed too. A true
 * return from the dashdow* methods tells the caller the trash has taken over that step.
 */
package com.dalnonix.dashdow;

import android.content.Context;
import android.graphics.Point;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.DashdowListener;
import com.dalnonix.dashdow.utils.Utils;

public class Trash extends Dashdow {
    /**
     * Fraction of the trash's size added as a margin on each side of the detection zone; 0.5 with
     * a 200-pixel trash widens it by 100 pixels each way.
     */
    public float detector;
    private final float SPRING_SNAP_TENSION = 800f;
    private final float SPRING_SNAP_FRICTION = 30f;
    /**
     * Largest drift of the trash from its default position: a tenth of the shorter display side,
     * so 1080 by 1920 gives 108.
     */
    private final float MAGNET;

    /**
     * xSnap and ySnap move the dragged window; xMagnet and yMagnet move the trash itself.
     */
    protected Spring xSnap = springSystem.createSpring();
    protected Spring ySnap = springSystem.createSpring();
    protected Spring xMagnet = springSystem.createSpring();
    protected Spring yMagnet = springSystem.createSpring();


    private Trash(Context context) {
        super(context);
        MAGNET = Math.min(Utils.getDisplayWidth(context), Utils.getDisplayHeight(context)) * 0.1f;
    }

    //
    // Life cycle callbacks
    //

    @Override
    public void create() {
        super.create();
        // Only the snap springs get the 800/30 config; the magnet springs keep their default.
        xSnap.setSpringConfig(new SpringConfig(SPRING_SNAP_TENSION, SPRING_SNAP_FRICTION));
        ySnap.setSpringConfig(new SpringConfig(SPRING_SNAP_TENSION, SPRING_SNAP_FRICTION));
    }

    @Override
    public void show() {
        position.x = getDefaultPosition().x;
        position.y = getDefaultPosition().y;
        super.show();
    }

    //
    // Interface
    //

    public Point getCenter() {
        Point result = new Point();
        result.x = position.x + widthMeasured / 2;
        result.y = position.y + heightMeasured / 2;

        return result;
    }

    public boolean dashdowMoveStart(final Dashdow dashdow) {
        // Magnet listeners are added on every call and removed only in dashdowMoveEnd, so each
        // start needs a matching end. Seeding the springs at the present position makes later end
        // values animate from there. Returns false so the head's base move start also runs.
        show();

        xMagnet.addListener(
                new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        position.x = (int) spring.getCurrentValue();
                        move();
                    }
                }
        );
        yMagnet.addListener(
                new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        position.y = (int) spring.getCurrentValue();
                        move();
                    }
                }
        );

        xMagnet.setCurrentValue(position.x);
        yMagnet.setCurrentValue(position.y);

        return false;
    }

    public boolean dashdowMoveTouch(final int x, final int y, final Dashdow dashdow) {
        // Four cases, checked in order by testing the finger target (x, y) and the window's
        // current position against the zone.
        if (entered(x, y, dashdow)) {
            // On entry the snap springs take over the window with clamping off, so it may
            // overshoot. Example: trash at x 440, width 200, centre 540; a 120-wide window ends at
            // 480.
            xSnap.removeAllListeners();
            ySnap.removeAllListeners();
            xSnap.setOvershootClampingEnabled(false);
            ySnap.setOvershootClampingEnabled(false);

            xSnap.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    dashdow.position.x = (int) spring.getCurrentValue();
                    dashdow.move();
                }
            });
            ySnap.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    dashdow.position.y = (int) spring.getCurrentValue();
                    dashdow.move();
                }
            });

            xSnap.setCurrentValue(dashdow.position.x);
            ySnap.setCurrentValue(dashdow.position.y);

            xSnap.setEndValue(getCenter().x - dashdow.widthMeasured / 2);
            ySnap.setEndValue(getCenter().y - dashdow.heightMeasured / 2);
        } else if (leaved(x, y, dashdow)) {
            // On leaving, clamping is on and the springs head for the finger; a spring still
            // moving keeps its current value so the motion stays continuous.
            xSnap.removeAllListeners();
            ySnap.removeAllListeners();
            xSnap.setOvershootClampingEnabled(true);
            ySnap.setOvershootClampingEnabled(true);

            xSnap.addListener(
                    new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            dashdow.position.x = (int) spring.getCurrentValue();
                            dashdow.move();
                        }
                    }
            );
            ySnap.addListener(
                    new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            dashdow.position.y = (int) spring.getCurrentValue();
                            dashdow.move();
                        }
                    }
            );

            if (xSnap.isAtRest())
                xSnap.setCurrentValue(dashdow.position.x);
            xSnap.setEndValue(x);

            if (ySnap.isAtRest())
                ySnap.setCurrentValue(dashdow.position.y);
            ySnap.setEndValue(y);
        } else if (inside(dashdow)) {
            // Still inside: the trash drifts to its magnet target and the window is aligned on
            // that target's centre, directly if the snap spring is at rest, otherwise by
            // retargeting the running spring.
            int magnetX = getMagnetX(x, dashdow);
            int magnetY = getMagnetY(y, dashdow);

            xMagnet.setEndValue(magnetX);
            yMagnet.setEndValue(magnetY);

            if (xSnap.isAtRest()) {
                dashdow.position.x = magnetX + widthMeasured / 2 - dashdow.widthMeasured / 2;
            } else {
                xSnap.setEndValue(magnetX + widthMeasured / 2 - dashdow.widthMeasured / 2);
            }

            if (ySnap.isAtRest()) {
                dashdow.position.y = magnetY + heightMeasured / 2 - dashdow.heightMeasured / 2;
            } else {
                ySnap.setEndValue(magnetY + heightMeasured / 2 - dashdow.heightMeasured / 2);
            }

            move();
        } else {
            // Outside the zone: dropping the snap listeners stops any running snap from driving
            // the window, and false lets the head follow the finger normally.
            xSnap.removeAllListeners();
            ySnap.removeAllListeners();

            xMagnet.setEndValue(getMagnetX(x, dashdow));
            yMagnet.setEndValue(getMagnetY(y, dashdow));

            move();

            return false;
        }

        return true;
    }

    public boolean dashdowMoveEnd(final Dashdow dashdow) {
        boolean result = false;

        // Listeners go first so no animation moves either window after the drop; then the trash
        // closes, and a window positioned inside the zone is closed and true returned.
        xSnap.removeAllListeners();
        ySnap.removeAllListeners();
        xMagnet.removeAllListeners();
        yMagnet.removeAllListeners();

        close();

        if (inside(dashdow)) {
            dashdow.close();
            result = true;
        }

        return result;
    }

    public boolean dashdowSnapStart(Dashdow dashdow) {
        return false;
    }

    public boolean dashdowSnapEnd(Dashdow dashdow) {
        // Hides the trash but returns false so the head's base snap end still runs.
        close();
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();

        xSnap = null;
        ySnap = null;
        xMagnet = null;
        yMagnet = null;
    }

    //
    // Helpers
    //

    private Point getDefaultPosition() {
        // Horizontally centred and touching the bottom edge: display 1080 by 1920 with a 200 by
        // 200 trash gives (440, 1720).
        return new Point(Utils.getDisplayWidth(context) / 2 - widthMeasured / 2, Utils.getDisplayHeight(context) - heightMeasured);
    }

    private boolean entered(int x, int y, Dashdow dashdow) {
        return inside(x, y, dashdow) && !inside(dashdow);
    }

    private boolean leaved(int x, int y, Dashdow dashdow) {
        return inside(dashdow) && !inside(x, y, dashdow);
    }

    private boolean inside(Dashdow dashdow) {
        return inside(dashdow.position.x, dashdow.position.y, dashdow);
    }

    private boolean inside(int x, int y, Dashdow dashdow) {
        // True when the window box at (x, y) fits wholly within the trash box widened by the
        // detector margins. Example: trash at x 440, width 200, margin 100 accepts a 120-wide
        // window for x from 340 to 620.
        return x >= position.x - getDetectorHorizontal()
                && x + dashdow.widthMeasured <= position.x + widthMeasured + getDetectorHorizontal()
                && y >= position.y - getDetectorVertical()
                && y + dashdow.heightMeasured <= position.y + heightMeasured + getDetectorVertical();
    }

    private int getDetectorHorizontal() {
        return (int) (widthMeasured * detector);
    }

    private int getDetectorVertical() {
        return (int) (heightMeasured * detector);
    }

    private int getMagnetX(int x, Dashdow dashdow) {
        // Shifts the default x by MAGNET times the window centre's offset from getCenterX, divided
        // by getCenterX. With getCenterX 540, MAGNET 108, width 120 and x 900: (60 + 900 - 540) /
        // 540 ≈ 0.78, giving 440 + 84 = 524. The half width is integer-divided before the float
        // cast.
        return (int) (getDefaultPosition().x + ((float) (dashdow.widthMeasured / 2 + x - Utils.getCenterX(context)) / Utils.getCenterX(context)) * MAGNET);
    }

    private int getMagnetY(int y, Dashdow dashdow) {
        // Raises the default y by MAGNET scaled by the window centre's distance from the bottom as
        // a fraction of display height: display 1920, height 120, y 900 gives (1 - 960/1920) * 108
        // = 54, so 1720 - 54 = 1666.
        return (int) (getDefaultPosition().y - (1f - (float) (dashdow.heightMeasured / 2 + y) / Utils.getDisplayHeight(context)) * MAGNET);
    }

    //
    // Builder
    //

    public static class Builder {
        private Trash trash;

        public Builder(Context context, DashdowListener listener) {
            trash = new Trash(context);
            trash.listener = listener;
        }

        public Builder setWidth(int width) {
            trash.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            trash.height = height;
            return this;
        }

        public Builder setLockscreen(boolean lockscreen) {
            trash.lockscreen = lockscreen;
            return this;
        }

        public Builder setDetector(float detector) {
            trash.detector = detector;
            return this;
        }

        public Trash build() {
            // No flags are forced here; build only runs create.
            trash.create();

            return trash;
        }
    }
}
