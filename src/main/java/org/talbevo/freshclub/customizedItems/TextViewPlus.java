/*
 * A TextView that, when inflated from XML, replaces its text with one of two custom attributes
 * chosen by Language_Setting.CURRENT_LANGUAGE.
 */
package org.talbevo.freshclub.customizedItems;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import org.talbevo.freshclub.R;

public class TextViewPlus extends TextView {
	
	private static final String TAG = "TextView";

	/**
	 * When the view is built in code, no attributes are read, so its text stays empty until set.
	 */
	public TextViewPlus(Context context) {
	    super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setText(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setText(context, attrs);
	}

	private void setText(Context ctx, AttributeSet attrs){
		// This runs after super, so it overrides any android:text from the layout. An absent
		// attribute gives null, which shows as empty text.
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		String Text;
		// language 0 reads the English text, any other language the Gujarati text
		if(Language_Setting.CURRENT_LANGUAGE == 0){
			Text = typedArray.getString(R.styleable.TextViewPlus_text_english);
		}else {
			Text = typedArray.getString(R.styleable.TextViewPlus_gujarati_text);
		}
		setText(ctx, Text);
		// Recycle only after the last getString, because the array must not be read once recycled.
		typedArray.recycle();
	}
	
	public boolean setText(Context ctx, String asset) {
		setText(asset);
	    return true;
	}
}
