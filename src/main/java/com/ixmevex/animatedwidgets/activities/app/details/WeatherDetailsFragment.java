/*
 * Shows current, daily and hourly weather cards for one location and keeps them in step with
 * loaded results. onCreate reads the widget id and start flag, then initialize builds the helpers,
 * the settings and a WeatherDataLoader; onCreateView relies on these to bind the toolbar, drawer,
 * card binders and optional native-ad views. refresh runs on the first resume, on swipes and taps,
 * on snackbar retries and on returning activities; it starts a WeatherDataTask that calls back one
 * of the two WeatherDataCallback methods. Bound results count down a two-count latch, so
 * LatchWaitTask stops the refresh indicator only when binding is done. Drawer menu choices wait in
 * pendingDrawerAction until the drawer closes.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.app.dialogs.EnableLocationDialog;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivity;
import com.ixmevex.animatedwidgets.activities.common.ActivityBase;
import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.activities.common.IntentKey;
import com.ixmevex.animatedwidgets.activities.common.WeatherIconResolver;
import com.ixmevex.animatedwidgets.activities.common.ads.NativeAdLoader;
import com.ixmevex.animatedwidgets.activities.dialogs.AppPlayServicesErrorDialog;
import com.ixmevex.animatedwidgets.activities.tutorial.TutorialActivity;
import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.DailyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepository;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepositoryFactory;
import com.ixmevex.animatedwidgets.model.forecast.DailyForecastFactory;
import com.ixmevex.animatedwidgets.model.forecast.ForecastCache;
import com.ixmevex.animatedwidgets.model.forecast.HourlyForecastFactory;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.async.Action;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.exception.HttpRequestException;
import com.ixmevex.animatedwidgets.util.exception.LocationAcquiringException;
import com.ixmevex.animatedwidgets.util.exception.LocationDisabledException;
import com.ixmevex.animatedwidgets.util.exception.LocationResolutionException;
import com.ixmevex.animatedwidgets.util.exception.NoInternetException;
import com.ixmevex.animatedwidgets.util.graphics.DrawableFactory;
import com.ixmevex.animatedwidgets.util.formatting.WeatherFormatter;
import com.ixmevex.animatedwidgets.util.ui.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class WeatherDetailsFragment extends Fragment
                                          implements WeatherDataCallback {

    /**
     * Built in initialize and rebuilt by loadWeather(true); each load wraps it in a new
     * WeatherDataTask with this fragment as the callback.
     */
    private WeatherDataLoader weatherDataLoader;
    private CurrentWeatherCardBinder currentWeatherView;
    private DailyForecastCardBinder dailyWeatherView;
    private HourlyForecastView hourlyWeatherView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CoordinatorLayout coordinatorLayout;
    private WeatherFormatter weatherFormatter;
    /**
     * Set from the arguments on first creation or from the saved state. When startedFromWidget is
     * true it is passed to the configuration and search screens; the configuration screen
     * otherwise gets 0.
     */
    private int widgetId;
    /**
     * Given to all three card binders. When opened from a widget, initialize overwrites its
     * location, provider and units with the widget's values; the like menu item also writes to it.
     */
    private SettingsAggregate weatherSettings;
    /**
     * Read in onCreateView only, to decide whether the native-ad views are looked up.
     */
    private SettingsAggregate appSettings;
    private Context context;
    private DrawableFactory drawableHelper;
    private ViewHelper backgroundHelper;
    private UnitConverter unitConverter;
    private DateTimeHelper dateTimeHelper;
    private boolean startedFromWidget;
    /**
     * Set by initialize so the first onResume loads weather; onResume clears it before refreshing.
     */
    private boolean needsRefresh;
    /**
     * Cleared after each binding. The first later onResume only sets it, and each resume after
     * that flips the current card back.
     */
    private boolean resumedOnce;
    private WeatherIconResolver weatherIconResolver;
    /**
     * The ad views below are found only when animations were not bought and stay null otherwise; a
     * null nativeAdCard skips the ad loader and the hide on error.
     */
    private CardView nativeAdCard;
    private TextView adTitleView;
    private MediaView adMediaView;
    private RelativeLayout adBackgroundLayout;
    private TextView adBodyView;
    private Button adCallToActionButton;
    private RelativeLayout adBodyLayout;
    private Handler handler;
    private Toolbar toolbar;
    /**
     * Comes from the host activity's layout, not this fragment's. It is package-visible so
     * DrawerNavigationListener can close it.
     */
    DrawerLayout drawerLayout;
    /**
     * Menu choice waiting for the drawer to close. DrawerNavigationListener sets it; it is cleared
     * when the drawer opens or when the action runs.
     */
    Action pendingDrawerAction;
    private AdChoicesView adChoicesView;

    /**
     * Reloads with the current loader without rebuilding repositories or caches. Swipes, taps,
     * retries and most activity results use it. It touches swipeRefreshLayout, so it needs
     * onCreateView to have run.
     */
    final void refresh(){
        showRefreshing();
        loadWeather(false);
    }

    /**
     * Falls back to the app name when there is no data or the location is null or blank; for
     * example, a location of two spaces trims to length 0 and yields the app name.
     */
    private String getLocationName(final CurrentWeather weatherData){
        String locationName;
        if(weatherData == null || weatherData.getLocation() == null ||
           weatherData.getLocation().trim().length() == 0){
            locationName = context.getString(R.string.app_name);
        }
        else{
            locationName = weatherData.getLocation();
        }
        return locationName;
    }

    private void setToolbarTitle(final String locationName){
        toolbar.setTitle(locationName);
    }

    /**
     * With reload true, it creates a new repository, caches and settings from the context before
     * loading; the configuration result uses this path. With false, it reuses the current loader.
     * Results come back through this fragment's WeatherDataCallback methods.
     */
    private void loadWeather(final boolean reload) {

        showRefreshing();
        if(reload){
            CurrentConditionsRepository repository =
                    CurrentConditionsRepositoryFactory.create(context);
            ForecastCache hourlyForecastCache = HourlyForecastFactory.createForApplication(context);
            ForecastCache dailyForecastCache = DailyForecastFactory.createForApplication(context);
            SettingsAggregate weatherSettings = SettingsAggregateFactory.create(context);

            weatherDataLoader = new WeatherDataLoader(repository,
                    hourlyForecastCache, dailyForecastCache, dateTimeHelper, weatherSettings);
        }

        Assertions.assertNotNull(this);
        new WeatherDataLoader.WeatherDataTask(weatherDataLoader, this).execute();
    }

    private void showRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    private void showSnackbar(final String msg){
        Assertions.assertNotNullOrEmpty(msg);
        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * These keys must match the ones read in onCreate and written in onSaveInstanceState.
     */
    public static WeatherDetailsFragment newInstance(final boolean startedFromWidget,
                                                     final int widgetId) {
        WeatherDetailsFragment detailsFragment = new WeatherDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        args.putBoolean("StartedFromWidget", startedFromWidget);
        detailsFragment.setArguments(args);
        return detailsFragment;
    }

    /**
     * Must run before onCreateView, which reads appSettings and passes these helpers to the card
     * binders. When both flags are true, the widget's provider and units are written into the app
     * settings, together with either its last automatic location or its user-chosen location,
     * depending on isUseCurrentLocation.
     */
    final void initialize(final int widgetId, final boolean startedFromWidget,
                          final boolean updateWidgetSettings){
        this.startedFromWidget = startedFromWidget;
        this.widgetId = widgetId;
        weatherSettings = SettingsAggregateFactory.create(context);
        if(this.startedFromWidget && updateWidgetSettings){
            final WidgetSettings widgetSettings = WidgetSettingsFactory.create(context,
                    this.widgetId).getWidgetSettings();
            if(widgetSettings.isUseCurrentLocation()){
                weatherSettings.setSettingsForAutomaticallySelectedLocation(
                        widgetSettings.getLastLocationEntity(),
                        widgetSettings.getWeatherProvider(),
                        widgetSettings.getWeatherMeasureUnits());
            }
            else{
                weatherSettings.setSettingsForUserSelectedLocation(
                        widgetSettings.getUserSelectedLocation(),
                        widgetSettings.getWeatherProvider(),
                        widgetSettings.getWeatherMeasureUnits());
            }
        }

        CurrentConditionsRepository repository =
                CurrentConditionsRepositoryFactory.create(context);
        ForecastCache hourlyForecastCache = HourlyForecastFactory.createForApplication(context);
        ForecastCache dailyForecastCache = DailyForecastFactory.createForApplication(context);
        appSettings = SettingsAggregateFactory.create(context);
        dateTimeHelper = new DateTimeHelper(context);
        unitConverter = new UnitConverter();
        weatherFormatter = new WeatherFormatter(context, unitConverter);
        weatherIconResolver = new WeatherIconResolver("default");
        weatherDataLoader = new WeatherDataLoader(repository,
                hourlyForecastCache, dailyForecastCache, dateTimeHelper,
                SettingsAggregateFactory.create(context));
        // Makes the next onResume call refresh.
        needsRefresh = true;

        b.a.a.a_2.setLightTheme();
        b.a.a.a_2.app_launched(getActivity(), 2, 10);
    }

    /**
     * Results are ignored once the fragment is detached, because each branch ends up touching
     * views.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
                                       final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(isAdded()){
            final ActivityRequestCode activityRequestCode =
                    ActivityRequestCode.convertToActivityRequestCode(requestCode);
            switch (activityRequestCode){
                // A play services dialog or a location search that returns RESULT_OK reloads with
                // the existing loader; any other result leaves the cards as they are.
                case APP_PLAY_SERVICES_ERROR_DIALOG:
                case APP_SEARCH_LOCATION:
                    if(resultCode == Activity.RESULT_OK){
                        refresh();
                    }
                    break;
                // Both OK and cancel from the enable-location dialog lead to a refresh 500 ms
                // later, posted on the handler made in onCreate.
                case ENABLE_LOCATION_ACCESS_CODE:
                    if ((resultCode == Activity.RESULT_OK) ||
                        (resultCode == Activity.RESULT_CANCELED)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        }, 500);
                    }
                    break;
                // After the configuration screen, saved or cancelled, the loader is rebuilt so it
                // uses newly created settings and caches.
                case APP_CONFIGURATION:
                    if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED){
                        showRefreshing();
                        loadWeather(true);
                    }
                    break;
                default: break;
            }
        }
    }

    /**
     * Called from the ad loader callbacks, which are started only when nativeAdCard was found.
     */
    public final void onAdFailedToLoad(){
        nativeAdCard.setVisibility(View.GONE);
    }

    /**
     * Waits off the main thread until the latch reaches zero or 15 seconds pass. Then, on the main
     * thread, it stops the refresh indicator and calls showPrevious on the current card's flipper.
     * The weak reference lets a discarded fragment be collected during the wait; if it is gone,
     * nothing is done.
     */
    private static final class LatchWaitTask extends AsyncTask<Void, Void, Void> {

        private final CountDownLatch latch;
        private final WeakReference<WeatherDetailsFragment> fragmentRef;

        private LatchWaitTask(final CountDownLatch latch, final WeatherDetailsFragment fragment) {
            super();
            Assertions.assertNotNull(latch);
            Assertions.assertNotNull(fragment);
            this.latch = latch;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // A timeout or an interruption also falls through to onPostExecute, so the
                // indicator stops even if one count never arrives.
                this.latch.await(15, TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            final WeatherDetailsFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.swipeRefreshLayout.setRefreshing(false);
                // currentWeatherView is assigned only in onCreateView, so it is null if the view
                // was never built.
                if (fragment.currentWeatherView != null) {
                    fragment.currentWeatherView.flipper.showPrevious();
                }
            }
        }
    }

    /**
     * Reads the start values, then calls initialize. The onCreate, onCreateView, onResume order is
     * what makes the settings, then the views, then the first load available.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Sends a screen view on every creation, including a recreation after a configuration
        // change.
        TrackerHolder.getSafeAppTracker(this).sendScreenView("WeatherDetailsFragment");

        // Without this, onCreateOptionsMenu is not called and the toolbar items never reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        // The application context is kept. initialize, the helpers, the resource lookups and the
        // snackbar texts all use it.
        context = getActivity().getApplicationContext();
        // Created on the main thread during onCreate. It runs the delayed refresh in
        // onActivityResult and the flip in onResume.
        handler = new Handler();
        drawableHelper = new DrawableFactory();
        backgroundHelper = new ViewHelper();

        boolean startedFromWidget = false;
        int widgetId = 0;
        boolean updateWidgetSettings = false;
        // Arguments are read only on first creation. updateWidgetSettings follows
        // startedFromWidget, so widget settings are copied into the app settings only in that
        // case. A recreated fragment reads back the values saved in onSaveInstanceState.
        if(null == savedInstanceState){
            startedFromWidget = getArguments().getBoolean("StartedFromWidget", false);
            widgetId = getArguments().getInt("widgetId", 0);
            updateWidgetSettings = startedFromWidget;
        }
        else{
            startedFromWidget = savedInstanceState.getBoolean("StartedFromWidget", false);
            widgetId = savedInstanceState.getInt("widgetId", 0);
        }

        initialize(widgetId, startedFromWidget, updateWidgetSettings);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the app menu, whose items are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.app, menu);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState){

        // The host activity must already contain drawer_layout. setDrawerListener replaces any
        // listener set earlier.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener(){

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                // Runs the pending choice once the drawer is at most 2% open, before it has fully
                // closed. The action clears the field itself, so onDrawerClosed does not run it
                // again.
                if(slideOffset <= 0.02 && pendingDrawerAction != null){
                    pendingDrawerAction.execute();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Drops a choice that was never run, so it cannot fire on a later close.
                pendingDrawerAction = null;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Runs a pending choice that the slide callback did not run.
                if(pendingDrawerAction != null) {
                    pendingDrawerAction.execute();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        final NavigationView navigationView = (NavigationView )
                drawerLayout.findViewById(R.id.nav_view);
        // The selection listener is attached only if the drawer contains a nav_view.
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(new DrawerNavigationListener(this));
        }

        final View rootView = inflater.inflate(R.layout.fragment_weather_details, container, false);

        // The toolbar from this fragment's layout becomes the activity's action bar. The home
        // indicator then arrives in onOptionsItemSelected as android.R.id.home and opens the
        // drawer.
        toolbar = (Toolbar) rootView.findViewById(R.id.main_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // The host activity must be an ActivityBase for this cast, and an AppCompatActivity for
        // the one above.
        final ActionBar actionBar = ((ActivityBase)getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);

        // Ad views are looked up only for users without the animations purchase.
        if(!appSettings.hasUserBoughtAnimations()){
            nativeAdCard = (CardView) rootView.findViewById(R.id.native_ad_layout);
            adTitleView = (TextView) rootView.findViewById(R.id.native_ad_title);
            adMediaView = (MediaView) rootView.findViewById(R.id.native_ad_media);
            adBackgroundLayout = (RelativeLayout) rootView.findViewById(R.id.native_ad_background_layout);
            adBodyView = (TextView) rootView.findViewById(R.id.native_ad_body);
            adCallToActionButton = (Button) rootView.findViewById(R.id.native_ad_call_to_action);
            adBodyLayout = (RelativeLayout) rootView.findViewById(R.id.native_ad_body_layout);
        }

        // Resolves the theme's action bar height in pixels. The spinner then comes to rest that
        // far down, below the toolbar instead of behind it.
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        final int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        swipeRefreshLayout.setProgressViewOffset(false, 0, actionBarHeight);

        final CardView weatherCardView = (CardView) rootView.findViewById(R.id.current_weather_layout);
        final LinearLayout refreshLayout = (LinearLayout) weatherCardView.findViewById(R.id.refresh_layout);
        final FrameLayout weatherIcon = (FrameLayout) weatherCardView.findViewById(R.id.weather_icon);

        final CardView details = (CardView) rootView.findViewById(R.id.sunrise_sunset_weather_layout);
        // A separate settings instance from weatherSettings, passed as the binder's last argument.
        final SettingsAggregate settingsAggregate = SettingsAggregateFactory.create(context);
        final View detailsLayout = rootView.findViewById(R.id.details_linear_layout);
        // Each binder gets the shared helpers and weatherSettings, the object that initialize may
        // have filled from the widget.
        currentWeatherView = new CurrentWeatherCardBinder(weatherCardView,
                                detailsLayout, details, drawableHelper, context,
                                backgroundHelper, weatherIconResolver, dateTimeHelper,
                                unitConverter, weatherSettings, weatherFormatter, settingsAggregate);

        final CardView dailyWeatherCardView = (CardView) rootView.findViewById(R.id.daily_weather_layout);
        dailyWeatherView = new DailyForecastCardBinder(dailyWeatherCardView,
                drawableHelper, context, backgroundHelper, weatherIconResolver, dateTimeHelper,
                unitConverter, weatherSettings);

        final CardView hourlyWeatherCardView = (CardView) rootView.findViewById(R.id.hourly_weather_layout);
        hourlyWeatherView = new HourlyForecastView(hourlyWeatherCardView,
                drawableHelper, context, backgroundHelper, weatherIconResolver, dateTimeHelper,
                unitConverter, weatherSettings);

        // A swipe and taps on the refresh row or the weather icon all call refresh, which reuses
        // the existing loader.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                refresh();
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                refresh();
            }
        });

        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                refresh();
            }
        });
        return rootView;
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
    }

    /**
     * Handles both toolbar items and drawer items, which reach it through DrawerCloseAction.
     * Returns true for every id it handles and passes any other id to the base class.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.menu_settings:
                // The configuration screen gets the widget id and updateWidgetSettings true only
                // when opened from a widget, and id 0 with false otherwise. Its result comes back
                // as APP_CONFIGURATION and rebuilds the loader.
                final Intent intent = new Intent(context, TodayWeatherWidgetConfigurationActivity.class);
                intent.putExtra("StartedFromApplication", true);
                if(startedFromWidget){
                    intent.putExtra("updateWidgetSettings", true);
                    intent.putExtra("widgetId", widgetId);
                }
                else{
                    intent.putExtra("updateWidgetSettings", false);
                    intent.putExtra("widgetId", 0);
                }
                this.startActivityForResult(intent,
                        ActivityRequestCode.APP_CONFIGURATION.toValue());
                return true;
            case R.id.menu_search_location:
                // The widget id is added only when started from a widget. RESULT_OK from this
                // screen triggers a refresh.
                final Intent searchIntent = new Intent(context, SearchLocationsActivity.class);
                if(startedFromWidget){
                    searchIntent.putExtra("widgetId", widgetId);
                }
                this.startActivityForResult(searchIntent,
                        ActivityRequestCode.APP_SEARCH_LOCATION.toValue());
                return true;

            case R.id.menu_widget_tutorial:
                startActivity(new Intent(this.getActivity(), TutorialActivity.class));
                return true;

            case R.id.menu_super_jump:
                TrackerHolder.getSafeAppTracker(this).sendScreenView("SuperJump");
                // Tries the store app's scheme first and falls back to a web page when no activity
                // handles it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.arcade")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.example.arcade")));
                }
                return true;
            case R.id.menu_like:
                TrackerHolder.getSafeAppTracker(this).sendScreenView("FacebookLike");
                // The liked flag is saved before the page opens, so it stays set even if opening
                // fails; any failure to open is ignored.
                this.weatherSettings.setLikedPage(true);
                try {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/examplepage")));
                } catch (Exception e) {
                }
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPause(){
        super.onPause();
    }

    @Override
    public final void onResume(){
        super.onResume();
        // The first resume after initialize loads weather.
        if (needsRefresh) {
            needsRefresh = false;
            refresh();
        }
        else{
            // Later resumes flip the current card back with showPrevious. It is posted 1 ms ahead,
            // so it runs after onResume has returned.
            if(resumedOnce){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentWeatherView.flipper.showPrevious();
                    }
                }, 1);

            }
            else{
                resumedOnce = true;
            }
        }
    }

    /**
     * Saves only the id and the start flag. On recreation, onCreate reads them back and leaves
     * updateWidgetSettings false, so widget settings are not copied again.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState){
        outState.putInt("widgetId", widgetId);
        outState.putBoolean("StartedFromWidget", startedFromWidget);
        super.onSaveInstanceState(outState);
    }

    /**
     * An inner class so it can reach the fragment's ad views and helpers; it is created only when
     * nativeAdCard is non-null.
     */
    private final class NativeAdLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<AsyncResult<NativeAd>> {

        @Override
        public Loader<AsyncResult<NativeAd>> onCreateLoader(int id, Bundle args) {
            return new NativeAdLoader(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID", 60);
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<NativeAd>> loader,
                                   AsyncResult<NativeAd> data) {
            // A failed load hides the ad card.
            if(data.hasFailed()){
                onAdFailedToLoad();
            }
            else{
                NativeAd ad = data.getResult();
                try{
                    // Undoes the interaction binding from an earlier load before this ad binds
                    // adBodyLayout again.
                    ad.unregisterView();

                    nativeAdCard.setVisibility(View.VISIBLE);

                    final int themeStartColor = context.getResources().getColor(R.color.color200);

                    final int themeEndColor = context.getResources().getColor(
                            R.color.cardview_light_background);

                    // A gradient from the theme color to the card background color is set on the
                    // ad background.
                    final Drawable drawable = drawableHelper.getDrawable(themeStartColor, themeEndColor,
                            0f, 0.95f);
                    backgroundHelper.setBackground(adBackgroundLayout, drawable);

                    adTitleView.setText(ad.getAdTitle());

                    // A null body sets empty text, so an earlier ad's body does not remain.
                    if(ad.getAdBody() != null){
                        adBodyView.setText(ad.getAdBody());
                    }
                    else{
                        adBodyView.setText("");
                    }

                    // Set a fixed view size for the media view below
                    NativeAd.Image adCoverImage = ad.getAdCoverImage();
                    int imageWidth = adCoverImage.getWidth();
                    int imageHeight = adCoverImage.getHeight();
                    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    final int screenWidth = displayMetrics.widthPixels;
                    final int screenHeight = displayMetrics.heightPixels;
                    // Uses the body width once it is laid out and the screen width before that.
                    int desiredWidth = screenWidth;
                    if(adBodyLayout.getWidth() > 0){
                        desiredWidth = adBodyLayout.getWidth();
                    }
                    // Keeps the cover's aspect ratio, capped at a third of the screen height. A
                    // 1200x628 cover on a 1080x1920 screen gives 1080 / 1200 * 628 = 565, under
                    // the cap of 640.
                    int desiredHeight = (int) ((double) desiredWidth / imageWidth * imageHeight);
                    desiredHeight = Math.min(desiredHeight, screenHeight / 3);
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(desiredWidth, desiredHeight);

                    adMediaView.setLayoutParams(layoutParams);
                    adMediaView.setNativeAd(ad);

                    adCallToActionButton.setText(ad.getAdCallToAction());

                    // Created and inserted at index 1 of the title row only once; later loads keep
                    // the view that was already added.
                    if(adChoicesView == null) {
                        // Add adChoices icon
                        adChoicesView = new AdChoicesView(context, ad, true);
                        LinearLayout cardTitle = (LinearLayout) adBackgroundLayout.findViewById(R.id.native_ad_card_title);
                        cardTitle.addView(adChoicesView, 1);
                    }

                    // Makes adBodyLayout handle ad clicks; unregisterView at the start of the next
                    // load releases it.
                    ad.registerViewForInteraction(adBodyLayout);

                    TrackerHolder.getSafeAppTracker(context).sendActionUi("NativeAd", "Success");
                }
                catch (Exception ex){
                    // Any failure while binding the ad is only reported as an analytics event.
                    TrackerHolder.getSafeAppTracker(context).sendActionUi("NativeAd", "Exception");
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    @Override
    public final void onWeatherDataRetrievedSuccessfully(final WeatherDetailsState weatherDetails) {
        // Results that arrive after the fragment is detached are dropped.
        if(isAdded()) {
            // All three parts are required; otherwise nothing is bound here and only the refresh
            // indicator is stopped.
            if (weatherDetails != null &&  weatherDetails.currentWeather != null
                    && weatherDetails.dailyForecast != null && weatherDetails.hourlyForecast != null) {

                // The title uses the raw location here, without the app-name fallback that the
                // error path applies.
                setToolbarTitle(weatherDetails.currentWeather.getLocation());

                // Two counts are needed. This method gives one after binding, and
                // currentWeatherView receives the latch for the other. Otherwise the task stops the
                // indicator after 15 seconds.
                final CountDownLatch latch = new CountDownLatch(2);
                // Its own executor, so the wait of up to 15 seconds does not hold the default
                // serial AsyncTask queue. Shut down at once, so its thread ends with the wait.
                final ExecutorService latchWaitExecutor = Executors.newSingleThreadExecutor();
                // The task runs as soon as it is submitted; shutdown only stops new tasks, so the
                // wait still runs to its end.
                new LatchWaitTask(latch, this).executeOnExecutor(latchWaitExecutor);
                latchWaitExecutor.shutdown();
                final Time nowTime = new Time();
                nowTime.setToNow();

                // getMaxTempWeatherDataEntity picks the daily entry for the current time, and it
                // goes to the current card.
                final DailyForecastEntity dailyTodayForecast =
                        (DailyForecastEntity) weatherDetails.dailyForecast.getMaxTempWeatherDataEntity(nowTime);
                currentWeatherView.bindWeather(weatherDetails.currentWeather, dailyTodayForecast,
                        latch);

                this.dailyWeatherView.bindForecast(weatherDetails.dailyForecast);
                hourlyWeatherView.showForecast(weatherDetails.hourlyForecast);

                // After a fresh binding, the next onResume only sets resumedOnce and does not flip
                // the card.
                this.resumedOnce = false;
                // This method's count; LatchWaitTask returns once currentWeatherView gives the
                // other count.
                latch.countDown();

                // Native ad
                if(nativeAdCard != null){
                    // Loader id 1. initLoader reuses an existing loader with that id instead of
                    // creating another one on each refresh.
                    getLoaderManager().initLoader(1, null, new NativeAdLoaderCallbacks());
                }
            }
            else{
                // Incomplete data leaves the previously bound cards as they were.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public final void onWeatherDataRetrievedWithError(
            final WeatherDetailsState weatherDetails,
            final AppException appException) {
        if(isAdded()) {
            // Stop the refresh indicator once the cards are bound
            final CountDownLatch latch = new CountDownLatch(2);
            // Uses the same two-count scheme as the success path: bindWeather or bindNoData gives
            // one count and this method gives the other below.
            final ExecutorService latchWaitExecutor = Executors.newSingleThreadExecutor();
            new LatchWaitTask(latch, this).executeOnExecutor(latchWaitExecutor);
            latchWaitExecutor.shutdown();

            // Show current weather card view
            if (weatherDetails == null) {
                // With no state at all, the title falls back to the app name, the current card
                // shows no data and both forecasts are cleared.
                setToolbarTitle(getLocationName(null));
                currentWeatherView.bindNoData(latch);

                // Reset the daily and hourly views
                this.dailyWeatherView.clearAll();
                this.hourlyWeatherView.clearHourlyViews();
            } else {
                if (weatherDetails.currentWeather != null) {
                    // Bind correct weather
                    DailyForecastEntity dailyTodayForecast = null;
                    // Partial data is bound piece by piece. Today's daily entry is null when the
                    // daily forecast is missing.
                    if (weatherDetails.dailyForecast != null) {
                        final Time nowTime = new Time();
                        nowTime.setToNow();
                        dailyTodayForecast =
                                (DailyForecastEntity) weatherDetails.dailyForecast.getMaxTempWeatherDataEntity(nowTime);
                    }

                    currentWeatherView.bindWeather(weatherDetails.currentWeather,
                            dailyTodayForecast, latch);

                    // Bind correct location on toolbar
                    setToolbarTitle(getLocationName(weatherDetails.currentWeather));
                } else {
                    setToolbarTitle(getLocationName(null));
                    currentWeatherView.bindNoData(latch);
                }

                // Bind correct weather to daily and hourly forecast views as well, if available
                if (weatherDetails.dailyForecast != null) {
                    dailyWeatherView.bindForecast(weatherDetails.dailyForecast);
                } else {
                    dailyWeatherView.clearAll();
                }

                if (weatherDetails.hourlyForecast != null) {
                    hourlyWeatherView.showForecast(weatherDetails.hourlyForecast);
                } else {
                    hourlyWeatherView.clearHourlyViews();
                }
            }
            // Cleared as on the success path, and the count is given whether or not any data was
            // bound.
            this.resumedOnce = false;
            latch.countDown();

            // The error type picks the follow-up below. The snackbars need coordinatorLayout from
            // onCreateView.
            Assertions.assertNotNull(appException);
            if (appException instanceof LocationDisabledException) {
                try {
                    // Replaces any dialog with the same tag. This fragment is the target, so the
                    // dialog's result returns here as ENABLE_LOCATION_ACCESS_CODE and triggers the
                    // delayed refresh.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag("AppEnableLocationAccessDialogTag");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    DialogFragment newFragment = EnableLocationDialog.newInstance();
                    newFragment.setTargetFragment(this,
                            ActivityRequestCode.ENABLE_LOCATION_ACCESS_CODE.toValue());
                    newFragment.show(ft, "AppEnableLocationAccessDialogTag");
                }
                catch (IllegalStateException ise){
                    // The transaction can throw IllegalStateException, for example once state has
                    // been saved. In that case a snackbar shows instead, but only if the fragment
                    // is still added.
                    if(isAdded()){
                        final String message = context.getResources().getString(R.string.error_enable_location);
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                    }
                }
            } else if (appException instanceof LocationAcquiringException) {
                // Location cannot be found
                final String notFoundMessage = context.getResources().getString(R.string.no_location_found);
                Assertions.assertNotNullOrEmpty(notFoundMessage);
                // The retry action calls refresh.
                Snackbar.make(coordinatorLayout, notFoundMessage, Snackbar.LENGTH_LONG).setAction(
                        R.string.retry, new RetryLocationClickListener(this)).show();
            } else if (appException instanceof LocationResolutionException) {
                // Opens AppPlayServicesErrorDialog with the error code, the resolution
                // PendingIntent when there is one, and a location search intent under the
                // CHOOSE_LOCATION_INTENT key. A RESULT_OK return triggers a refresh.
                final String resMessage = context.getResources().getString(R.string.play_services_issue);
                final ConnectionResult connResult =
                        ((LocationResolutionException) appException).getConnectionResult();
                Assertions.assertNotNullOrEmpty(resMessage);
                Assertions.assertNotNull(connResult);

                // Try to show the resolution provided by google play services
                final Intent resultIntent = new Intent(context, AppPlayServicesErrorDialog.class);
                final PendingIntent pendingIntent = connResult.getResolution();
                if (pendingIntent != null) {
                    resultIntent.putExtra("connectionResultPendingIntent", pendingIntent);
                }
                resultIntent.putExtra("connectionResultErrorCode", connResult.getErrorCode());

                final String chooseLocationKey = IntentKey.CHOOSE_LOCATION_INTENT.toValue();
                final Intent cannotResolveIntent = new Intent(context, SearchLocationsActivity.class);
                cannotResolveIntent.putExtra("StartedFromWidget", false);
                resultIntent.putExtra(chooseLocationKey, cannotResolveIntent);

                // Start the activity to show the resolution provided by google play services
                startActivityForResult(resultIntent,
                        ActivityRequestCode.APP_PLAY_SERVICES_ERROR_DIALOG.toValue());
            } else if (appException instanceof NoInternetException) {
                final String netMessage = context.getResources().getString(R.string.error_enable_internet);
                Assertions.assertNotNullOrEmpty(netMessage);
                Snackbar.make(coordinatorLayout, netMessage, Snackbar.LENGTH_LONG).setAction(
                        R.string.retry, new RetryNetworkClickListener(this)).show();
            } else if (appException instanceof HttpException){
                // Both HTTP error types show the same message, with no retry action.
                showSnackbar(context.getResources().getString(R.string.error_http_exception));
            } else if (appException instanceof HttpRequestException){
                showSnackbar(context.getResources().getString(R.string.error_http_exception));
            } else {
                // Any other error shows a generic message.
                showSnackbar(context.getResources().getString(R.string.error_cannot_retrieve_weather));
            }

            // The ad card, when present, is hidden on every error.
            if(nativeAdCard != null){
                nativeAdCard.setVisibility(View.GONE);
            }
        }
    }
}
