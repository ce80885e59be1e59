/*
 * Base activity that provides a shared loading dialog, an options menu with an exit item, and an
 * exit confirmation that also intercepts the back button. Confirming exit calls closeApp, which
 * resets the app-wide values held in StaticItems and HomeActivity, and then finishes this
 * activity. clearUserData is a narrower reset that drops only the user id and the user map.
 */
package org.talbevo.freshclub.customizedItems;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.talbevo.freshclub.HomeActivity;
import org.talbevo.freshclub.R;

public class BaseActivity extends Activity {

    /**
     * Created in onCreate and not cancelable, so whoever shows it must also dismiss it; it is null
     * before onCreate runs.
     */
    public ProgressDialog progress;
    /**
     * Holds the last menu passed to onCreateOptionsMenu.
     */
    Menu menu;
    /**
     * Listener for a two-button alert: positive runs the same close path as the Yes button in
     * exitDialog, and negative changes nothing.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Stop the activity
                    closeApp();
                    BaseActivity.this.finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //Do nothing
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.layout.home_menu, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The exit item is reported as handled (true); any other item goes to the default
        // handling, and that result is returned.
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.home_menu_exit:
                exitDialog();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void clearUserData() {
        StaticItems.UserId = "";
        StaticItems.userHashMap.clear();
    }

    /**
     * Empties the shared collections and zeroes the order totals and promo code, so the next start
     * has no city, zone, cart or user; it also sets HomeActivity.timer to null and
     * HomeActivity.isComplete to true.
     */
    private void closeApp() {
        // static Data cash Clear
        StaticItems.CityId = "";
        StaticItems.ZoneId = "";
        StaticItems.DateTime = "";
        StaticItems.UserId = "";

        StaticItems.productCategory.clear();
        StaticItems.productListMapArr.clear();
        StaticItems.productCartItems.clear();

        StaticItems.myProductReviewAdapter = null;

        // reset Order Variable
        StaticItems.orderFinalTotal = 0.0f;

        StaticItems.myProductListAdapter = null;

        StaticItems.userHashMap.clear();
        StaticItems.cityListHome.clear();
        StaticItems.orderConfirmPromoCode = "";
        StaticItems.orderConfirmPromoDiscount = 0.0f;
        StaticItems.orderFinalTotal = 0.0f;
        StaticItems.orderShippingCost = 0.0f;
        StaticItems.orderSubTotal = 0.0f;

        HomeActivity.timer = null;
        HomeActivity.isComplete = true;
    }

    /**
     * Back never closes the activity directly; it always asks through exitDialog first.
     */
    @Override
    public void onBackPressed() {
        exitDialog();
    }

    public void exitDialog() {

        final Dialog dialog = new Dialog(BaseActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.gravity = Gravity.CENTER;
        win.setAttributes(wlp);
        dialog.setContentView(R.layout.custom_alert_dialog);


        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so only Yes or No closes the dialog.
        dialog.setCancelable(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.custom_alert_message);
        Button btnYes = (Button) dialog.findViewById(R.id.custom_alert_yes);
        Button btnNo = (Button) dialog.findViewById(R.id.custom_alert_no);

        // Language 1 loads Saumil_guj2.ttf at 21sp for the message and both buttons; any other
        // value uses OpenSans.ttf at 14sp. The float form of setTextSize takes scaled pixels.
        if (Language_Setting.CURRENT_LANGUAGE == 1) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "Saumil_guj2.ttf");
            tvTitle.setTypeface(typeface);
            tvTitle.setTextSize(21.0f);
            tvTitle.setText(getResources().getString(R.string.do_you_wnt_to_exit_guj).toString());

            btnYes.setTypeface(typeface);
            btnYes.setTextSize(21.0f);

            btnNo.setTypeface(typeface);
            btnNo.setTextSize(21.0f);
        } else {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
            tvTitle.setTypeface(typeface);
            tvTitle.setTextSize(14.0f);
            tvTitle.setText(getResources().getString(R.string.do_you_wnt_to_exit).toString());

            btnYes.setTypeface(typeface);
            btnYes.setTextSize(14.0f);

            btnNo.setTypeface(typeface);
            btnNo.setTextSize(14.0f);
        }


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExtras.makeVirbrat(BaseActivity.this);
                dialog.dismiss();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExtras.makeVirbrat(BaseActivity.this);
                // State is reset before finish, so nothing held in StaticItems carries over to the
                // next start in this process.
                closeApp();
                BaseActivity.this.finish();
                dialog.dismiss();
            }
        });


        dialog.show();

    }
}
