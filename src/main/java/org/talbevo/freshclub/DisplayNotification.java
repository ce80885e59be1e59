/*
 * Shows one stored notification message in a centred, full-width pop-up set in the OpenSans font.
 * When the intent has extras, the show_noti extra is parsed as the row id to read from
 * Notification_List. Without extras, the newest row by Id is shown. A null or empty Message shows
 * Notification Not Found, and the OK button closes the pop-up.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.talbevo.freshclub.database.AnalysisDatabase;

public class DisplayNotification extends Activity {
	
	 TextView tvTitle, tvMessage;
	 Button btnOk;
	 /**
	  * Holds the raw show_noti extra, which is used only after parsing as an integer.
	  */
	 String recPos = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.gravity = Gravity.CENTER;
		win.setAttributes(wlp);
		setContentView(R.layout.display_notification);
		win.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Typeface typeface=Typeface.createFromAsset(getAssets(),"OpenSans.ttf");
		tvTitle = (TextView)findViewById(R.id.disp_notif_title);
		tvTitle.setTypeface(typeface);
		tvMessage = (TextView)findViewById(R.id.disp_notif_message);
		tvMessage.setTypeface(typeface);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				// A missing show_noti value or a non-numeric one makes toString or parseInt throw.
				// The outer catch then leaves the message at its layout default.
				this.recPos = getIntent().getStringExtra("show_noti");
															
				AnalysisDatabase dbAnalysis = new AnalysisDatabase(getApplicationContext());
				
				// the id comes from the intent, so only a number goes into the query
				ArrayList<ContentValues> tblAnalysis = dbAnalysis.SelectData("Select * from Notification_List WHERE Id="+Integer.parseInt(this.recPos.toString()) + " Order By Id DESC LIMIT 1");
				try {
					// LIMIT 1 returns at most one row. With no matching row the loop does not run
					// and the layout's default text stays.
					for (int i = 0; i < tblAnalysis.size(); i++) {
						if (tblAnalysis.get(i).getAsString("Message") != null && tblAnalysis.get(i).getAsString("Message").toString().length() != 0) {
							tvMessage.setText(tblAnalysis.get(i).getAsString("Message").toString());
						} else {
							tvMessage.setText("Notification Not Found");
						}						
					}
				} catch (Exception e) {
					Log.e("Error", e.toString());
					tvMessage.setText("Notification Not Found");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// With no extras, the newest notification by Id is shown instead of a chosen one.
			AnalysisDatabase dbAnalysis = new AnalysisDatabase(getApplicationContext());		
			ArrayList<ContentValues> tblAnalysis = dbAnalysis.SelectData("Select * from Notification_List Order By Id DESC LIMIT 1");
			try {
				for (int i = 0; i < tblAnalysis.size(); i++) {
					if (tblAnalysis.get(i).getAsString("Message") != null && tblAnalysis.get(i).getAsString("Message").toString().length() != 0) {
						tvMessage.setText(tblAnalysis.get(i).getAsString("Message").toString());
					} else {
						tvMessage.setText("Notification Not Found");
					}						
				}
			} catch (Exception e) {
				Log.e("Error", e.toString());
				tvMessage.setText("Notification Not Found");
			}
		}
		
		btnOk = (Button)findViewById(R.id.disp_notif_ok);
		btnOk.setTypeface(typeface);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
