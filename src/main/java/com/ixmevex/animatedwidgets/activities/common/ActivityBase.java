/*
 * Gives activities a shared options menu with two actions: contacting by email through a chooser,
 * and sharing the app. Sharing tries the Facebook share dialog first. It falls back to a
 * plain-text share chooser if that dialog cannot show, the SDK throws, or the dialog later reports
 * an error. The callbackManager created during a Facebook share attempt receives forwarded
 * activity results. On LG-branded devices the menu key press is consumed and the options menu
 * opens when the key is released.
 */
package com.ixmevex.animatedwidgets.activities.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixmevex.animatedwidgets.R;

/**
 * The base activity for specific widgets
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * Stays null until the first Facebook share attempt; onActivityResult checks for null before
     * forwarding.
     */
    private CallbackManager callbackManager;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // The ids handled in onOptionsItemSelected are expected in this menu resource.
        inflater.inflate(R.menu.today_weather_configuration_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_contact_us:
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 MIME type is the usual way to get email apps offered in the
                // chooser; the subject and recipient come from string resources.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_us_email)});
                startActivity(Intent.createChooser(emailIntent, null));
                return true;

            case R.id.menu_share:
                boolean shared = shareViaFacebook();
                // A false result means the Facebook dialog was never shown, for example because
                // canShow was false or the SDK threw, so the generic share runs instead.
                if (!shared) {
                    shareApp();
                }
                return true;
        }
        // Item ids not handled above get the superclass behaviour.
        return super.onOptionsItemSelected(item);
    }

    private void shareApp() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.share_subject));
        // The shared text is a fixed store link to this package rather than a string resource.
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.ixmevex.animatedwidgets");

        startActivity(Intent.createChooser(shareIntent, null));
    }

    private boolean shareViaFacebook() {
        boolean shared = false;
        try {
            // Runs on every share attempt, and each attempt replaces callbackManager, so only the
            // newest dialog's results reach its callback.
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(
                    callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public final void onSuccess(Sharer.Result result) {
                        }

                        @Override
                        public final void onCancel() {
                        }

                        @Override
                        public final void onError(FacebookException error) {
                            // An error reported after the dialog opened still lets the user share
                            // through the generic chooser; success and cancel do nothing.
                            shareApp();
                        }
                    });

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(getString(R.string.share_content)))
                        .setContentTitle(getString(R.string.share_subject))
                        .setContentDescription(
                                getString(R.string.marketing_message))
                        .build();

                shareDialog.show(linkContent);
                // Set only after show returns, so an exception thrown at any earlier step leaves
                // false and the caller falls back.
                shared = true;
            }
        } catch (Exception exception) {
        }

        return shared;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            // Without this forwarding, the callback registered on the share dialog would never
            // receive its result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Consumes the menu key (KeyEvent.KEYCODE_MENU) on LG devices; the
     * options menu is opened in {@link #onKeyUp(int, KeyEvent)} instead.
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event   Description of the key event.
     * @return True When the key event is handed or False otherwise.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean onKeyDownHandled;
        final boolean isMenuKey = keyCode == KeyEvent.KEYCODE_MENU;
        final boolean isLGDevice = "LGE".equalsIgnoreCase(Build.BRAND);

        // Both must hold; any other key, or any other brand, takes the default handling.
        if (isMenuKey && isLGDevice) {
            onKeyDownHandled = true;
        } else {
            onKeyDownHandled = super.onKeyDown(keyCode, event);
        }

        return onKeyDownHandled;
    }

    /**
     * Opens the options menu when the menu key is released on LG devices.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean onKeyUpHandled;
        final boolean isMenuKey = keyCode == KeyEvent.KEYCODE_MENU;
        final boolean isLGDevice = "LGE".equalsIgnoreCase(Build.BRAND);

        if (isMenuKey && isLGDevice) {
            // Pairs with onKeyDown consuming the press, so the menu opens once, on release.
            openOptionsMenu();
            onKeyUpHandled = true;
        } else {
            onKeyUpHandled = super.onKeyUp(keyCode, event);
        }

        return onKeyUpHandled;
    }
}
