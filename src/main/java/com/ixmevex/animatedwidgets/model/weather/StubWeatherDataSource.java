/*
 * Serves canned current weather without making any request. The constructor builds one
 * CurrentWeather per condition and stores it in a map keyed by the condition's ordinal; the
 * entries differ only in their condition and localized status text, and all other values are the
 * same fixed numbers. getWeatherData checks that a location was given and then returns one of
 * those prebuilt objects, whatever the place, units or language. The context, location resolver,
 * address lookup and cache go unchanged to CachedWeatherDataRepository. Resources are read once,
 * so the status text reflects the locale active when this source was created.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.location.AddressLookup;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The current-condition source of the DEMO provider: fixed sample weather, the same for every
 * place, with no request made.
 */
public final class StubWeatherDataSource extends CachedWeatherDataRepository {

    /**
     * Nineteen conditions, added in the constructor in a fixed order. This set is smaller than the
     * keys of weatherByCondition, which also covers variants such as ModerateRain and Tornado that
     * are not listed here.
     */
    private ArrayList<WeatherCondition> supportedConditions;

    /**
     * Keyed by WeatherCondition.ordinal() rather than by the enum value, so every lookup must pass
     * an ordinal, and an ordinal with no entry gives null from get. Each key holds a single
     * instance, so the same object comes back on every lookup rather than a copy.
     */
    private Map<Integer, CurrentWeather> weatherByCondition;

    /**
     * Every argument except the condition and the status text is a constant, so all entries carry
     * the same numbers, the same boolean and the literal place name "Location". The sixth argument
     * is the fixed "ro" for every condition, and the last four arguments are null.
     */
    private static CurrentWeather buildWeatherData(final WeatherCondition weatherCondition, final String statusName) {
        // The time is read when the entry is built, which happens in the constructor. It therefore
        // records when this source was created and does not move forward on later getWeatherData
        // calls.
        final Time dayTime = new Time();
        dayTime.setToNow();
        // toMillis(false) turns the time just set into epoch milliseconds, which becomes the
        // entry's timestamp.
        return new CurrentWeather(
                "Location",
                21.3,
                20.2,
                23.5,
                statusName,
                "ro",
                dayTime.toMillis(false),
                weatherCondition,
                1L,
                1L,
                true,
                34.4,
                44.4,
                45.6,
                null,
                null,
                null,
                null);
    }

    /**
     * Ctor.
     *
     * @param context          The application context.
     * @param locationResolver a location resolver.
     * @param placesLookup     an address lookup.
     * @param cache            cache where widget data is cached.
     */
    public StubWeatherDataSource(final Context context,
                                 final LocationResolver locationResolver,
                                 final AddressLookup placesLookup,
                                 final CacheStore cache) {
        // The base class receives all four collaborators unchanged. This class keeps no reference
        // to them and uses the context only for the string lookups below.
        super(context, locationResolver, placesLookup, cache);
        // The list is filled before the map, and the map entries below do not depend on it.
        this.supportedConditions = new ArrayList<>();
        supportedConditions.add(WeatherCondition.SkyIsClearDay);
        supportedConditions.add(WeatherCondition.FewCloudsDay);
        supportedConditions.add(WeatherCondition.FewCloudsNight);
        supportedConditions.add(WeatherCondition.ScatteredCloudsDay);
        supportedConditions.add(WeatherCondition.ScatteredCloudsNight);
        supportedConditions.add(WeatherCondition.BrokenCloudsDay);
        supportedConditions.add(WeatherCondition.BrokenCloudsNight);
        supportedConditions.add(WeatherCondition.OvercastCloudsDay);
        supportedConditions.add(WeatherCondition.OvercastCloudsNight);
        supportedConditions.add(WeatherCondition.LightRain);
        supportedConditions.add(WeatherCondition.LightIntensityDrizzle);
        supportedConditions.add(WeatherCondition.Thunderstorm);
        supportedConditions.add(WeatherCondition.Snow);
        supportedConditions.add(WeatherCondition.Sleet);
        supportedConditions.add(WeatherCondition.Mist);
        supportedConditions.add(WeatherCondition.Cold);
        supportedConditions.add(WeatherCondition.Hail);
        supportedConditions.add(WeatherCondition.Hot);
        supportedConditions.add(WeatherCondition.Windy);

        // Each put resolves a string resource through context.getString, so constructing this
        // source reads the resources once per condition. Day and night forms of a cloud type share
        // one status string; for example, FewCloudsDay and FewCloudsNight both use
        // R.string.few_clouds.
        this.weatherByCondition = new HashMap<>();
        this.weatherByCondition.put(WeatherCondition.FewCloudsDay.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.FewCloudsDay, context.getString(R.string.few_clouds)));
        this.weatherByCondition.put(WeatherCondition.FewCloudsNight.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.FewCloudsNight, context.getString(R.string.few_clouds)));
        this.weatherByCondition.put(WeatherCondition.ScatteredCloudsDay.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ScatteredCloudsDay, context.getString(R.string.scatterd_clouds)));
        this.weatherByCondition.put(WeatherCondition.ScatteredCloudsNight.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ScatteredCloudsNight, context.getString(R.string.scatterd_clouds)));
        this.weatherByCondition.put(WeatherCondition.BrokenCloudsDay.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.BrokenCloudsDay, context.getString(R.string.broken_clouds)));
        this.weatherByCondition.put(WeatherCondition.BrokenCloudsNight.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.BrokenCloudsNight, context.getString(R.string.broken_clouds)));
        this.weatherByCondition.put(WeatherCondition.OvercastCloudsDay.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.OvercastCloudsDay, context.getString(R.string.overcast_clouds)));
        this.weatherByCondition.put(WeatherCondition.OvercastCloudsNight.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.OvercastCloudsNight, context.getString(R.string.overcast_clouds)));
        // SkyIsClearDay is put after the cloud pairs. For a HashMap, only the key decides where an
        // entry lands, not the order of insertion.
        this.weatherByCondition.put(WeatherCondition.SkyIsClearDay.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.SkyIsClearDay, context.getString(R.string.sky_is_clear)));
        this.weatherByCondition.put(WeatherCondition.LightRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.LightRain, context.getString(R.string.light_rain)));
        // From here on, most conditions have no counterpart in supportedConditions, for example
        // ModerateRain, HeavyIntensityRain and VeryHeavyRain, yet each still gets its own entry
        // with the same fixed values.
        this.weatherByCondition.put(WeatherCondition.ModerateRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ModerateRain, context.getString(R.string.moderate_rain)));
        this.weatherByCondition.put(WeatherCondition.HeavyIntensityRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.HeavyIntensityRain, context.getString(R.string.heavy_intensity_rain)));
        this.weatherByCondition.put(WeatherCondition.VeryHeavyRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.VeryHeavyRain, context.getString(R.string.very_heavy_rain)));
        this.weatherByCondition.put(WeatherCondition.LightIntensityShowerRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.LightIntensityShowerRain, context.getString(R.string.light_intensity_shower_rain)));
        this.weatherByCondition.put(WeatherCondition.FreezingRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.FreezingRain, context.getString(R.string.freezing_rain)));
        this.weatherByCondition.put(WeatherCondition.ShowerRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ShowerRain, context.getString(R.string.shower_rain)));
        this.weatherByCondition.put(WeatherCondition.HeavyIntensityShowerRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.HeavyIntensityShowerRain, context.getString(R.string.heavy_intensity_shower_rain)));
        this.weatherByCondition.put(WeatherCondition.LightIntensityDrizzle.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.LightIntensityDrizzle, context.getString(R.string.light_intensity_drizzle)));
        this.weatherByCondition.put(WeatherCondition.Drizzle.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Drizzle, context.getString(R.string.drizzle)));
        this.weatherByCondition.put(WeatherCondition.HeavyIntensityDrizzle.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.HeavyIntensityDrizzle, context.getString(R.string.heavy_intensity_drizzle)));
        this.weatherByCondition.put(WeatherCondition.LightIntensityDrizzleRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.LightIntensityDrizzleRain, context.getString(R.string.light_intensity_drizzle_rain)));
        this.weatherByCondition.put(WeatherCondition.DrizzleRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.DrizzleRain, context.getString(R.string.drizzle_rain)));
        this.weatherByCondition.put(WeatherCondition.HeavyIntensityDrizzleRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.HeavyIntensityDrizzleRain, context.getString(R.string.heavy_intensity_drizzle_rain)));
        this.weatherByCondition.put(WeatherCondition.ShowerDrizzle.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ShowerDrizzle, context.getString(R.string.shower_drizzle)));
        this.weatherByCondition.put(WeatherCondition.ThunderstormWithLightRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ThunderstormWithLightRain, context.getString(R.string.thunderstorm_with_light_rain)));
        this.weatherByCondition.put(WeatherCondition.ThunderstormWithRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ThunderstormWithRain, context.getString(R.string.thunderstorm_with_rain)));
        this.weatherByCondition.put(WeatherCondition.ThunderstormWithHeavyRain.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ThunderstormWithHeavyRain, context.getString(R.string.thunderstorm_with_heavy_rain)));
        this.weatherByCondition.put(WeatherCondition.LightThunderstorm.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.LightThunderstorm, context.getString(R.string.light_thunderstorm)));
        this.weatherByCondition.put(WeatherCondition.Thunderstorm.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Thunderstorm, context.getString(R.string.thunderstorm)));
        this.weatherByCondition.put(WeatherCondition.HeavyThunderstorm.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.HeavyThunderstorm, context.getString(R.string.heavy_thunderstorm)));
        this.weatherByCondition.put(WeatherCondition.RaggedThunderstorm.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.RaggedThunderstorm, context.getString(R.string.ragged_thunderstorm)));
        this.weatherByCondition.put(WeatherCondition.ThunderstormWithLightDrizzle.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ThunderstormWithLightDrizzle, context.getString(R.string.thunderstorm_with_light_drizzle)));
        this.weatherByCondition.put(WeatherCondition.ThunderstormWithDrizzle.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ThunderstormWithDrizzle, context.getString(R.string.thunderstorm_with_drizzle)));
        this.weatherByCondition.put(WeatherCondition.ThunderstormWithHeavyDrizzle.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ThunderstormWithHeavyDrizzle, context.getString(R.string.thunderstorm_with_heavy_drizzle)));
        this.weatherByCondition.put(WeatherCondition.LightSnow.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.LightSnow, context.getString(R.string.light_snow)));
        this.weatherByCondition.put(WeatherCondition.Snow.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Snow, context.getString(R.string.snow)));
        this.weatherByCondition.put(WeatherCondition.HeavySnow.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.HeavySnow, context.getString(R.string.heavy_snow)));
        this.weatherByCondition.put(WeatherCondition.Sleet.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Sleet, context.getString(R.string.sleet)));
        this.weatherByCondition.put(WeatherCondition.ShowerSnow.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.ShowerSnow, context.getString(R.string.shower_snow)));
        this.weatherByCondition.put(WeatherCondition.Mist.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Mist, context.getString(R.string.mist)));
        this.weatherByCondition.put(WeatherCondition.Smoke.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Smoke, context.getString(R.string.smoke)));
        this.weatherByCondition.put(WeatherCondition.Haze.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Haze, context.getString(R.string.haze)));
        this.weatherByCondition.put(WeatherCondition.SandDustWhirls.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.SandDustWhirls, context.getString(R.string.sand_and_dust_whirls)));
        this.weatherByCondition.put(WeatherCondition.Fog.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Fog, context.getString(R.string.fog)));
        // NoData is stored like any other condition: it has the same fixed numbers, and only its
        // status text comes from R.string.no_data.
        this.weatherByCondition.put(WeatherCondition.NoData.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.NoData, context.getString(R.string.no_data)));
        this.weatherByCondition.put(WeatherCondition.Tornado.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Tornado, context.getString(R.string.tornado)));
        this.weatherByCondition.put(WeatherCondition.TropicalStorm.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.TropicalStorm, context.getString(R.string.tropical_storm)));
        // The resource is referenced as huricane; this must match the generated R.string field
        // exactly for the class to compile.
        this.weatherByCondition.put(WeatherCondition.Hurricane.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Hurricane, context.getString(R.string.huricane)));
        this.weatherByCondition.put(WeatherCondition.Cold.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Cold, context.getString(R.string.cold)));
        this.weatherByCondition.put(WeatherCondition.Hail.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Hail, context.getString(R.string.hail)));
        this.weatherByCondition.put(WeatherCondition.Hot.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Hot, context.getString(R.string.hot)));
        // Windy completes the map. Nothing in this class adds to or removes from it after the
        // constructor, so its contents stay fixed for the life of the object.
        this.weatherByCondition.put(WeatherCondition.Windy.ordinal(), StubWeatherDataSource.buildWeatherData(WeatherCondition.Windy, context.getString(R.string.windy)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CurrentWeather getWeatherData(final LocationEntity location,
                                  final WeatherMeasureUnits measureUnit,
                                  final String weatherLanguageCode){
        // Only the location is checked. A null location fails at once with a NullPointerException
        // whose message names the argument, while null units or a null language code are accepted
        // because neither is read.
        if (location == null){
            throw new NullPointerException("location");
        }
        // The answer is always the FewCloudsNight entry: any place, in any units and any language,
        // gets the few_clouds status text and the same fixed numbers. Because the map holds one
        // instance per key, every call returns the very same object.
        return this.weatherByCondition.get(WeatherCondition.FewCloudsNight.ordinal());
    }
}
