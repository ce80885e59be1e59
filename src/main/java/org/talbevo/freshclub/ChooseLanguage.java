/*
 * Shows a centered, full-width language picker with a transparent background and two buttons; each
 * button writes an int under "Language" in the private preferences file and closes the screen.
 * Back presses are ignored, so leaving requires choosing a button.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import org.talbevo.freshclub.customizedItems.MyExtras;

public class ChooseLanguage extends Activity {
	
	/**
	 * Preference file name; readers of the "Language" key must open the same name.
	 */
	String PREFS_NAME_LNG="FreshClubAppLang";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		LayoutParams wlp = win.getAttributes();
		wlp.gravity = Gravity.CENTER;
		win.setAttributes(wlp);
		setContentView(R.layout.choose_language);
		// Applied after setContentView so the window spans the screen width but only as tall as
		// its content.
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Button btnEng = (Button) findViewById(R.id.choose_lng_eng);
		btnEng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyExtras.makeVirbrat(ChooseLanguage.this);
				try{
					SharedPreferences prefs = getSharedPreferences(PREFS_NAME_LNG, MODE_PRIVATE);
					SharedPreferences.Editor editor=prefs.edit();
					// choose_lng_eng stores 0 and choose_lng_guj stores 1.
					editor.putInt("Language", 0);
					// commit writes synchronously, so the value is saved before finish returns
					// control to the previous screen.
					editor.commit();
					finish();
				}	
				catch(Exception e){
					{
						Log.e("Language Error",e.toString());
					}
					// The screen closes even when saving fails, leaving the stored value
					// unchanged.
					finish();
				} 
			}
		});
		
		Button btnGuj = (Button) findViewById(R.id.choose_lng_guj);
		btnGuj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyExtras.makeVirbrat(ChooseLanguage.this);
				try{
					SharedPreferences prefs = getSharedPreferences(PREFS_NAME_LNG, MODE_PRIVATE);
					SharedPreferences.Editor editor=prefs.edit();
					editor.putInt("Language", 1);
					editor.commit();
					finish();
				}	
				catch(Exception e){
					{
						Log.e("Language Error",e.toString());
					}
					finish();
				} 
			}
		});
		
		Typeface face;
        // Only btnGuj gets this asset font.
        face = Typeface.createFromAsset(getAssets(), "Saumil_guj2.ttf");
        btnGuj.setTypeface(face);
	}
	
	/**
	 * Empty override keeps the picker open until a button is pressed.
	 */
	@Override
    public void onBackPressed()
    {
     // back button is ignored
    }

    /**
     * Returning false marks touches on this activity as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touch events are not handled
        return false;
    }
}
