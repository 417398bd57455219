/*
 * Keeps at most one SettingsRadioButtonView checked among those found under this RadioGroup when
 * it attaches to a window. Each found button gets a listener that records it as checked, unchecks
 * the rest and notifies the group's listener, and unchecking the current button re-checks it.
 * Buttons are known only after attach, so before then getChecked returns null and setChecked does
 * nothing.
 */
package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.dalnonix.utils.RecursiveUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsRadioGroup extends RadioGroup {

    private List<SettingsRadioButtonView> buttons;
    /**
     * This is the nested OnCheckedChangeListener, which hides RadioGroup's interface of the same
     * name, so setOnCheckedChangeListener here overloads RadioGroup's method rather than
     * overriding it.
     */
    private OnCheckedChangeListener listener;
    /**
     * The last button reported as checked. It tells a user's uncheck of the current button apart
     * from the unchecks this code issues.
     */
    private SettingsRadioButtonView checkedButton;

    public SettingsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttons = new ArrayList<>();
    }

    public SettingsRadioGroup(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The list is rebuilt on each attach, and any listener set earlier on a found button is
        // replaced below.
        buttons = new RecursiveUtils.RecursiveFinder<>(SettingsRadioButtonView.class).findViews(this);
        for (final SettingsRadioButtonView button : buttons) {
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The radio button sits two levels below its SettingsRadioButtonView
                    final SettingsRadioButtonView changedButton
                            = (SettingsRadioButtonView) buttonView.getParent().getParent();
                    if (isChecked) {
                        checkedButton = changedButton;
                        for (SettingsRadioButtonView otherButton : buttons) {
                            if (otherButton != changedButton) {
                                // Each uncheck re-enters this listener with isChecked false;
                                // because checkedButton already points at changedButton, those
                                // calls do nothing.
                                otherButton.setChecked(false);
                            }
                        }
                        if (listener != null) {
                            listener.onCheckedChange(checkedButton, checkedButton.getId());
                        }
                    } else if (checkedButton == changedButton) {
                        // Re-checking re-enters this listener with isChecked true, so the other
                        // buttons are unchecked again and the group listener is called once more
                        // for the same button.
                        changedButton.setChecked(true);
                    }
                }
            });
        }
    }

    public SettingsRadioButtonView getChecked() {
        // Scans live states in list order and returns the first checked button, or null when no
        // button is checked.
        for (SettingsRadioButtonView button : buttons) {
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }

    public void setChecked(int id) {
        for (SettingsRadioButtonView button : buttons) {
            // Checking fires the button's listener, which unchecks the others. With duplicate ids
            // each match is checked in turn, so the last one in list order ends up checked.
            if (button.getId() == id) {
                button.setChecked(true);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {

        public void onCheckedChange(SettingsRadioButtonView button, int id);
    }
}
