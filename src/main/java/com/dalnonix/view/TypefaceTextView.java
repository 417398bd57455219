package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnonix.R;
import com.dalnonix.utils.TypefaceUtils;

/**
 * TextView drawn with the font of assets/fonts that its typeface attribute names.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(this, attrs, defStyle);
    }

    /**
     * Shared by the Typeface views: without the attribute the view keeps its default font.
     */
    static void setTypeface(TextView view, AttributeSet attrs, int defStyle) {
        final TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.com_dalnonix, defStyle, 0);

        // Typeface attribute: the file name in assets/fonts without ".ttf"
        final String typeface = a.getString(R.styleable.com_dalnonix_typeface);
        if (typeface != null) {
            view.setTypeface(TypefaceUtils.get(view.getContext(), typeface));
        }

        a.recycle();
    }
}
