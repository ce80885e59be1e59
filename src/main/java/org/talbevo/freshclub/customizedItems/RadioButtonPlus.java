/*
 * A RadioButton that, when inflated from XML with attributes, takes its label from the
 * EditTextPlus attribute set. It uses English text for language 0 and Gujarati otherwise, set as
 * the text or the hint by use_hint.
 */
package org.talbevo.freshclub.customizedItems;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import org.talbevo.freshclub.R;

public class RadioButtonPlus extends RadioButton {

	public RadioButtonPlus(Context context) {
		super(context);
	}

	public RadioButtonPlus(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The attributes are read once at inflation, so a later language change does not relabel
		// this button.
		this.setText(context, attrs);

	}

	public RadioButtonPlus(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	private void setText(final Context ctx, final AttributeSet attrs) {
		// This uses the EditTextPlus styleable, so the custom attributes are the ones declared
		// under that name in resources.
		final TypedArray typedArray = ctx.obtainStyledAttributes(attrs,
				R.styleable.EditTextPlus);

		String text;
		if (Language_Setting.CURRENT_LANGUAGE == 0)
			text = typedArray.getString(R.styleable.EditTextPlus_text_english);
		else
			text = typedArray.getString(R.styleable.EditTextPlus_gujarati_text);
		String isHint = typedArray.getString(R.styleable.EditTextPlus_use_hint);
		if (isHint == null || isHint.equalsIgnoreCase("0")) {
			setText(ctx, text);
		} else {
			setHint(ctx, text);
		}

		// The array is recycled after the last read, because it can't be used once recycled.
		typedArray.recycle();

	}

	public boolean setText(final Context ctx, final String text) {

		this.setText(text);
		return true;
	}

	public boolean setHint(final Context ctx, final String text) {

		this.setHint(text);
		return true;
	}
}
