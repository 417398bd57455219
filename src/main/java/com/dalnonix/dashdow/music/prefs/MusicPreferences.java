/*
 * Preference keys and default values shared by the music head, popup and services. Most keys name
 * one setting, but PREF_X and PREF_Y are prefixes: AbstractMusicService appends the head id to
 * them, so each head keeps its own stored position. Where a boolean or float setting has a shared
 * default, it sits next to the keys as a VALUE_ constant.
 */
package com.dalnonix.dashdow.music.prefs;

public class MusicPreferences {

    /**
     * Used with the head id appended, so head 0 stores its position under this key plus "0". The
     * same holds for PREF_Y.
     */
    public static final String PREF_X                                = "com.dalnonix.dashdow.music.X";
    public static final String PREF_Y                                = "com.dalnonix.dashdow.music.Y";
    public static final String PREF_LOCKSCREEN                       = "com.dalnonix.dashdow.music.LOCKSCREEN";
    public static final String PREF_ALPHA                            = "com.dalnonix.dashdow.music.ALPHA";
    public static final String PREF_COLOR                            = "com.dalnonix.dashdow.music.COLOR";
    public static final String PREF_BORDER                           = "com.dalnonix.dashdow.music.BORDER";
    public static final String PREF_SNAP                             = "com.dalnonix.dashdow.music.SNAP";
    public static final String PREF_SIZE_HEAD                        = "com.dalnonix.dashdow.music.SIZE_HEAD";
    public static final String PREF_BADGE                            = "com.dalnonix.dashdow.music.BADGE";
    public static final String PREF_ACTIVE                           = "com.dalnonix.dashdow.music.ACTIVE";
    public static final String PREF_SIZE_FONT_TIME                   = "com.dalnonix.dashdow.music.SIZE_FONT_TIME";
    public static final String PREF_SIZE_FONT_MESSAGE                = "com.dalnonix.dashdow.music.SIZE_FONT_MESSAGE";
    public static final String PREF_COLOR_FONT_MESSAGE               = "com.dalnonix.dashdow.music.COLOR_FONT_MESSAGE";
    public static final String PREF_CLOSE_ON_SEND                    = "com.dalnonix.dashdow.music.CLOSE_ON_SEND";
    public static final String PREF_COLOR_OUTBOX                     = "com.dalnonix.dashdow.music.COLOR_OUTBOX";
    public static final String PREF_COLOR_BACKGROUND                 = "com.dalnonix.dashdow.music.COLOR_BACKGROUND";
    public static final String PREF_COLOR_FONT_MESSAGE_OUTBOX        = "com.dalnonix.dashdow.music.COLOR_FONT_MESSAGE_OUTBOX";
    public static final String PREF_THEME                            = "com.dalnonix.dashdow.music.THEME";

    /**
     * Popup settings sit under a separate "popup" segment of the key space.
     */
    public static final String PREF_SIZE_POPUP      = "com.dalnonix.dashdow.music.popup.SIZE_POPUP";
    public static final String PREF_UNLOCK          = "com.dalnonix.dashdow.music.popup.UNLOCK";
    public static final String PREF_POPUP_ON_DATA   = "com.dalnonix.dashdow.music.popup.SHOW_POPUP_ON_DATA";

    /**
     * MusicBinder.changeHeadset reads this key. While it is true, plugging in a headset shows the
     * head and unplugging closes it.
     */
    public static final String PREF_LINK_TO_HEADSET = "com.dalnonix.dashdow.music.service.LINK_TO_HEADSET";

    /**
     * Default for PREF_LOCKSCREEN. The head, popup and trash builders all read it with this
     * fallback.
     */
    public static final boolean VALUE_LOCKSCREEN = true;
    public static final boolean VALUE_POPUP_ON_DATA = true;
    public static final boolean VALUE_LINK_TO_HEADSET = true;

    /**
     * Default for PREF_ALPHA, read by the head and popup builders.
     */
    public static final float VALUE_ALPHA = 1f;

    /**
     * Values stored under PREF_THEME.
     */
    public static final int VALUE_THEME_LIGHT = 0;
    public static final int VALUE_THEME_DARK = 1;

}
