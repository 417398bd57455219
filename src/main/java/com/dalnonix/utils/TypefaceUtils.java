/*
 * Loads typefaces from assets/fonts/<name>.ttf and keeps up to 12 in an LRU cache keyed by name,
 * so repeated requests reuse one Typeface and evicted ones are reloaded on demand.
 */
package com.dalnonix.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

/**
 * Typeface Utils
 */
public class TypefaceUtils {

    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    public static Typeface get(Context context, String typeface){

        if (typefaceCache.get(typeface) == null){
            Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/" + typeface + ".ttf");
            typefaceCache.put(typeface, t);
        }

        return typefaceCache.get(typeface);
    }
}
