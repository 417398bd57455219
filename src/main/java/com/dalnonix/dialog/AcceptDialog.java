/*
 * A two-button confirmation dialog that uses theme_dialog and the dialog_accept layout. Each
 * button dismisses the dialog first and then calls onAccept or onCancel if a listener is set. The
 * setters return this so calls can be chained, and setColor tints only the accept button's text.
 */
package com.dalnonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dalnonix.R;
import com.dalnonix.view.TypefaceButton;
import com.dalnonix.view.TypefaceTextView;

public class AcceptDialog extends Dialog {

    public interface AcceptListener {

        void onAccept();
        void onCancel();

    }

    private TypefaceTextView title;
    private TypefaceTextView text;

    private TypefaceButton accept;
    private TypefaceButton cancel;

    private AcceptListener listener;

    public AcceptDialog(Context context) {
        super(context, R.style.theme_dialog);

        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_accept);

        title = (TypefaceTextView) findViewById(R.id.title);
        text = (TypefaceTextView) findViewById(R.id.text);

        accept = (TypefaceButton) findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and it closes whether or not a
                // listener has been set.
                dismiss();

                if (listener != null) {
                    listener.onAccept();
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

    public AcceptDialog setTitle(String title) {
        this.title.setText(title);

        return this;
    }

    public AcceptDialog setText(String text) {
        this.text.setText(text);

        return this;
    }

    public AcceptDialog setColor(int color) {
        accept.setTextColor(color);

        return this;
    }

    /**
     * Only one listener is held; a later call replaces it, and passing null makes the buttons only
     * dismiss.
     */
    public AcceptDialog setAcceptListener(AcceptListener listener) {
        this.listener = listener;

        return this;
    }

}
