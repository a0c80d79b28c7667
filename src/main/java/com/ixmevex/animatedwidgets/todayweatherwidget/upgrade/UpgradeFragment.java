/*
 * Runs the upgrade screen. onCreate builds the settings and a billing helper and starts setup,
 * recording the outcome in billingAvailable. onCreateView inflates the two tappable areas and adds
 * layout-transition listeners that zoom their messages when they appear. onResume attaches the
 * click listeners and a delayed icon animation. The package-private fields are shared with the
 * listeners and UpgradeTasks, which set animationsReloadPending; onPause turns that flag into a
 * reload request to the widget service, and onDestroy disposes the billing helper.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.billing.BillingHelper;
import com.ixmevex.animatedwidgets.util.billing.BillingResult;
import com.ixmevex.animatedwidgets.util.animation.AnimatorUtils;

public final class UpgradeFragment extends Fragment {

    SettingsAggregate applicationSettings;
    /**
     * This is the application context rather than the activity, so the delayed runnable, the tasks
     * and the billing callbacks do not reference the activity through it.
     */
    Context context;
    /**
     * It is set by the test click and by both tasks, and onPause consumes and clears it.
     */
    boolean animationsReloadPending;
    /**
     * It stays false until the setup callback reports success, and it stays false if startSetup
     * throws.
     */
    boolean billingAvailable;
    BillingHelper billingHelper;
    private RelativeLayout enableAnimationsLayout;
    private RelativeLayout testAnimationsLayout;
    private ImageView upgradeIconImage;
    TextView testAnimationsMessage;
    TextView upgradeMessage;

    public static UpgradeFragment newInstance() {
        UpgradeFragment fragment = new UpgradeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult(").append(requestCode).append(",").append(resultCode).append(",").append(data);
        // After onDestroy the helper is null, so a result arriving then is dropped entirely,
        // including the call to super.
        if(this.billingHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerHolder.getSafeAppTracker(this).sendActionUi("UpgradeFragment", "onCreate");
        this.context = this.getActivity().getApplicationContext();
        this.applicationSettings = SettingsAggregateFactory.create(context);
        this.billingHelper = new BillingHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        try {
            // billingAvailable is known only once this callback runs, so the purchase click
            // listener checks it at tap time.
            this.billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        new StringBuilder("Problem setting up In-app Billing: ").append(result);
                        Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                        billingAvailable = false;
                    } else {
                        billingAvailable = true;
                    }
                }
            });
        } catch (IllegalArgumentException ex) {
            ex.getMessage();
            // If startSetup throws, billing stays marked unavailable, so a tap shows the
            // connection error instead of launching a purchase.
            this.billingAvailable = false;
        } catch (NullPointerException ex) {
            ex.getMessage();
            this.billingAvailable = false;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_enable_animations, container, false);

        this.enableAnimationsLayout = (RelativeLayout) layout.findViewById(R.id.enable_animations_layout);
        this.testAnimationsLayout = (RelativeLayout) layout.findViewById(R.id.test_animations_layout);
        this.upgradeIconImage = (ImageView) layout.findViewById(R.id.upgrade_icon_image);
        this.testAnimationsMessage = (TextView) layout.findViewById(R.id.test_animations_message);
        // The test message starts hidden; TestAnimationsTask reveals it on the first test tap and
        // replays the zoom on later taps.
        this.testAnimationsMessage.setVisibility(View.GONE);
        this.upgradeMessage = (TextView) layout.findViewById(R.id.upgrade_message);
        // The upgrade message starts visible only if the settings already record the purchase;
        // BoughtAnimationsTask reveals it after a new one.
        if(!this.applicationSettings.hasUserBoughtAnimations()){
            this.upgradeMessage.setVisibility(View.GONE);
        } else {
            this.upgradeMessage.setVisibility(View.VISIBLE);
        }
        // This assumes the inflated layout carries a LayoutTransition; without one,
        // getLayoutTransition returns null and this call fails.
        this.testAnimationsLayout.getLayoutTransition().addTransitionListener(
                new LayoutTransition.TransitionListener(){
                    @Override
                    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int
                            transitionType) {
                        // transition of all objects has started
                    }

                    @Override
                    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int
                            transitionType) {
                        // Only the end of a CHANGE_APPEARING transition starts the zoom, so it
                        // plays after the surrounding views have shifted for the newly shown
                        // message.
                        if (transitionType == LayoutTransition.CHANGE_APPEARING) {
                            AnimatorUtils.startAnimator(
                                    R.animator.zoom_out,
                                    testAnimationsMessage,
                                    context);
                        }
                    }
            });
        this.enableAnimationsLayout.getLayoutTransition().addTransitionListener(
                new LayoutTransition.TransitionListener(){
                    @Override
                    public void startTransition(LayoutTransition transition, ViewGroup container, View view, int
                            transitionType) {
                    }

                    @Override
                    public void endTransition(LayoutTransition transition, ViewGroup container, View view, int
                            transitionType) {
                        if (transitionType == LayoutTransition.CHANGE_APPEARING) {
                            AnimatorUtils.startAnimator(
                                    R.animator.zoom_out,
                                    upgradeMessage,
                                    context);
                        }
                    }
                });
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        try {
            if (this.billingHelper != null) {
                // Nulling the field after dispose keeps onActivityResult from using the released
                // helper; any exception here is swallowed, so destruction still completes.
                this.billingHelper.dispose();
                this.billingHelper = null;
            }
        } catch (Exception ex){
            ex.getMessage();
        }
    }

    @Override
    public void onPause() {
        // Each pause sends at most one OnReloadConfiguration request to the widget service,
        // however many changes set the flag, and then resets it.
        if(this.animationsReloadPending){
            Intent intent = new Intent(this.context, TodayWeatherWidgetService.class);
            intent.setAction("OnReloadConfiguration");
            this.getActivity().startService(intent);
            this.animationsReloadPending = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are attached here, not in onCreateView, so taps are handled only from the
        // first resume; each resume replaces them with new instances.
        this.enableAnimationsLayout.setOnClickListener(new PurchaseClickListener(this));
        this.testAnimationsLayout.setOnClickListener(new TestAnimationsClickListener(this));
        //wait for transition of fragment to finish
        int waitTime = 1000;
        // waitTime is in milliseconds, so the icon's rotation starts about one second after every
        // resume.
        upgradeIconImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast requires rotate_double_time to define an animator set; each run
                // inflates a fresh one for the icon.
                AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator
                        (context, R.animator.rotate_double_time);
                animator.setTarget(upgradeIconImage);
                animator.start();
            }
        }, waitTime);
    }
}
