// Stand-in for the rating prompt b.a.a.a_2 (obfuscated; no package serves it): counts launches and days, then asks to rate the app.
package b.a.a;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Each app_launched counts one launch and remembers the first launch day; once both the given
 * days and launches have passed it asks the user to rate the app in the store. "Rate" and
 * "No thanks" end the prompt for good, "Later" starts the count again.
 */
public final class a_2 {

    private static final String PREFERENCES = "rating_prompt";
    private static final String LAUNCH_COUNT = "launches";
    private static final String FIRST_LAUNCH = "first_launch_time";
    private static final String DONT_SHOW_AGAIN = "prompt_ended";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static boolean lightTheme;

    private a_2() {
    }

    public static void setLightTheme() {
        lightTheme = true;
    }

    public static void app_launched(final Context context, final int daysUntilPrompt,
                                    final int launchesUntilPrompt) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }

        final long launchCount = preferences.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = preferences.getLong(FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        preferences.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();

        if (launchCount >= launchesUntilPrompt
                && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * DAY_MILLIS) {
            showRateDialog(context, preferences);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences preferences) {
        final int theme = lightTheme ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Dialog_Alert;
        final String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        new AlertDialog.Builder(context, theme)
                .setTitle(label + " in the store")
                .setMessage("Does " + label + " serve you well? A rating in the store tells us and others.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        preferences.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).apply();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
