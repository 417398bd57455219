package com.dalnonix.dashdow.engine;

/**
 * Even simpler interface for the popups.
 * <p>Override onCreate method to fill the view with data and logic.</p>
 */
public abstract class PopupListener extends DashdowListener {
}
