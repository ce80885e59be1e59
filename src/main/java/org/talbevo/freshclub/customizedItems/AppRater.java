/*
 * Decides when to show an in-app rate prompt or share prompt, and shows it as a custom dialog.
 * app_launched counts launches for each prompt in two private preference files, LogicAppRate and
 * LogicAppShare. Each file holds launch_count, date_firstlaunch, launch_until_prompt and
 * dontshowagain. On an automatic launch only one prompt is considered: rate until it is turned off
 * for good, then share. The dialog buttons write back into the same files, so the next
 * app_launched sees the new threshold or the dontshowagain flag. The remind buttons rely on the
 * static counters set by the most recent app_launched call.
 */
package org.talbevo.freshclub.customizedItems;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.talbevo.freshclub.R;

public class AppRater {
    private final static String APP_PNAME = "org.talbevo.freshclub";//Package Name

    private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
    private final static int DAYS_UNTIL_PROMPT_SHARE = 3;//Min number of days
    private static String APP_TITLE = "FreshClub";// App Name

    /**
     * Threshold compared against launch_count; it is overwritten from the stored
     * launch_until_prompt on every counted launch, so this initial value only matters before the
     * first call.
     */
    private static Long LAUNCHES_UNTIL_PROMPT = Long.parseLong("2");//Min number of launches
    /**
     * Last rate-side launch count computed by app_launched; the remind button in showRateDialog
     * adds 2 to it, so if showRateDialog runs before any counted launch in this process the new
     * threshold is 0 + 2 = 2.
     */
    private static long launch_count = 0;
    private static Long LAUNCHES_UNTIL_PROMPT_SHARE = Long.parseLong("3");//Min number of launches
    /**
     * Share-side counterpart of launch_count, read by the remind button in showShareDialog.
     */
    private static long launch_count_share = 0;

    /**
     * FromButton true shows the chosen dialog at once (whatToShow 1 = rate, 2 = share, any other
     * value does nothing) without checking the count or dontshowagain, though the launch is still
     * counted. FromButton false is the automatic path, where a prompt appears only once its launch
     * count reaches the stored threshold.
     */
    public static void app_launched(Context mContext, Boolean FromButton, int whatToShow) {
        APP_TITLE = mContext.getString(R.string.app_name);

        if (FromButton) {
            if(whatToShow == 1){
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences prefs = mContext.getSharedPreferences("LogicAppRate", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                launch_count = prefs.getLong("launch_count", 0) + 1;
                editor.putLong("launch_count", launch_count);


                // Get date of first launch
                Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
                // A stored 0 means no first launch has been recorded, so the current time is saved
                // once and kept on later calls.
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstLaunch);
                }

                // launch_until_prompt is an absolute launch count, not a remaining count; 0 means
                // unset and is replaced by the default of 2.
                Long lonch_prompt = prefs.getLong("launch_until_prompt", 0);
                if (lonch_prompt == 0) {
                    editor.putLong("launch_until_prompt", 2);
                    LAUNCHES_UNTIL_PROMPT = Long.parseLong("2");
                } else {
                    LAUNCHES_UNTIL_PROMPT = lonch_prompt;
                }

                // The dialog does not block, so the commit below runs as soon as it opens; the
                // rate and no buttons later commit dontshowagain through this same editor.
                showRateDialog(mContext, editor);

                editor.commit();

            }else if(whatToShow == 2){
                SharedPreferences prefsShare = mContext.getSharedPreferences("LogicAppShare", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorShare = prefsShare.edit();

                launch_count_share = prefsShare.getLong("launch_count", 0) + 1;
                editorShare.putLong("launch_count", launch_count_share);


                // Get date of first launch
                Long date_firstLaunch_share = prefsShare.getLong("date_firstlaunch", 0);
                if (date_firstLaunch_share == 0) {
                    date_firstLaunch_share = System.currentTimeMillis();
                    editorShare.putLong("date_firstlaunch", date_firstLaunch_share);
                }

                Long lonch_prompt_share = prefsShare.getLong("launch_until_prompt", 0);
                if (lonch_prompt_share == 0) {
                    editorShare.putLong("launch_until_prompt", 2);
                    LAUNCHES_UNTIL_PROMPT_SHARE = Long.parseLong("2");
                } else {
                    LAUNCHES_UNTIL_PROMPT_SHARE = lonch_prompt_share;
                }

                showShareDialog(mContext, editorShare);

                editorShare.commit();
            }
        } else {
            SharedPreferences prefs = mContext.getSharedPreferences("LogicAppRate", Context.MODE_PRIVATE);
            SharedPreferences prefsShare = mContext.getSharedPreferences("LogicAppShare", Context.MODE_PRIVATE);
            // The rate prompt takes precedence: share counting starts only once LogicAppRate has
            // dontshowagain set, and nothing is counted when both files have it set.
            if (prefs.getBoolean("dontshowagain", false)) {
                if (prefsShare.getBoolean("dontshowagain", false)) {
                    // Both dialogs were dismissed permanently
                } else {
                    SharedPreferences.Editor editorShare = prefsShare.edit();

                    launch_count_share = prefsShare.getLong("launch_count", 0) + 1;
                    editorShare.putLong("launch_count", launch_count_share);

                    // Get date of first launch
                    Long date_firstLaunch_share = prefsShare.getLong("date_firstlaunch", 0);
                    if (date_firstLaunch_share == 0) {
                        date_firstLaunch_share = System.currentTimeMillis();
                        editorShare.putLong("date_firstlaunch", date_firstLaunch_share);
                    }

                    Long lonch_prompt_share = prefsShare.getLong("launch_until_prompt", 0);
                    if (lonch_prompt_share == 0) {
                        editorShare.putLong("launch_until_prompt", 2);
                        LAUNCHES_UNTIL_PROMPT_SHARE = Long.parseLong("2");
                    } else {
                        LAUNCHES_UNTIL_PROMPT_SHARE = lonch_prompt_share;
                    }
                    // Example: a stored share count of 1 becomes 2 here, and with the default
                    // threshold of 2 the share dialog shows on this launch.
                    if (launch_count_share >= LAUNCHES_UNTIL_PROMPT_SHARE) {
                        showShareDialog(mContext, editorShare);
                    }
                    editorShare.commit();
                }

            } else {

                SharedPreferences.Editor editor = prefs.edit();

                launch_count = prefs.getLong("launch_count", 0) + 1;
                editor.putLong("launch_count", launch_count);


                // Get date of first launch
                Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstLaunch);
                }

                Long lonch_prompt = prefs.getLong("launch_until_prompt", 0);
                if (lonch_prompt == 0) {
                    editor.putLong("launch_until_prompt", 2);
                    LAUNCHES_UNTIL_PROMPT = Long.parseLong("2");
                } else {
                    LAUNCHES_UNTIL_PROMPT = lonch_prompt;
                }
                // Example: the first automatic launch stores count 1 and 1 >= 2 fails; the second
                // stores 2 and shows the dialog. After a remind tap at count 2 the threshold
                // becomes 4, so the dialog returns on the fourth launch.
                if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                    showRateDialog(mContext, editor);
                }
                editor.commit();
            }
        }
    }

    /**
     * Builds a centered, untitled, full-width dialog from rate_me_dialog, with a transparent
     * window background so the layout draws its own frame. editor may be null; in that case the
     * rate and no buttons dismiss without recording anything.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.gravity = Gravity.CENTER;
        win.setAttributes(wlp);
        dialog.setContentView(R.layout.rate_me_dialog);

        // The root layout is looked up only after setContentView, because findViewById finds
        // dialog views only once content is set.
        MyExtras.setLangageStat(dialog.getContext(),(ViewGroup) dialog.findViewById(R.id.rate_me_dialog_layout));
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView view = (TextView) dialog.findViewById(R.id.rate_me_dialog_content);

        Button rateBtn = (Button) dialog.findViewById(R.id.rate_me_dialog_rate);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExtras.makeVirbrat(mContext);

                // The market URI asks an installed store app to open this package's listing; the
                // flag below is written after the start request, also when no app handles it.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }

                dialog.dismiss();
            }
        });

        Button remindBtn = (Button) dialog.findViewById(R.id.rate_me_dialog_remind);
        remindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExtras.makeVirbrat(mContext);

                // Opens a fresh editor instead of using the passed one, so remind still records a
                // threshold when editor is null.
                SharedPreferences prefs = mContext.getSharedPreferences("LogicAppRate", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();

                // Pushes the threshold two launches past the current count; for example, count 5
                // gives 7, so automatic prompting resumes on the seventh counted launch.
                Long lonch_prompt = launch_count + 2;

                editor.putLong("launch_until_prompt", lonch_prompt);
                editor.commit();

               dialog.dismiss();
            }
        });
        // Declining is stored exactly like rating, so both stop the automatic rate prompt for
        // good.
        Button noBtn = (Button) dialog.findViewById(R.id.rate_me_dialog_no_rate);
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

    /**
     * Uses the same window setup as showRateDialog, with the share_me_dialog layout and its ids.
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
                // Sends plain text made of the share string and the store listing address through
                // a system chooser; unlike declining, sharing does not set dontshowagain, so the
                // automatic share prompt can come back.
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                String share_text = mContext.getString(R.string.share_content) + " " + "https://play.google.com/store/apps/details?id=org.talbevo.freshclub";
                share_intent.putExtra(Intent.EXTRA_TEXT, share_text);
                mContext.startActivity(Intent.createChooser(share_intent, "Share..."));

                dialog.dismiss();
            }
        });

        Button remindBtn = (Button) dialog.findViewById(R.id.share_me_dialog_remind);
        remindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExtras.makeVirbrat(mContext);

                SharedPreferences prefs = mContext.getSharedPreferences("LogicAppShare", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();

                // Same rule as the rate remind button, applied to launch_count_share and the
                // LogicAppShare file.
                Long lonch_prompt = launch_count_share + 2;

                editor.putLong("launch_until_prompt", lonch_prompt);
                editor.commit();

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
