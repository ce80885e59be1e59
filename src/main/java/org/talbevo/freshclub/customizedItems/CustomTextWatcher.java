/*
 * Text watcher that switches an EditText's font depending on whether the field is empty: an empty
 * field uses the font and size of the current language, while typed text in language 1 switches to
 * OpenSans.
 */
package org.talbevo.freshclub.customizedItems;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CustomTextWatcher implements TextWatcher {
    private EditText mEditText;
    Context context;

    public CustomTextWatcher(EditText editText, Context context) {
        mEditText = editText;
        this.context = context;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reads the field's full text rather than s. When empty, language 1 gets Saumil_guj2.ttf at
     * 21sp and other languages get OpenSans.ttf at 14sp. When not empty, only language 1 changes,
     * to OpenSans.ttf at 14sp; other languages keep whatever font was last set. The typeface is
     * loaded from assets on every edit.
     */
    public void afterTextChanged(Editable s) {
        if (mEditText.getText().toString().length() == 0) {
            if (Language_Setting.CURRENT_LANGUAGE == 1) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Saumil_guj2.ttf");
                mEditText.setTypeface(typeface);
                mEditText.setTextSize(21.0f);
            } else {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans.ttf");
                mEditText.setTypeface(typeface);
                mEditText.setTextSize(14.0f);
            }
        } else {
            if (Language_Setting.CURRENT_LANGUAGE == 1) {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans.ttf");
                mEditText.setTypeface(typeface);
                mEditText.setTextSize(14.0f);
            }
        }
    }
}
