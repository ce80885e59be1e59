/*
 * Shows the HTML string from the html extra in a WebView with JavaScript enabled, inside a
 * centred, full-width, transparent pop-up. A missing or empty string shows a toast instead, and OK
 * closes the pop-up.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.net.URLEncoder;

public class DisplayPromoHTML extends Activity {
	
	WebView wv;
	Button btnOk;
	String html = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.gravity = Gravity.CENTER;
		win.setAttributes(wlp);
		setContentView(R.layout.dispaly_promo_html);
		win.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				
		wv = (WebView)findViewById(R.id.disp_promo_html_webview);
		btnOk = (Button)findViewById(R.id.disp_promo_html_ok);
		try {
			html = getIntent().getStringExtra("html");
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(html != null && !html.equals("")) {
			wv.getSettings().setJavaScriptEnabled(true);
	        // loadData treats data that is not base64 as URL-encoded, so the HTML is
	        // percent-encoded first to keep characters such as % and # intact. URLEncoder turns
	        // spaces into +, and replaceAll turns them back into spaces.
	        wv.loadData(URLEncoder.encode(html.toString()).replaceAll("\\+", " "), "text/html", "UTF-8");
		} else {
			Toast.makeText(getApplicationContext(), "No Message To Show", Toast.LENGTH_LONG).show();
		}
        
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});        
	}	
}
