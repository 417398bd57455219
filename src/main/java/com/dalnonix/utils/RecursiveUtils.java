/*
 * Gathers every descendant of a ViewGroup that is an instance of one class. findViews hands a
 * fresh list to find, which walks children in index order, adds matches and recurses into nested
 * groups, so a matching group comes before its own matches.
 */
package com.dalnonix.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Recursive Utils
 */
public class RecursiveUtils {

    /**
     * Finds every view of one class below a ViewGroup, at any depth, in layout order.
     */
    public static class RecursiveFinder<T extends View> {

        /**
         * Tested with isInstance, so subclasses of this class match too, and the parent passed to
         * findViews is never tested itself.
         */
        private final Class<T> type;

        public RecursiveFinder(Class<T> type) {
            this.type = type;
        }

        public List<T> findViews(ViewGroup parent) {
            List<T> views = new ArrayList<>();
            find(parent, views);
            return views;
        }

        private void find(ViewGroup parent, List<T> views) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);

                if (type.isInstance(child)) {
                    views.add(type.cast(child));
                }
                if (child instanceof ViewGroup) {
                    find((ViewGroup) child, views);
                }
            }
        }
    }
}
