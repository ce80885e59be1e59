/*
 * Button that takes its label from one of two custom XML attributes, chosen by the current
 * language setting, and not from android:text.
 */
package org.talbevo.freshclub.customizedItems;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import org.talbevo.freshclub.R;

public class ButtonPlus extends Button  {

    private static final String TAG = "Button";

    public ButtonPlus(Context context) {
        super(context);
    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(context, attrs);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText(context, attrs);
    }

    private void setText(Context ctx, AttributeSet attrs){
        // Language 0 reads the English text and every other language the Gujarati text. The
        // code-only constructor never reaches this, so such buttons get no label here.
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.ButtonPlus);
        String text = "";
        if (Language_Setting.CURRENT_LANGUAGE == 0) {
            text = typedArray.getString(R.styleable.ButtonPlus_text_english);
        }else{
            text = typedArray.getString(R.styleable.ButtonPlus_gujarati_text);
        }
        setText(ctx, text);
        // The TypedArray is recycled after the text is read and must not be used after that.
        typedArray.recycle();
    }

    public boolean setText(Context ctx, String asset) {

        setText(asset);

        return true;
    }

}
