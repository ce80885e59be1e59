/*
 * Counts launches and shows a share prompt once enough have passed, using the same LogicAppShare
 * and LogicAppRate preference files as AppRater. app_launched does any work only while the share
 * prompt has not been declined and the rate prompt is still active. It reads the rate-side
 * threshold, then counts a share-side launch and compares it against a share threshold that
 * defaults to 4. showShareDialog offers only share and decline; declining writes dontshowagain
 * through the editor that app_launched passes in.
 */
package org.talbevo.freshclub.customizedItems;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.talbevo.freshclub.R;

public class AppSharer {
    private final static String APP_PNAME = "org.talbevo.freshclub";//Package Name

    private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
    private final static int DAYS_UNTIL_PROMPT_RATE = 3;//Min number of days
    private static String APP_TITLE = "FreshClub";// App Name

    /**
     * The default share threshold here is 4, while AppRater uses 2 for the same LogicAppShare key;
     * whichever class first stores launch_until_prompt fixes the value, because a stored non-zero
     * value is never replaced by a default.
     */
    private static Long LAUNCHES_UNTIL_PROMPT = Long.parseLong("4");//Min number of launches
    private static long launch_count = 0;
    private static Long LAUNCHES_UNTIL_PROMPT_RATE = Long.parseLong("2");//Min number of launches
    private static long launch_count_rate = 0;

    public static void app_launched(Context mContext) {
        APP_TITLE = mContext.getString(R.string.app_name);

        SharedPreferences prefs = mContext.getSharedPreferences("LogicAppShare", Context.MODE_PRIVATE);
        // A permanent share decline ends the call here, before any counting.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        } else {

            SharedPreferences prefsRate = mContext.getSharedPreferences("LogicAppRate", Context.MODE_PRIVATE);
            // Counting happens only while the rate prompt is still active; once LogicAppRate has
            // dontshowagain set, this method does nothing.
            if (prefsRate.getBoolean("dontshowagain", false)) {
                //Do Nothing
            } else {
                SharedPreferences.Editor editor = prefsRate.edit();

                launch_count_rate = prefsRate.getLong("launch_count", 0) + 1;
                editor.putLong("launch_count", launch_count_rate);


                // Get date of first launch
                Long date_firstLaunch = prefsRate.getLong("date_firstlaunch", 0);
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstLaunch);
                }

                // Sets LAUNCHES_UNTIL_PROMPT_RATE from the stored rate threshold, or to 2 when
                // none is stored.
                Long lonch_prompt = prefsRate.getLong("launch_until_prompt", 0);
                if (lonch_prompt == 0) {
                    editor.putLong("launch_until_prompt", 2);
                    LAUNCHES_UNTIL_PROMPT_RATE = Long.parseLong("2");
                } else {

                    LAUNCHES_UNTIL_PROMPT_RATE = lonch_prompt;
                }

                // The rate-side values are committed here; from here on, editor points at the
                // LogicAppShare file; that is the editor committed below and handed to the dialog.
                editor.commit();
                editor = prefs.edit();

                launch_count = prefs.getLong("launch_count", 0) + 1;
                editor.putLong("launch_count", launch_count);


                // Get date of first launch
                date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstLaunch);
                }

                lonch_prompt = prefs.getLong("launch_until_prompt", 0);
                if (lonch_prompt == 0) {
                    editor.putLong("launch_until_prompt", 4);
                    LAUNCHES_UNTIL_PROMPT = Long.parseLong("4");
                } else {
                    LAUNCHES_UNTIL_PROMPT = lonch_prompt;
                }
                // Example: with no stored threshold, launches 1 to 3 are only counted; the fourth
                // gives 4 >= 4 and the dialog shows. It then shows on every later launch until
                // declined, because nothing in this class raises the threshold.
                if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                    showShareDialog(mContext, editor);
                }
                editor.commit();
            }
        }

    }

    /**
     * Uses the share_me_dialog layout but wires only a share button and a decline button; a share
     * tap dismisses the dialog without storing anything.
     */
    public static void showShareDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.gravity = Gravity.CENTER;
        win.setAttributes(wlp);
        dialog.setContentView(R.layout.share_me_dialog);

        MyExtras.setLangageStat(dialog.getContext(),(ViewGroup) dialog.findViewById(R.id.share_me_dialog_layout));
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView view = (TextView) dialog.findViewById(R.id.share_me_dialog_content);

        Button shareBtn = (Button) dialog.findViewById(R.id.share_me_dialog_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExtras.makeVirbrat(mContext);
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                String share_text = mContext.getString(R.string.share_content) + " " + "https://play.google.com/store/apps/details?id=org.talbevo.freshclub";
                share_intent.putExtra(Intent.EXTRA_TEXT, share_text);
                mContext.startActivity(Intent.createChooser(share_intent, "Share..."));

                dialog.dismiss();
            }
        });

        Button noBtn = (Button) dialog.findViewById(R.id.share_me_dialog_no_share);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExtras.makeVirbrat(mContext);
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
