/*
 * Holds the app-wide language choice and restyles a view tree to match it. CURRENT_LANGUAGE is a
 * static that other widgets and helpers read, and 1 selects the Gujarati asset font. The
 * constructor loads both fonts once so that setLangage can walk the tree and reuse them. getResId
 * looks up a resource id by field name through reflection.
 */
package org.talbevo.freshclub.customizedItems;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Field;

public class Language_Setting {

	private Context context = null;
	private Typeface gujaratiFont;
	private Typeface englishFont;
	/**
	 * This is static and mutable, so setting it affects every later inflation or restyle that
	 * reads it, in any class.
	 */
	public static int CURRENT_LANGUAGE = 0;

	public Language_Setting(Context mContext) {
		context = mContext;
		gujaratiFont = Typeface.createFromAsset(context.getAssets(),
				"Saumil_guj2.ttf");
		englishFont = Typeface.createFromAsset(context.getAssets(),
				"OpenSans.ttf");
	}
	
	public void setLangage(ViewGroup root) {

		Typeface typeface;
		if (CURRENT_LANGUAGE == 1){
			typeface = gujaratiFont;
		}
		else{
			typeface = englishFont;
		}
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);

			if (v instanceof TextView) {
				// Every TextView is restyled unless its text equals Freshclub (ignoring case) or
				// its runtime class is TextViewPlus_logo. It gets size 14 for language 0 and 21
				// for any other value.
				if (!((TextView) v).getText().toString()
						.equalsIgnoreCase("Freshclub")
						&& !((TextView) v).getClass().toString()
								.equalsIgnoreCase("class org.talbevo.freshclub.customizedItems.TextViewPlus_logo")) {
					((TextView) v).setTypeface(typeface);

					if (CURRENT_LANGUAGE == 0)
						((TextView) v).setTextSize(14);
					else
						((TextView) v).setTextSize(21);

				}

			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(typeface);

				if (CURRENT_LANGUAGE == 0)
					((EditText) v).setTextSize(14);
				else
					((EditText) v).setTextSize(21);

			} else if (v instanceof Button) {
				((Button) v).setTypeface(typeface);
				 if (CURRENT_LANGUAGE == 1)
				((Button) v).setTextSize(22);
				if (CURRENT_LANGUAGE == 0)
					((Button) v).setTextSize(14);
				else
					((Button) v).setTextSize(21);
			}

			
			// Only these five container types and their subclasses are descended into; children of
			// any other ViewGroup keep their fonts.
			if (v instanceof LinearLayout) {
				setLangage((ViewGroup) v);

			} else if (v instanceof RelativeLayout) {
				setLangage((ViewGroup) v);
			} else if (v instanceof TableLayout) {
				
				setLangage((ViewGroup) v);
			}
			else if (v instanceof TableRow) {
				
				setLangage((ViewGroup) v);
			}
			else if (v instanceof ScrollView) {
				
				setLangage((ViewGroup) v);
			}
		}
	}
	
	public int getResId(String variableName, Class<?> c) {
        try {
            // getDeclaredField finds only fields declared on c itself. The argument to getInt is
            // ignored for a static field such as a generated resource id.
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            // Any failure, such as a name that is not a field of c, gives -1.
            e.printStackTrace();
            return -1;
        } 
 }
}
