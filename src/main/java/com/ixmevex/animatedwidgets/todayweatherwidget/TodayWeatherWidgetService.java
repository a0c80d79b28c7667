/*
 * Central dispatcher for widget work: providers, receivers, alarms and observers start it with an
 * action and an array of widget ids, and onStartCommand routes each id to its
 * WidgetUpdateController. Controllers live in widgetsById under the key "Widget" plus the id and
 * are created on first use; creating one also builds a ClockAlarm and a WeatherUpdateAlarm for
 * that id. OnDeleteWidgetAction is the only action that disposes controllers and drops them. When
 * an intent carries no ids, the action applies to every installed widget. Any exception raised
 * while handling a command ends that command silently.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetLocationResetter;
import com.ixmevex.animatedwidgets.model.forecast.WidgetLocationResetterFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.services.UserBoughtAnimationsCheckerService;

import java.util.HashMap;

public class TodayWeatherWidgetService extends Service {

	/**
	 * Held by this service instance only; a new instance starts empty and rebuilds controllers
	 * lazily as intents arrive.
	 */
	private HashMap<String, WidgetUpdateController> widgetsById = new HashMap<String, WidgetUpdateController>();
	private Handler handler;

	public TodayWeatherWidgetService(){
		super();

		this.handler = new Handler();
	}

	/**
	 * Builds a missing controller with no type override, so its type is whatever
	 * WidgetSettingsFactory.create returns for that id.
	 */
	private WidgetUpdateController getOrCreateWidget(final int widgetId, final Context context) {

		if (!this.widgetsById.containsKey("Widget" + widgetId)) {
			final WidgetUpdateController widget = this.createWidget(widgetId, context, null);
			this.widgetsById.put("Widget" + widgetId, widget);
		}

		return this.widgetsById.get("Widget" + widgetId);
	}

	/**
	 * Constructing the ClockAlarm registers its settings observer and arms the first minute alarm
	 * at once, so building a controller has effects even before setup() runs.
	 */
	private WidgetUpdateController createWidget(final int widgetId, final Context context, final WidgetType widgetType) {

		final WidgetSettings widgetSettings = WidgetSettingsFactory.create(
				context, widgetId);

		if (widgetType != null) {
			widgetSettings.setWidgetType(widgetType);
		}

		final WeatherUpdateAlarm weatherUpdateAlarm = new WeatherUpdateAlarm(widgetId, context);
		final ClockAlarm clockAlarm = new ClockAlarm(context, widgetId);
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		final SettingsAggregate settingsAggregate = SettingsAggregateFactory.create(context);

		final WidgetUpdateController widget = new WidgetUpdateController(
				widgetId,
				context,
				appWidgetManager,
				widgetSettings,
				clockAlarm,
				weatherUpdateAlarm,
				settingsAggregate);

		return widget;
	}

	/**
	 * An id with no controller gets one created, along with its alarms, and then disposed at once.
	 */
	private void removeWidgets(final int[] widgetIds, final Context context) {

		for (int widgetId : widgetIds) {
			final WidgetUpdateController widget = this.getOrCreateWidget(widgetId, context);
			widget.dispose();
			this.widgetsById.remove("Widget" + widgetId);
		}
	}

	/**
	 * A new controller receives the requested type; an existing one keeps its type and only reruns
	 * setup, so a second SetupWidget with another type does not change it.
	 */
	private void setupWidgets(
			final int[] widgetIds,
			final Context context,
			final WidgetType widgetType) {

		for (int widgetId : widgetIds) {
			if (this.widgetsById.containsKey("Widget" + widgetId)) {
				final WidgetUpdateController widget = this.getOrCreateWidget(widgetId, context);
				widget.setup();
			} else {
				final WidgetUpdateController widget = this.createWidget(
						widgetId, context, widgetType);
				this.widgetsById.put("Widget" + widgetId, widget);
				widget.setup();
			}
		}
	}

	private void autoUpdateWeather(final int[] widgetIds, final Context context) {

		for (int widgetId : widgetIds) {
			final WidgetUpdateController widget = this.getOrCreateWidget(widgetId, context);
			widget.automaticUpdateWeather();
		}
	}

	private void manualUpdateWeather(final int[] widgetIds, final Context context) {

		for (int widgetId : widgetIds) {
			final WidgetUpdateController widget = this.getOrCreateWidget(widgetId, context);
			widget.manualUpdateWeather();
		}
	}

	/**
	 * Null arrays are tolerated here and in dispatchUserPresent; in the loops without this check,
	 * a null array throws and the catch in onStartCommand absorbs the exception.
	 */
	private void dispatchTimeUpdate(final int[] widgetIds, final Context context) {
		if (widgetIds != null) {
			for (int widgetId : widgetIds) {
				final WidgetUpdateController widget = this.getOrCreateWidget(widgetId, context);
				widget.updateTime();
			}
		}
	}

	private void dispatchUserPresent(final int[] widgetIds, final Context context) {
		if (widgetIds != null) {
			for (int widgetId : widgetIds) {
				final WidgetUpdateController widget = this.getOrCreateWidget(widgetId, context);
				widget.onUserPresent();
			}
		}
	}

	/**
	 * Same handling as OnUpdateWeather: the location extra is not passed on, and each widget runs
	 * an automatic weather update.
	 */
	private void dispatchLocationUpdate(final int[] widgetIds, final Context context) {
		for (int widgetId : widgetIds) {
			final WidgetUpdateController widget = this.getOrCreateWidget(widgetId, context);
			widget.automaticUpdateWeather();
		}
	}

	private void dispatchReloadConfiguration(final int[] widgetIds, final Context context) {
		for (int widgetId : widgetIds) {
			final WidgetUpdateController widget = this.getOrCreateWidget(widgetId, context);
			widget.onChangeConfiguration();
		}
	}

	/**
	 * Started-only service; returning null refuses binding.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starts the purchase checker only while the stored flags show the purchase neither recorded
	 * nor already checked, once per service creation.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		final SettingsAggregate settingsAggregate = SettingsAggregateFactory.create(this);
		if (!settingsAggregate.hasUserBoughtAnimations() && !settingsAggregate.checkedIfUserBoughtTheAnimations()) {
			this.startService(new Intent(this, UserBoughtAnimationsCheckerService.class));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			//a null intent means the system restarted the service, so there is nothing to process
			return START_STICKY;
		}



		try {

			final Context context = this.getApplicationContext();

			final WidgetLocationResetter widgetLocationResetter = WidgetLocationResetterFactory.create(context);
			final int[] actualWidgetIds;

			// Without the extra, the command targets every installed widget; for example, an
			// OnUpdateWeather with no ids refreshes all of them.
			if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
			{
				actualWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			} else {
				actualWidgetIds = widgetLocationResetter.getAllInstalledWidgetIds();
			}

			final String action = intent.getAction();

			// Actions are matched ignoring case; a null or unrecognised action throws into the
			// catch below and is dropped without effect.
			if (action != null) {

				if (action.equalsIgnoreCase("OnDeleteWidgetAction")) {

					this.removeWidgets(actualWidgetIds, context);

				} else if (action.equalsIgnoreCase("OnUpdateWeather")) {

					this.autoUpdateWeather(actualWidgetIds, context);

				} else if (action.equalsIgnoreCase("OnLocationUpdate")) {

					intent.getParcelableExtra("location");
					this.dispatchLocationUpdate(actualWidgetIds, context);

				} else if (action.equalsIgnoreCase("OnClickRefreshWeatherAction")) {

					this.manualUpdateWeather(actualWidgetIds, context);

				} else if (action.equalsIgnoreCase("OnTimeUpdate")) {

					this.dispatchTimeUpdate(actualWidgetIds, context);

				} else if (action.equalsIgnoreCase("OnUserPresent")) {

					this.dispatchUserPresent(actualWidgetIds, context);

				} else if (action.equalsIgnoreCase("SetupWidget")) {

					final String widgetTypeString = intent.getStringExtra("widgetType");
					// A SetupWidget without a widgetType extra defaults to CurrentWeather, which
					// is the case for intents from TodayWeatherWidgetProvider.
					WidgetType type = WidgetType.CurrentWeather;
					if (widgetTypeString != null) {
						type = WidgetType.toWidgetType(widgetTypeString);
					}

					this.setupWidgets(actualWidgetIds, context, type);

				} else if (action.equalsIgnoreCase("OnReloadConfiguration")) {

					this.dispatchReloadConfiguration(actualWidgetIds, context);

				} else {
					throw new IllegalArgumentException("The action:  is not valid.");
				}
			} else {
				throw new IllegalArgumentException("The action:  is not valid.");
			}

		} catch (Exception ex) {
		}

		// Handled commands return START_NOT_STICKY, unlike the sticky return for a null intent.
		return START_NOT_STICKY;
	}
}
