/*
 * Lists the settings cards of one widget or of the whole application, and opens the chosen setting
 * either as an activity in single-pane mode or as a fragment in the shared detail container in
 * two-pane mode. onCreate reads the widget id and three flags from the arguments or the saved
 * state. onCreateView binds the cards and their click handlers, then fills them through refresh(),
 * which reads the widget's or the application's settings. If the animations are not bought,
 * onStart starts the native ad loader once the entrance animation ends, and the loader callbacks
 * fill, size and slide in the ad card.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ads.NativeAdLoader;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WeatherSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.measureunits.ChooseMeasureUnitActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.measureunits.ChooseMeasureUnitFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.uisettings.UiSettingsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.uisettings.UiSettingsFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.upgrade.UpgradeActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.upgrade.UpgradeFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider.ChooseWeatherProviderActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider.WeatherProviderFragment;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.ui.AnimationEndListener;
import com.ixmevex.animatedwidgets.util.ui.ChildViewsAnimation;
import com.ixmevex.animatedwidgets.util.ui.ChildViewsAnimationFactory;
import com.ixmevex.animatedwidgets.util.ui.ScrollViewAddAnimator;
import com.ixmevex.animatedwidgets.util.ui.ScrollViewAnimations;

import java.lang.ref.WeakReference;

/**
 * Lists the configuration options of a widget or of the application.
 */
public final class ConfigurationOptionsFragment extends Fragment {

    /**
     * Loader id under which this fragment's LoaderManager keeps the native ad loader. initLoader
     * with the same id reuses an existing loader instead of starting a new request.
     */
    private static final int NATIVE_AD_LOADER = 2;
    /**
     * Settings read by refresh(): the widget's own settings when configuring a widget, otherwise
     * the application-wide aggregate. It is reassigned on every refresh.
     */
    private WeatherSettings weatherSettings;
    /**
     * Application-wide settings, created once in onCreate. Its purchase check decides whether the
     * upgrade and ad cards are used.
     */
    private SettingsAggregate settingsAggregate;
    private CardView locationCard;
    private CardView uiSettingsCard;
    private CardView measureUnitCard;
    private CardView weatherProviderCard;
    private CardView upgradeCard;
    /**
     * These icon and text views are bound in onCreateView and written by refresh(), so refresh()
     * must not run before they are bound.
     */
    private ImageView locationIcon, weatherProviderIcon, upgradeIcon, nativeAdIcon;
    private TextView locationDescription, weatherProviderName, measureUnitIconText;
    private TextView measureUnitName;
    private int widgetId;
    /**
     * Taken from the arguments on first creation and from the saved state afterwards.
     * startedFromApplication hides the widget-only cards, twoPane picks fragments over activities,
     * and updateWidgetSettings is only passed on to the measure unit and weather provider screens.
     */
    private boolean startedFromApplication, updateWidgetSettings, twoPane;
    /**
     * This and the other native ad views stay null when the user had bought the animations at view
     * creation. The ad loader is only started when nativeAdCard is set.
     */
    private MediaView nativeAdMedia;
    private AdChoicesView adChoicesView;
    private TextView nativeAdBody;
    private Button nativeAdCallToAction;
    private RelativeLayout nativeAdBackgroundLayout;
    private RelativeLayout nativeAdBodyLayout;
    private CardView nativeAdCard;
    private TextView nativeAdTitle;
    private TextView nativeAdSubtitle;
    /**
     * Application context kept from onCreate so the ad callbacks can reach resources and the
     * tracker without calling getActivity().
     */
    private Context applicationContext;
    /**
     * Entrance animation of the scroll view's children. Its end event starts the ad loader.
     */
    private ChildViewsAnimation childViewsAnimation;
    private ScrollView scrollView;
    /**
     * Slide-in of the ad card from the right, played only when a loaded ad makes a hidden card
     * visible.
     */
    private ScrollViewAddAnimator nativeAdAnimation;


    /**
     * Deselect all cards
     */
    private void deselectAllCards() {
        // Clears every card so that, in two-pane mode, only the card whose detail fragment is
        // shown stays marked as selected.
        locationCard.setSelected(false);
        measureUnitCard.setSelected(false);
        weatherProviderCard.setSelected(false);
        uiSettingsCard.setSelected(false);
        upgradeCard.setSelected(false);
    }

    /**
     * Sets the visibility of the location and UI settings cards
     *
     * @param visibility visibility
     */
    private void setWidgetCardsVisibility(int visibility) {
        // Only these two cards depend on a widget. The measure unit, provider and upgrade cards
        // are shown or hidden elsewhere.
        locationCard.setVisibility(visibility);
        uiSettingsCard.setVisibility(visibility);
    }

    /**
     * Show location chooser
     */
    private void showLocationChooser() {
        deselectAllCards();
        locationCard.setSelected(true);
        LocationChooserFragment fragment = LocationChooserFragment.newInstance(widgetId);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out whatever detail fragment is in the container, so at most one detail is
        // shown at a time. The tag names the fragment in the fragment manager.
        ft.replace(R.id.configurations_detail_container, fragment, "LocationChooserFragment");

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * Show weather provider chooser fragment
     */
    private void showWeatherProviderChooser() {
        deselectAllCards();
        weatherProviderCard.setSelected(true);
        // Unlike the location chooser, the provider screen receives both flags as well as the
        // widget id.
        WeatherProviderFragment fragment = WeatherProviderFragment.newInstance(widgetId, startedFromApplication, updateWidgetSettings);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.configurations_detail_container, fragment, "WeatherProviderFragment");

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * Each call inflates a new rotate animator set and plays it once on the upgrade icon.
     */
    private void animateUpgradeIcon() {
        // The call is posted with a delay and also made from onResume, so the fragment may already
        // be detached. Without an activity there is no context to inflate the animator from, and
        // the call does nothing.
        if(getActivity() != null){
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity().getApplicationContext(), R.animator.rotate);
            set.setTarget(upgradeIcon);
            set.start();
        }
    }

    /**
     * Creates a new instance of the fragment
     *
     * @param widgetId                          widget id
     * @param twoPane                           two pane of the fragment
     * @param startedFromApplication            true if the activity started from the application
     * @param configureWidgetBecauseUserChanged if we want to update the configurations
     * @return the fragment
     */
    public static ConfigurationOptionsFragment newInstance(int widgetId, boolean twoPane, boolean startedFromApplication, boolean configureWidgetBecauseUserChanged) {
        // The argument keys must match the ones read in onCreate and written in
        // onSaveInstanceState, because both bundles are read with the same names.
        ConfigurationOptionsFragment fragment = new ConfigurationOptionsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("widgetId", widgetId);
        arguments.putBoolean("TwoPane", twoPane);
        arguments.putBoolean("StartedFromApplication", startedFromApplication);
        arguments.putBoolean("updateWidgetSettings", configureWidgetBecauseUserChanged);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forward the result to the upgrade fragment, if it is shown
        Fragment upgradeFragment = getActivity().getSupportFragmentManager().findFragmentByTag("UpgradeFragment");
        // Results for every request code are passed on, not only code 5. The fragment is found by
        // the tag it gets when the upgrade card is clicked in two-pane mode.
        if (upgradeFragment != null) {
            upgradeFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the ad card. It is reached from the loader callbacks, which only run when nativeAdCard
     * was bound in onCreateView.
     */
    public void onAdFailedToLoad() {
        nativeAdCard.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends a screen view on each creation, including re-creation after a configuration
        // change.
        TrackerHolder.getSafeAppTracker(this).sendScreenView("TodayWeatherConfigurationsOptionsFragment");
        b.a.a.a_2.setLightTheme();
        b.a.a.a_2.app_launched(getActivity(), 2, 10);

        this.applicationContext = getActivity().getApplicationContext();
        // Restore the state, or read it from the arguments
        if (savedInstanceState != null) {
            // After re-creation the values come from onSaveInstanceState rather than the
            // arguments. The key names are shared with newInstance.
            widgetId = savedInstanceState.getInt("widgetId", widgetId);
            startedFromApplication = savedInstanceState.getBoolean("StartedFromApplication");
            updateWidgetSettings = savedInstanceState.getBoolean("updateWidgetSettings");
            twoPane = savedInstanceState.getBoolean("TwoPane");
        } else {
            // A missing argument gives INVALID_APPWIDGET_ID and false for every flag.
            widgetId = getArguments().getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            startedFromApplication = getArguments().getBoolean("StartedFromApplication", false);
            updateWidgetSettings = getArguments().getBoolean("updateWidgetSettings", false);
            twoPane = getArguments().getBoolean("TwoPane", false);
        }
        // Created here, before onCreateView, because onCreateView reads the purchase state from
        // it.
        this.settingsAggregate = SettingsAggregateFactory.create(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today_weather_widget_configuration_options, container, false);
        locationCard = (CardView) rootView.findViewById(R.id.location_layout);
        uiSettingsCard = (CardView) rootView.findViewById(R.id.ui_settings_layout);
        measureUnitCard = (CardView) rootView.findViewById(R.id.weather_unit_layout);
        upgradeCard = (CardView) rootView.findViewById(R.id.upgrade_layout);
        weatherProviderCard = (CardView) rootView.findViewById(R.id.weather_provider_layout);

        // The location and UI settings cards are shown only when configuring a widget
        if (!startedFromApplication) {
            setWidgetCardsVisibility(View.VISIBLE);
        } else {
            setWidgetCardsVisibility(View.GONE);
        }

        // The listeners below build their intents with this application context, captured once
        // here.
        final Context context = this.getActivity().getApplicationContext();
        locationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!twoPane) {
                    // startActivityForResult throws on a detached fragment, so a click that
                    // arrives after detaching is dropped.
                    if (isAdded()) {
                        Intent intent = new Intent(context, LocationChooserActivity.class);
                        // We only give widget ID if we chose the configurations of a widget
                        if (!startedFromApplication) {
                            intent.putExtra("widgetId", widgetId);
                            intent.putExtra("StartedFromWidget", true);
                        } else {
                            intent.putExtra("StartedFromWidget", false);
                        }
                        // Request codes 1 to 5 stand for the five settings screens.
                        // onActivityResult does not tell them apart and forwards every result to
                        // the upgrade fragment when it is present.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    showLocationChooser();
                }
            }
        });
        upgradeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!twoPane) {
                    Intent intent = new Intent(context, UpgradeActivity.class);
                    startActivityForResult(intent, 5);
                } else {
                    // In two-pane mode, only this card is selected, and a new upgrade fragment
                    // goes into the detail container under the tag that onActivityResult looks up.
                    deselectAllCards();
                    upgradeCard.setSelected(true);
                    UpgradeFragment upgradeFragment = UpgradeFragment.newInstance();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.configurations_detail_container, upgradeFragment, "UpgradeFragment");

                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
            }
        });
        measureUnitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!twoPane) {
                    if (isAdded()) {
                        Intent intent = new Intent(context, ChooseMeasureUnitActivity.class);
                        // The measure unit screen gets the widget id and both flags, even when
                        // started from the application.
                        intent.putExtra("widgetId", widgetId);
                        intent.putExtra("StartedFromApplication", startedFromApplication);
                        intent.putExtra("updateWidgetSettings", updateWidgetSettings);
                        startActivityForResult(intent, 3);
                    }
                } else {
                    deselectAllCards();
                    measureUnitCard.setSelected(true);
                    ChooseMeasureUnitFragment fragment = ChooseMeasureUnitFragment.newInstance(widgetId, startedFromApplication, updateWidgetSettings);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.configurations_detail_container, fragment, "ChooseMeasureUnitFragment");

                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
            }
        });

        weatherProviderCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!twoPane) {
                    if (isAdded()) {
                        Intent intent = new Intent(context, ChooseWeatherProviderActivity.class);
                        intent.putExtra("widgetId", widgetId);
                        intent.putExtra("StartedFromApplication", startedFromApplication);
                        intent.putExtra("updateWidgetSettings", updateWidgetSettings);
                        startActivityForResult(intent, 2);
                    }
                } else {
                    showWeatherProviderChooser();
                }
            }
        });
        uiSettingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!twoPane) {
                    if (isAdded()) {
                        // The UI settings screen always receives the widget id. This card is only
                        // visible when configuring a widget.
                        Intent intent = new Intent(context, UiSettingsActivity.class);
                        intent.putExtra("widgetId", widgetId);
                        startActivityForResult(intent, 4);
                    }
                } else {
                    deselectAllCards();
                    uiSettingsCard.setSelected(true);
                    UiSettingsFragment fragment = UiSettingsFragment.newInstance(widgetId);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.configurations_detail_container, fragment, "UiSettingsFragment");

                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
            }
        });

        // These views must be bound before the refresh() call below, which writes into all of
        // them.
        locationIcon = (ImageView) rootView.findViewById(R.id.location_icon_image);
        locationDescription = (TextView) rootView.findViewById(R.id.location_description);
        measureUnitIconText = (TextView) rootView.findViewById(R.id.weather_unit_icon_text);
        measureUnitName = (TextView) rootView.findViewById(R.id.weather_unit);
        weatherProviderIcon = (ImageView) rootView.findViewById(R.id.weather_provider_icon_image);
        weatherProviderName = (TextView) rootView.findViewById(R.id.weather_provider);
        upgradeIcon = (ImageView) rootView.findViewById(R.id.upgrade_icon_image);
        // With no purchase recorded, the upgrade card is shown and its icon spins once after one
        // second.
        if (!settingsAggregate.hasUserBoughtAnimations()) {
            upgradeCard.setVisibility(View.VISIBLE);
            // The delayed task holds the fragment only weakly, so a pending post does not keep a
            // destroyed fragment in memory. animateUpgradeIcon also checks for an attached
            // activity.
            final WeakReference<ConfigurationOptionsFragment> reference = new WeakReference<>(this);
            upgradeIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConfigurationOptionsFragment fragment = reference.get();
                    if (fragment != null) {
                        fragment.animateUpgradeIcon();
                    }
                }
            }, 1000);
            settingsAggregate.setCheckedIfUserBoughtTheAnimations(false);
        } else {
            upgradeCard.setVisibility(View.GONE);
        }

        refresh();

        // Both animations created below need the scroll view, so it is bound before them.
        scrollView = (ScrollView) rootView.findViewById(R.id.configuration_scroll_view);

        // In two pane mode show the first detail fragment
        if (twoPane) {
            // For a widget, the first detail shown is the location chooser. For the application
            // the location card is hidden, so the weather provider chooser is shown instead.
            if (!startedFromApplication) {
                showLocationChooser();
            } else {
                showWeatherProviderChooser();
            }
        }
        // The ad views are bound and the slide-in animation is created only in this case.
        // Otherwise nativeAdCard stays null, which keeps onStart from starting the loader.
        if (!settingsAggregate.hasUserBoughtAnimations()) {
            nativeAdCard = (CardView) rootView.findViewById(R.id.native_ad_layout);
            nativeAdTitle = (TextView) rootView.findViewById(R.id.native_ad_title);
            nativeAdMedia = (MediaView) rootView.findViewById(R.id.native_ad_media);
            nativeAdBackgroundLayout = (RelativeLayout) rootView.findViewById(R.id.native_ad_background_layout);
            nativeAdBody = (TextView) rootView.findViewById(R.id.native_ad_body);
            nativeAdCallToAction = (Button) rootView.findViewById(R.id.native_ad_call_to_action);
            nativeAdBodyLayout = (RelativeLayout) rootView.findViewById(R.id.native_ad_body_layout);
            nativeAdIcon = (ImageView) rootView.findViewById(R.id.native_ad_icon);
            nativeAdSubtitle = (TextView) rootView.findViewById(R.id.native_ad_subtitle);
            nativeAdAnimation = ScrollViewAnimations.createAddViewInScrollViewFromRightToLeftAnimation(scrollView, nativeAdCard, getActivity().getApplicationContext());
        }

        // Always created, so onStart can use it without a null check.
        childViewsAnimation = ChildViewsAnimationFactory.createShowChildViewsFromBottomAnimation(getActivity().getApplicationContext(), scrollView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In single-pane mode the settings screens are separate activities. Returning here
        // re-reads the settings so any change shows on the cards, and the upgrade icon spins
        // again. In two-pane mode neither happens here.
        if (!twoPane) {
            refresh();
            animateUpgradeIcon();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Written with the same keys as newInstance, so onCreate can read either bundle.
        outState.putInt("widgetId", widgetId);
        outState.putBoolean("StartedFromApplication", startedFromApplication);
        outState.putBoolean("updateWidgetSettings", updateWidgetSettings);
        outState.putBoolean("TwoPane", twoPane);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is set before animateChildViews so the end event is not missed. The ad
        // request starts only after the cards have animated in.
        childViewsAnimation.setOnAnimationDoneEvent(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if (nativeAdCard != null) {
                    if (isAdded()) {
                        // initLoader reuses the loader with this id if it already exists, so after
                        // a restart a cached ad result can be delivered again instead of a new one
                        // being loaded. This is why onLoadFinished first unregisters the previous
                        // view binding.
                        getLoaderManager().initLoader(NATIVE_AD_LOADER, null, new NativeAdLoaderCallbacks());
                    }
                }
            }
        });
        childViewsAnimation.animateChildViews();
    }

    /**
     * Update the UI and fragment
     */
    public void refresh() {
        // Load the settings of the widget or of the application
        if (!startedFromApplication) {
            // The widget branch builds the settings of this widget id, and the casts to
            // WidgetSettings below rely on that.
            weatherSettings = WidgetSettingsFactory.create(getActivity().getApplicationContext(), widgetId);
        } else {
            weatherSettings = SettingsAggregateFactory.create(getActivity().getApplicationContext());
        }

        // Update unit textViews
        if (weatherSettings.getWeatherMeasureUnit() == WeatherMeasureUnits.IMPERIAL) {
            measureUnitIconText.setText(R.string.fahrenheit_char);
            measureUnitName.setText(R.string.fahrenheit);
        } else {
            measureUnitIconText.setText(R.string.celsius_char);
            measureUnitName.setText(R.string.celsius);
        }

        // Update location views
        if (!startedFromApplication) {
            // This only runs for widgets, whose location card is the one shown. Automatic
            // detection shows a GPS icon with fixed text; otherwise the stored location's name is
            // shown.
            if (((WidgetSettings) weatherSettings).isDetectingAutomaticallyLocation()) {
                locationDescription.setText(R.string.based_on_your_current_location);
                locationIcon.setImageResource(R.drawable.ic_gps_location);
            } else {
                locationDescription.setText(((WidgetSettings) weatherSettings).getWidgetLocation().getName());
                locationIcon.setImageResource(R.drawable.ic_location);
            }
        }

        // Update weather provider views
        WeatherProvider weatherProvider = weatherSettings.getWeatherProvider();
        // A provider not matched by these cases leaves the icon and name as they were. DEMO reuses
        // the OpenWeather icon with its own name.
        switch (weatherProvider) {
            case OPEN_WEATHER: {
                weatherProviderIcon.setImageResource(R.drawable.open_weather);
                weatherProviderName.setText(R.string.open_weather_map_name);
                break;
            }
            case YRNO: {
                weatherProviderIcon.setImageResource(R.drawable.yrno);
                weatherProviderName.setText(R.string.yrno_title);
                break;
            }
            case WWO: {
                weatherProviderIcon.setImageResource(R.drawable.wwo);
                weatherProviderName.setText(R.string.waw_provider);
                break;
            }
            case DEMO:
                weatherProviderIcon.setImageResource(R.drawable.open_weather);
                weatherProviderName.setText(R.string.demo_weather_provider);
                break;
        }
    }

    /**
     * Inner class so it can reach the fragment's ad views and getActivity(). LoaderManager
     * delivers onLoadFinished on the main thread, so the views are written directly.
     */
    private final class NativeAdLoaderCallbacks implements LoaderManager.LoaderCallbacks<AsyncResult<NativeAd>> {

        @Override
        public Loader<AsyncResult<NativeAd>> onCreateLoader(final int id,
                                                             final Bundle args) {
            // Called by initLoader only when no loader with this id exists yet. The loader is
            // built with the current activity as its context.
            return new NativeAdLoader(getActivity(), "YOUR_PLACEMENT_ID", 120);
        }

        @Override
        public void onLoadFinished(final Loader<AsyncResult<NativeAd>> loader, final AsyncResult<NativeAd> nativeAdResource) {
            // A failed result only hides the card; nothing is sent to the tracker in that case.
            if (nativeAdResource.hasFailed()) {
                onAdFailedToLoad();
            } else {
                // Read before the card is made visible below, so the slide-in animation at the end
                // plays only when the card was hidden before this result arrived. An ad that fails
                // while its views are filled hides the card again and is not animated in.
                boolean hidden = nativeAdCard.getVisibility() == View.GONE;
                final NativeAd nativeAd = nativeAdResource.getResult();
                try {
                    // A reused loader can deliver the same NativeAd again, so any earlier
                    // registration is removed before the views are bound again.
                    nativeAd.unregisterView();
                    nativeAdCard.setVisibility(View.VISIBLE);
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    if (nativeAd.getAdBody() != null) {
                        nativeAdBody.setText(nativeAd.getAdBody());
                    } else {
                        // An empty string clears the body of a previous ad rather than leaving it
                        // in place.
                        nativeAdBody.setText("");
                    }
                    // Size of the cover image
                    NativeAd.Image coverImage = nativeAd.getAdCoverImage();
                    int coverImageWidth = coverImage.getWidth();
                    int coverImageHeight = coverImage.getHeight();
                    DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();

                    int screenWidth;
                    // Before layout the body width is 0, so the display width is used instead.
                    if (nativeAdBodyLayout.getWidth() > 0) {
                        screenWidth = nativeAdBodyLayout.getWidth();
                    } else {
                        screenWidth = metrics.widthPixels;
                    }
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    if (adIcon != null) {
                        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                    }
                    // A null subtitle leaves whatever text the view already had.
                    if (nativeAd.getAdSubtitle() != null) {
                        nativeAdSubtitle.setText(nativeAd.getAdSubtitle());
                    }

                    // we set the image view width to screen width and scale height to keep the same aspect ratio as the image,
                    // at most a third of the screen height.
                    double ratio = ((double) screenWidth) / coverImageWidth * coverImageHeight;
                    int height = (int) ratio;

                    // For example, a 1080 px wide layout and a 1200 x 628 cover give 1080 / 1200 *
                    // 628 = 565.2, cast to 565. On a 1920 px tall screen the cap is 640, so 565
                    // stays. A 600 x 600 cover would give 1080 and be cut to 640.
                    if (height > metrics.heightPixels / 3) {
                        height = metrics.heightPixels / 3;
                    }

                    // The media view gets the computed width and capped height as fixed layout
                    // params, replacing the ones from the layout file.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
                    nativeAdMedia.setLayoutParams(layoutParams);
                    nativeAdMedia.setNativeAd(nativeAd);

                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Created only once per fragment instance, so a repeated result does not add a
                    // second AdChoices view to the title container. It is inserted at index 1,
                    // after the container's first child.
                    if (adChoicesView == null) {
                        adChoicesView = new AdChoicesView(applicationContext, nativeAd, true);
                        LinearLayout adChoicesContainer = (LinearLayout) nativeAdBackgroundLayout.findViewById(R.id.native_ad_card_title);
                        adChoicesContainer.addView(adChoicesView, 1);
                    }
                    // Registers the whole body layout as the clickable ad area, and the tracker
                    // then records a successful bind.
                    nativeAd.registerViewForInteraction(nativeAdBodyLayout);
                    TrackerHolder.getSafeAppTracker(applicationContext).sendActionUi("NativeAd", "Success");
                } catch (Exception e) {
                    // Any exception while binding hides the card and clears hidden, so the
                    // slide-in below is skipped.
                    hidden = false;
                    onAdFailedToLoad();
                    TrackerHolder.getSafeAppTracker(applicationContext).sendActionUi("NativeAd", "Exception");
                }

                if (hidden) {
                    // The slide-in is skipped when the fragment is no longer attached.
                    if (isAdded()) {
                        nativeAdAnimation.animate();
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader loader) {
        }
    }
}
