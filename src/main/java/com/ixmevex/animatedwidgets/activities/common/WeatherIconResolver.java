package com.ixmevex.animatedwidgets.activities.common;

import android.net.Uri;

import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.todayweatherwidget.WeatherAnimationType;
import com.ixmevex.animatedwidgets.todayweatherwidget.WeatherIconsContentProvider;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;

/**
 * Maps a WeatherCondition to an animation type and to icon URIs served by
 * WeatherIconsContentProvider under a per-theme folder.
 */
public final class WeatherIconResolver {

    /**
     * The theme name followed by '/'. For example, theme "dark" gives "dark/".
     */
    private final String pathPrefix;

    public WeatherIconResolver(final String weatherTheme) {

        //entry Parameters
        Assertions.assertNotNullOrEmpty(weatherTheme);

        // The trailing slash keeps the theme as its own folder, giving "dark/sun.png" rather than
        // "darksun.png".
        pathPrefix = weatherTheme + '/';
    }

    /**
     * A null condition is treated as NoData, so this method accepts null, unlike the icon methods
     * below. Any condition not listed gets ScaleTranslate.
     */
    public final WeatherAnimationType getAnimationType(final WeatherCondition weatherConditions) {

        //entry Parameters
        WeatherCondition weatherConditionsInput;
        if(weatherConditions == null) {
            weatherConditionsInput = WeatherCondition.NoData;
        } else {
            weatherConditionsInput = weatherConditions;
        }

        WeatherAnimationType weatherAnimationType;
        // Clear sky, Setting, Calm and Hot rotate. Clouds, mist, smoke, haze, sand, dust and fog
        // translate. Precipitation, storms, extreme events and NoData scale and translate. Wind
        // conditions scale and rotate.
        switch (weatherConditionsInput) {
            //Clear day
            case SkyIsClearDay:

            //Setting
            case Setting:

            //Calm
            case Calm:

                // Setting and Calm share the clear-sky rotation.
                weatherAnimationType = WeatherAnimationType.Rotate;
                break;

            //Clear night
            case SkyIsClearNight:
                weatherAnimationType = WeatherAnimationType.Rotate;
                break;

            // Few clouds night
            case FewCloudsNight:

            // Few clouds day
            case FewCloudsDay:

                weatherAnimationType = WeatherAnimationType.Translate;
                break;

            // Scattered clouds night
            case ScatteredCloudsNight:

            // Scattered clouds day
            case ScatteredCloudsDay:

                weatherAnimationType = WeatherAnimationType.Translate;
                break;

            // Broken clouds night
            case BrokenCloudsNight:

            // Broken clouds day
            case BrokenCloudsDay:

                weatherAnimationType = WeatherAnimationType.Translate;
                break;

            // Overcast clouds night
            case OvercastCloudsNight:

            // Overcast clouds day
            case OvercastCloudsDay:

                weatherAnimationType = WeatherAnimationType.Translate;
                break;

            //Light rain
            case LightRain:

            //Moderate rain
            case ModerateRain:

            //Heavy intensity rain
            case HeavyIntensityRain:

            //Very heavy rain
            case VeryHeavyRain:

            //Extreme rain
            case ExtremeRain:

            //Light intensity shower rain
            case LightIntensityShowerRain:

            //Freezing rain
            case FreezingRain:

            //Shower rain
            case ShowerRain:

            // The heavy and ragged shower rains and every drizzle variant fall through to the same
            // animation as rain.
            case HeavyIntensityShowerRain:
            case RaggedShowerRain:

            //Drizzle
            case LightIntensityDrizzle:
            case Drizzle:
            case HeavyIntensityDrizzle:
            case LightIntensityDrizzleRain:
            case DrizzleRain:
            case HeavyIntensityDrizzleRain:
            case ShowerDrizzle:
            case ShowerRainAndDrizzle:
            case HeavyShowerRainAndDrizzle:

                weatherAnimationType = WeatherAnimationType.ScaleTranslate;
                break;

            //Thunderstorm with light rain
            case ThunderstormWithLightRain:

            //Thunderstorm with rain
            case ThunderstormWithRain:

            //Thunderstorm with heavy rain
            case ThunderstormWithHeavyRain:

            //Light thunderstorm
            case LightThunderstorm:

            //Thunderstorm
            case Thunderstorm:

            //Heavy thunderstorm
            case HeavyThunderstorm:

            //Ragged thunderstorm
            case RaggedThunderstorm:

            //Thunderstorm with light drizzle
            case ThunderstormWithLightDrizzle:

            //Thunderstorm with drizzle
            case ThunderstormWithDrizzle:

            //Thunderstorm with heavy drizzle
            case ThunderstormWithHeavyDrizzle:

            //Storm
            case Storm:

            //Violent storm
            case ViolentStorm:

                weatherAnimationType = WeatherAnimationType.ScaleTranslate;
                break;

            //Light snow
            case LightSnow:

            //Light rain and snow
            case LightRainAndSnow:

            //Snow
            case Snow:

            //Heavy snow
            case HeavySnow:

            //Heavy shower snow
            case HeavyShowerSnow:

            //Shower sleet
            case ShowerSleet:

            //Sleet
            case Sleet:

            //Shower snow
            case ShowerSnow:

            //Rain and snow
            case RainAndSnow:

            //Light shower snow
            case LightShowerSnow:

                weatherAnimationType = WeatherAnimationType.ScaleTranslate;
                break;

            // No data
            case NoData:

                // NoData gets the same animation as the default branch, so unknown and missing
                // data look alike.
                weatherAnimationType = WeatherAnimationType.ScaleTranslate;
                break;

            // Mist
            case Mist:

            // Smoke
            case Smoke:

            // Volcanic ash
            case VolcanicAsh:

            // Haze
            case Haze:

            // Sand/dust whirls
            case Dust:
            case Sand:

                weatherAnimationType = WeatherAnimationType.Translate;
                break;

            // Sand/dust whirls
            case SandDustWhirls:
                weatherAnimationType = WeatherAnimationType.Translate;
                break;

            // Fog
            case Fog:
                weatherAnimationType = WeatherAnimationType.Translate;
                break;

            // Tropical Storm
            case TropicalStorm:

            // Tornado
            case Tornado:

            // These tornado and hurricane values, together with Cold and Hail below, all fall
            // through to ScaleTranslate.
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
            // Cold
            case Cold:

            // Hail
            case Hail:

                weatherAnimationType = WeatherAnimationType.ScaleTranslate;
                break;

            // Hot
            case Hot:

                // Hot rotates like a clear sky.
                weatherAnimationType = WeatherAnimationType.Rotate;
                break;

            case Windy:
            case Squalls:
            case LightBreeze:
            case GentleBreeze:
            case ModerateBreeze:
            case FreshBreeze:
            case StrongBreeze:
            case HighWindNearGale:
            case Gale:
            case SevereGale:
                // Every wind strength, from LightBreeze to SevereGale, shares one animation.
                weatherAnimationType = WeatherAnimationType.ScaleRotate;
                break;

            // A condition added to the enum without a case here silently gets ScaleTranslate.
            default:
                weatherAnimationType = WeatherAnimationType.ScaleTranslate;
                break;
        }

        return weatherAnimationType;
    }

    /**
     * Obtain weather icon foreground URI
     *
     * @param weatherCondition The weather condition.
     * @param isDay            The is day value.
     * @return The URI which represents the weather foreground image.
     */
    public final Uri getWeatherIconForeground(final WeatherCondition weatherCondition, final boolean isDay) {
        Uri uri = null;
        // weatherCondition must not be null, because a switch on a null enum throws
        // NullPointerException. The default branch means the result is never null.
        switch (weatherCondition) {
            //Clear day
            case SkyIsClearDay:

            //Clear night
            case SkyIsClearNight:

            //Setting
            case Setting:
            case Calm:

                // The sun or moon is chosen by isDay alone, not by the Day or Night in the
                // condition name. SkyIsClearNight with isDay true shows the sun.
                if (isDay) {
                    uri = buildUri("sun");
                } else {
                    uri = buildUri("moon");
                }
                break;

            // Few clouds night
            case FewCloudsNight:

            // Few clouds day
            case FewCloudsDay:

                // Day and night cloud conditions share one foreground image here. Only the small
                // icon and the background vary with isDay.
                uri = buildUri("few_clouds");
                break;

            // Scattered clouds night
            case ScatteredCloudsNight:

            // Scattered clouds day
            case ScatteredCloudsDay:

                uri = buildUri("scattered_clouds");
                break;

            // Broken clouds night
            case BrokenCloudsNight:

            // Broken clouds day
            case BrokenCloudsDay:

                uri = buildUri("broken_clouds");
                break;

            // Overcast clouds night
            case OvercastCloudsNight:

            // Overcast clouds day
            case OvercastCloudsDay:

                uri = buildUri("overcast_clouds");
                break;

            //Light rain
            case LightRain:
                // Light, moderate and all shower rains reuse the light_rain image. Heavy, very
                // heavy and extreme rain use heavy_rain.
                uri = buildUri("light_rain");
                break;

            //Moderate rain
            case ModerateRain:
                uri = buildUri("light_rain");
                break;

            //Heavy intensity rain
            case HeavyIntensityRain:

                uri = buildUri("heavy_rain");
                break;

            //Very heavy rain
            case VeryHeavyRain:

                uri = buildUri("heavy_rain");
                break;

            //Extreme rain
            case ExtremeRain:

                uri = buildUri("heavy_rain");
                break;

            //Light intensity shower rain
            case LightIntensityShowerRain:
                uri = buildUri("light_rain");
                break;

            //Freezing rain
            case FreezingRain:
                uri = buildUri("freezing_rain");
                break;

            //Shower rain
            case ShowerRain:
                uri = buildUri("light_rain");
                break;

            case HeavyIntensityShowerRain:

            case RaggedShowerRain:
                uri = buildUri("light_rain");
                break;


            //Drizzle
            case LightIntensityDrizzle:
            case Drizzle:
            case HeavyIntensityDrizzle:
            case LightIntensityDrizzleRain:
            case DrizzleRain:
            case HeavyIntensityDrizzleRain:
            case ShowerDrizzle:
            case ShowerRainAndDrizzle:
            case HeavyShowerRainAndDrizzle:
                uri = buildUri("drizzle");
                break;


            //Thunderstorm with light rain
            case ThunderstormWithLightRain:

            //Thunderstorm with rain
            case ThunderstormWithRain:

            //Thunderstorm with heavy rain
            case ThunderstormWithHeavyRain:

            //Light thunderstorm
            case LightThunderstorm:

            //Thunderstorm
            case Thunderstorm:

            //Heavy thunderstorm
            case HeavyThunderstorm:

            //Ragged thunderstorm
            case RaggedThunderstorm:

            //Thunderstorm with light drizzle
            case ThunderstormWithLightDrizzle:

            //Thunderstorm with drizzle
            case ThunderstormWithDrizzle:

            //Thunderstorm with heavy drizzle
            case ThunderstormWithHeavyDrizzle:

            //Storm
            case Storm:

            //Violent storm
            case ViolentStorm:

                // All thunderstorm strengths, with or without rain or drizzle, plus Storm and
                // ViolentStorm, share one image.
                uri = buildUri("thunderstorm");
                break;

            //Light snow
            case LightSnow:

            //Light rain and snow
            case LightRainAndSnow:

                uri = buildUri("light_snow");
                break;

            //Snow
            case Snow:

                uri = buildUri("snow");
                break;

            //Heavy snow
            case HeavySnow:

            //Heavy shower snow
            case HeavyShowerSnow:
                // HeavySnow and HeavyShowerSnow share heavy_snow, while ShowerSnow, RainAndSnow
                // and LightShowerSnow reuse the plain snow image.
                uri = buildUri("heavy_snow");

                break;

            //Shower sleet
            case ShowerSleet:

            //Sleet
            case Sleet:
                uri = buildUri("sleet");

                break;

            //Shower snow
            case ShowerSnow:

            //Rain and snow
            case RainAndSnow:

            //Light shower snow
            case LightShowerSnow:
                uri = buildUri("snow");
                break;

            // No data
            case NoData:
                uri = buildUri("no_data");
                break;

            // Mist
            case Mist:
                uri = buildUri("mist");
                break;

            // Smoke
            case Smoke:

            // Volcanic ash
            case VolcanicAsh:

                uri = buildUri("smoke");
                break;

            // Haze
            case Haze:
                uri = buildUri("haze");
                break;

            // Sand/dust whirls
            case Dust:
            case Sand:
            case SandDustWhirls:

                uri = buildUri("sand_dust_swirl");
                break;

            // Fog
            case Fog:

                // Fog has no image of its own and reuses mist.
                uri = buildUri("mist");
                break;

            // Tornado
            case Tornado:

            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:

            // Tropical Storm
            case TropicalStorm:

                // Tornado, hurricane and tropical storm values all show the hurricane image.
                uri = buildUri("hurricane");
                break;

            // Cold
            case Cold:

                uri = buildUri("cold");
                break;

            // Hail
            case Hail:
                uri = buildUri("hail");
                break;

            // Hot
            case Hot:
                uri = buildUri("hot_sun");
                break;

            case Windy:
            // Squalls
            case Squalls:
            case LightBreeze:
            case GentleBreeze:
            case ModerateBreeze:
            case FreshBreeze:
            case StrongBreeze:
            case HighWindNearGale:
            case Gale:
            case SevereGale:
                uri = buildUri("windy");
                break;

            default:
                // An unlisted condition shows the no-data image rather than returning null.
                uri = buildUri("no_data");
                break;
        }

        return uri;
    }

    /**
     * Obtain weather icon background URI
     *
     * @param weatherCondition The weather condition.
     * @param isDay            The is day value.
     * @return The URI which represents the weather background image, or null if there is none.
     */
    public final Uri getWeatherIconBackground(final WeatherCondition weatherCondition, final boolean isDay) {
        // Only few, scattered and broken clouds and light, moderate and light-shower rain have a
        // background. Every other condition, including overcast, returns null, so callers must
        // handle null.
        Uri uri = null;
        switch (weatherCondition) {
            // Few clouds night
            case FewCloudsNight:

            // Few clouds day
            case FewCloudsDay:

                // Day and night variants of the condition get the same result for the same isDay.
                // The choice depends on isDay only.
                if (isDay) {
                    uri = buildUri("clouds_day_background");
                } else {
                    uri = buildUri("clouds_night_background");
                }
                break;

            // Scattered clouds night
            case ScatteredCloudsNight:

            // Scattered clouds day
            case ScatteredCloudsDay:

                if (isDay) {
                    uri = buildUri("clouds_day_background");
                } else {
                    uri = buildUri("clouds_night_background");
                }
                break;

            // Broken clouds night
            case BrokenCloudsNight:

            // Broken clouds day
            case BrokenCloudsDay:

                if (isDay) {
                    uri = buildUri("clouds_day_background");
                } else {
                    uri = buildUri("clouds_night_background");
                }
                break;

            //Light rain
            case LightRain:

                if (isDay) {
                    uri = buildUri("rain_day_background");
                } else {
                    uri = buildUri("rain_night_background");
                }
                break;

            //Moderate rain
            case ModerateRain:

                if (isDay) {
                    uri = buildUri("rain_day_background");
                } else {
                    uri = buildUri("rain_night_background");
                }
                break;

            //Light intensity shower rain
            case LightIntensityShowerRain:
                if (isDay) {
                    uri = buildUri("rain_day_background");
                } else {
                    uri = buildUri("rain_night_background");
                }
                break;

            // No background for any other condition; uri stays null.
            default:
                break;
        }

        return uri;
    }

    /**
     * Obtain weather icon small URI
     *
     * @param weatherCondition The weather condition.
     * @param isDay            The is day value.
     * @return The URI which represents the small weather image.
     */
    public final Uri getWeatherIconSmall(final WeatherCondition weatherCondition, final boolean isDay) {
        Uri uri = null;
        // weatherCondition must not be null here either. The grouping matches
        // getWeatherIconForeground, but more groups get separate day and night images, and the
        // result is never null.
        switch (weatherCondition) {
            //Clear day
            case SkyIsClearDay:

            //Clear night
            case SkyIsClearNight:

            //Setting
            case Setting:
            case Calm:

                if (isDay) {
                    uri = buildUri("sun_small");
                } else {
                    uri = buildUri("moon_small");
                }
                break;

            // Few clouds night
            case FewCloudsNight:

            // Few clouds day
            case FewCloudsDay:

                if (isDay) {
                    uri = buildUri("few_clouds_day");
                } else {
                    uri = buildUri("few_clouds_night");
                }
                break;

            // Scattered clouds night
            case ScatteredCloudsNight:

            // Scattered clouds day
            case ScatteredCloudsDay:

                if (isDay) {
                    uri = buildUri("scatered_clouds_day");
                } else {
                    uri = buildUri("scatered_clouds_night");
                }
                break;

            // Broken clouds night
            case BrokenCloudsNight:

            // Broken clouds day
            case BrokenCloudsDay:

                if (isDay) {
                    uri = buildUri("broken_clouds_day");
                } else {
                    uri = buildUri("broken_clouds_night");
                }
                break;

            // Overcast clouds night
            case OvercastCloudsNight:

            // Overcast clouds day
            case OvercastCloudsDay:

                // Overcast has one small image for both day and night.
                uri = buildUri("overcast_clouds_small");
                break;

            //Light rain
            case LightRain:

                if (isDay) {
                    uri = buildUri("light_rain_day");
                } else {
                    uri = buildUri("light_rain_night");
                }
                break;

            //Moderate rain
            case ModerateRain:

                if (isDay) {
                    uri = buildUri("light_rain_day");
                } else {
                    uri = buildUri("light_rain_night");
                }

                break;

            //Heavy intensity rain
            case HeavyIntensityRain:

                // Heavy, very heavy and extreme rain share heavy_rain_small with no day or night
                // variant.
                uri = buildUri("heavy_rain_small");
                break;

            //Very heavy rain
            case VeryHeavyRain:

                uri = buildUri("heavy_rain_small");
                break;

            //Extreme rain
            case ExtremeRain:

                uri = buildUri("heavy_rain_small");
                break;

            //Light intensity shower rain
            case LightIntensityShowerRain:
                if (isDay) {
                    uri = buildUri("light_rain_day");
                } else {
                    uri = buildUri("light_rain_night");
                }
                break;

            //Freezing rain
            case FreezingRain:

                uri = buildUri("freezing_rain_small");
                break;

            //Shower rain
            case ShowerRain:

                if (isDay) {
                    uri = buildUri("light_rain_day");
                } else {
                    uri = buildUri("light_rain_night");
                }
                break;

            case HeavyIntensityShowerRain:
            case RaggedShowerRain:

                // Heavy and ragged shower rains reuse the light rain day and night icons.
                if (isDay) {
                    uri = buildUri("light_rain_day");
                } else {
                    uri = buildUri("light_rain_night");
                }
                break;

            case LightIntensityDrizzle:
            case Drizzle:
            case HeavyIntensityDrizzle:
            case LightIntensityDrizzleRain:
            case DrizzleRain:
            case HeavyIntensityDrizzleRain:
            case ShowerDrizzle:
            case ShowerRainAndDrizzle:
            case HeavyShowerRainAndDrizzle:
                uri = buildUri("drizzle_small");
                break;

            //Thunderstorm with light rain
            case ThunderstormWithLightRain:

            //Thunderstorm with rain
            case ThunderstormWithRain:

            //Thunderstorm with heavy rain
            case ThunderstormWithHeavyRain:

            //Light thunderstorm
            case LightThunderstorm:

            //Thunderstorm
            case Thunderstorm:

            //Heavy thunderstorm
            case HeavyThunderstorm:

            //Ragged thunderstorm
            case RaggedThunderstorm:

            //Thunderstorm with light drizzle
            case ThunderstormWithLightDrizzle:

            //Thunderstorm with drizzle
            case ThunderstormWithDrizzle:

            //Thunderstorm with heavy drizzle
            case ThunderstormWithHeavyDrizzle:

            //Storm
            case Storm:

            //Violent storm
            case ViolentStorm:

                uri = buildUri("thunderstorm_small");
                break;

            //Light snow
            case LightSnow:

            //Light rain and snow
            case LightRainAndSnow:

                if (isDay) {
                    uri = buildUri("light_snow_day");
                } else {
                    uri = buildUri("light_snow_night");
                }
                break;

            //Snow
            case Snow:

                uri = buildUri("snow_small");
                break;

            //Heavy snow
            case HeavySnow:

            //Heavy shower snow
            case HeavyShowerSnow:
                uri = buildUri("heavy_snow_small");
                break;

            //Shower sleet
            case ShowerSleet:

            //Sleet
            case Sleet:
                uri = buildUri("sleet_small");
                break;

            //Shower snow
            case ShowerSnow:

            //Rain and snow
            case RainAndSnow:

            //Light shower snow
            case LightShowerSnow:
                // These snow variants reuse snow_small, the same image as plain Snow.
                uri = buildUri("snow_small");
                break;

            // No data
            case NoData:
                uri = buildUri("no_data_small");
                break;

            // Mist
            case Mist:
                uri = buildUri("mist_small");
                break;

            // Smoke
            case Smoke:

            // Volcanic ash
            case VolcanicAsh:

                uri = buildUri("smoke_small");
                break;

            // Haze
            case Haze:
                uri = buildUri("haze_small");
                break;

            // Sand/dust whirls
            case Dust:
            case Sand:
            case SandDustWhirls:

                uri = buildUri("sand_dust_swirl_small");
                break;

            // Fog
            case Fog:

                uri = buildUri("mist_small");
                break;

            // Tornado
            case Tornado:

            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:

            // Tropical Storm
            case TropicalStorm:

                uri = buildUri("hurricane_small");
                break;

            // Cold
            case Cold:

                uri = buildUri("cold_small");
                break;

            // Hail
            case Hail:
                uri = buildUri("hail_small");
                break;

            // Hot
            case Hot:
                uri = buildUri("hot_sun_small");
                break;

            case Windy:
            // Squalls
            case Squalls:
            case LightBreeze:
            case GentleBreeze:
            case ModerateBreeze:
            case FreshBreeze:
            case StrongBreeze:
            case HighWindNearGale:
            case Gale:
            case SevereGale:
                uri = buildUri("windy_small");
                break;

            default:
                // An unlisted condition gets the small no-data image.
                uri = buildUri("no_data_small");
                break;
        }

        return uri;
    }


    /**
     * Appends "<theme>/<path>.png" to the provider's content URI. For theme "dark" and path "sun",
     * the appended part is "dark/sun.png".
     */
    private Uri buildUri(final String path) {
        return Uri.withAppendedPath(WeatherIconsContentProvider.CONTENT_URI, pathPrefix + path + ".png");
    }

}
