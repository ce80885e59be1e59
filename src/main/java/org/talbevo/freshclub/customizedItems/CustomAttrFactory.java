/*
 * Inflater factory that logs two attribute values from a custom namespace for every inflated view,
 * then always returns null, which makes LayoutInflater fall back to creating the view itself.
 */
package org.talbevo.freshclub.customizedItems;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class CustomAttrFactory implements LayoutInflater.Factory {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        String englishTest = attrs.getAttributeValue("http://schemas.android.com/apk/res/org.talbevo.freshclub.customizedItems", "english_test");
        String english = attrs.getAttributeValue("http://schemas.android.com/apk/res/org.talbevo.freshclub.customizedItems", "english");


        // The empty-string concatenation turns an absent attribute into the text null in the log.
        Log.e("ZXX", "" + englishTest);
        Log.e("ZXX-1", "" + english);

        return null;
    }
}
