/*
 * A text-entry dialog that uses theme_dialog and the dialog_text layout, with an editable field, a
 * title and two buttons. Accept dismisses the dialog and passes the field's current contents as a
 * String to onText; cancel dismisses it and calls onCancel. Neither callback runs without a
 * listener. setText pre-fills the field, setColor tints only the accept button, and all setters
 * return this for chaining.
 */
package com.dalnonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dalnonix.R;
import com.dalnonix.view.TypefaceButton;
import com.dalnonix.view.TypefaceEditText;
import com.dalnonix.view.TypefaceTextView;

public class TextDialog extends Dialog {

    public interface TextListener {

        void onText(String text);
        void onCancel();

    }

    private TypefaceTextView title;
    private TypefaceEditText text;

    private TypefaceButton accept;
    private TypefaceButton cancel;

    private TextListener listener;

    public TextDialog(Context context) {
        super(context, R.style.theme_dialog);

        // Must come before setContentView, because Android rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text);

        title = (TypefaceTextView) findViewById(R.id.title);
        text = (TypefaceEditText) findViewById(R.id.text);

        accept = (TypefaceButton) findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {
                    // The field is read at click time, so whatever the user typed after any
                    // setText pre-fill is what gets passed on.
                    listener.onText(text.getText().toString());
                }
            }
        });

        cancel = (TypefaceButton) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public TextDialog setTitle(String title) {
        this.title.setText(title);

        return this;
    }

    /**
     * This pre-fills the editable field the user types into, not a fixed label.
     */
    public TextDialog setText(String text) {
        this.text.setText(text);

        return this;
    }

    public TextDialog setColor(int color) {
        accept.setTextColor(color);

        return this;
    }

    public TextDialog setTextListener(TextListener listener) {
        this.listener = listener;

        return this;
    }

}
