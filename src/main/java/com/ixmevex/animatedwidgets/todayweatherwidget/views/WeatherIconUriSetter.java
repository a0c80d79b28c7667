package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.net.Uri;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.todayweatherwidget.WeatherIconsContentProvider;

/**
 * Sets the weather icon to a remote widget view.
 */
public final class WeatherIconUriSetter {

    /**
     * Always ends in "/". A null argument becomes "null/" through string concatenation.
     */
    private final String basePath;

    /**
     * Initializes a new immutable instance of the {@link WeatherIconUriSetter} class.
     *
     * @param basePath The weather icon base path.
     */
    public WeatherIconUriSetter(final String basePath) {
        this.basePath = basePath + "/";
    }

    /**
     * withAppendedPath takes the text as already encoded, so the slash after basePath separates
     * path segments. E.g. basePath "icons" and "sun_small.png" give
     * CONTENT_URI/icons/sun_small.png.
     */
    private Uri buildIconUri(final String imageName) {
        return Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI,
                this.basePath + imageName);
    }

    /**
     * Image names are passed without extension; ".png" is always added here.
     */
    private void setIcon(final int viewId, final String imageName, final RemoteViews views) {
        final Uri uri = this.buildIconUri(imageName + ".png");
        views.setImageViewUri(viewId, uri);
    }

    /**
     * Only isDay decides between the two names.
     */
    private void setDayNightIcon(final int viewId, final String dayImageName,
            final String nightImageName, final boolean isDay, final RemoteViews views) {
        if(isDay) {
            final Uri uri = this.buildIconUri(dayImageName + ".png");
            views.setImageViewUri(viewId, uri);
        } else {
            final Uri uri = this.buildIconUri(nightImageName + ".png");
            views.setImageViewUri(viewId, uri);
        }
    }

    /**
     * Set an icon to a view in a given RemoteView based on the passed weather condition.
     *
     * @param viewId The view identifier.
     * @param weatherCondition The weather condition.
     * @param isDay If it is day or night.
     * @param views The RemoteViews to modify.
     */
    public void showWeatherIcon(final int viewId, final WeatherCondition weatherCondition,
                                final boolean isDay, final RemoteViews views) {
        // Each string becomes part of the icon URI, so it must match the image name under basePath
        // exactly as spelled. The Day/Night enum pairs do not pick the variant themselves; isDay
        // does. E.g. SkyIsClearNight with isDay true shows sun_small. Overcast, heavy rain and the
        // other single-icon cases ignore isDay. A null condition throws NullPointerException,
        // since switching on an enum dereferences it.
        switch (weatherCondition) {
            case SkyIsClearDay:
            case SkyIsClearNight:
            case Setting: //Set same as sky clear
            case Calm: //Set same as sky clear
                this.setDayNightIcon(viewId, "sun_small", "moon_small", isDay, views);
                break;
            case FewCloudsDay:
            case FewCloudsNight:
                this.setDayNightIcon(viewId, "few_clouds_day", "few_clouds_night", isDay, views);
                break;
            case ScatteredCloudsDay:
            case ScatteredCloudsNight:
                this.setDayNightIcon(viewId, "scatered_clouds_day", "scatered_clouds_night", isDay, views);
                break;
            case BrokenCloudsDay:
            case BrokenCloudsNight:
                this.setDayNightIcon(viewId, "broken_clouds_day", "broken_clouds_night", isDay, views);
                break;
            case OvercastCloudsDay:
            case OvercastCloudsNight:
                this.setIcon(viewId, "overcast_clouds_small", views);
                break;
            case LightRain:
                this.setDayNightIcon(viewId, "light_rain_day", "light_rain_night", isDay, views);
                break;
            case ModerateRain: //Set same as LightRain
                this.setDayNightIcon(viewId, "light_rain_day", "light_rain_night", isDay, views);
                break;
            case HeavyIntensityRain:
                this.setIcon(viewId, "heavy_rain_small", views);
                break;
            case VeryHeavyRain: //Set same as HeavyIntensityRain
                this.setIcon(viewId, "heavy_rain_small", views);
                break;
            case ExtremeRain: //Set same as HeavyIntensityRain
                this.setIcon(viewId, "heavy_rain_small", views);
                break;
            case LightIntensityShowerRain:
                this.setDayNightIcon(viewId, "light_rain_day", "light_rain_night", isDay, views);
                break;
            case FreezingRain:
                this.setIcon(viewId, "freezing_rain_small", views);
                break;
            case ShowerRain:
                this.setDayNightIcon(viewId, "light_rain_day", "light_rain_night", isDay, views);
                break;
            case HeavyIntensityShowerRain: //Set same as ShowerRain
            case RaggedShowerRain: //Set same as ShowerRain
                this.setDayNightIcon(viewId, "light_rain_day", "light_rain_night", isDay, views);
                break;
            case LightIntensityDrizzle:
            case Drizzle:
            case HeavyIntensityDrizzle: //Set same as Drizzle
            case LightIntensityDrizzleRain: 
            case DrizzleRain:
            case HeavyIntensityDrizzleRain: //Set same as DrizzleRain
            case ShowerDrizzle:
            case ShowerRainAndDrizzle:
            case HeavyShowerRainAndDrizzle: //Set same as ShowerRainAndDrizzle
                this.setIcon(viewId, "drizzle_small", views);
                break;
            case ThunderstormWithLightRain:
            case ThunderstormWithRain:
            case ThunderstormWithHeavyRain:
            case LightThunderstorm:
            case Thunderstorm:
            case HeavyThunderstorm:
            case RaggedThunderstorm: //Set same as LightThunderstorm
            case ThunderstormWithLightDrizzle:
            case ThunderstormWithDrizzle:
            case ThunderstormWithHeavyDrizzle:
            case Storm: //Set same as ThunderstormWithRain
            case ViolentStorm: //Set same as HeavyThunderstorm
                this.setIcon(viewId, "thunderstorm_small", views);
                break;
            case LightSnow:
            case LightRainAndSnow:
                this.setDayNightIcon(viewId, "light_snow_day", "light_snow_night", isDay, views);
                break;
            case Snow:
                this.setIcon(viewId, "snow_small", views);
                break;
            case HeavySnow:
            case HeavyShowerSnow:
                this.setIcon(viewId, "heavy_snow_small", views);
                break;
            case ShowerSleet:
            case Sleet:
                this.setIcon(viewId, "sleet_small", views);
                break;
            case ShowerSnow:
            case RainAndSnow:
            case LightShowerSnow:
                this.setIcon(viewId, "snow_small", views);
                break;
            case NoData:
                this.setIcon(viewId, "no_data_small", views);
                break;
            case Mist:
                this.setIcon(viewId, "mist_small", views);
                break;
            case Smoke: //Set same as VolcanicAsh
            case VolcanicAsh:
                this.setIcon(viewId, "smoke_small", views);
                break;
            case Haze:
                this.setIcon(viewId, "haze_small", views);
                break;
            case Dust: //Set same as Sand
            case Sand:
                this.setIcon(viewId, "sand_dust_swirl_small", views);
                break;
            case SandDustWhirls:
                this.setIcon(viewId, "sand_dust_swirl_small", views);
                break;
            case Fog:
                this.setIcon(viewId, "mist_small", views);
                break;
            case TropicalStorm:
            case Tornado:
            case TornadoAtmosphere: //Set same as Tornado
            case Hurricane:
            case HurricaneAdditional: //Set same as Hurricane
                this.setIcon(viewId, "hurricane_small", views);
                break;
            case Cold:
                this.setIcon(viewId, "cold_small", views);
                break;
            case Hail:
                this.setIcon(viewId, "hail_small", views);
                break;
            case Hot:
                this.setIcon(viewId, "hot_sun_small", views);
                break;
            case Windy:
            case Squalls:
            case LightBreeze: //Set same as Windy
            case GentleBreeze: //Set same as Windy
            case ModerateBreeze: //Set same as Windy
            case FreshBreeze: //Set same as Windy
            case StrongBreeze: //Set same as Windy
            case HighWindNearGale: //Set same as Windy
            case Gale: //Set same as Windy
            case SevereGale: //Set same as Windy
                this.setIcon(viewId, "windy_small", views);
                break;
            // Conditions not listed above fall back to the no-data icon.
            default:
                this.setIcon(viewId, "no_data_small", views);
        }
    }
}
