/*
 * Translates a WeatherCondition into widget drawing commands. showActiveWeatherIcon picks the
 * WeatherConditionRenderer call, and the ScaleImage or AtmosphereType it receives. startAnimation
 * then advances one of four flipper views in the same RemoteViews. The class keeps no state beyond
 * the renderer given to its constructor, and it writes only into the RemoteViews each call
 * receives, so the caller is left to push that RemoteViews to the widget. A condition that neither
 * switch lists reaches both defaults: the NO_DATA image and the scale flipper.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;

public final class WeatherIconRenderer {

    /**
     * Receives every drawing call from showActiveWeatherIcon; it is set once in the constructor
     * and never replaced.
     */
    private final WeatherConditionRenderer iconView;

    public WeatherIconRenderer(WeatherConditionRenderer iconView) {
        this.iconView = iconView;
    }

    /**
     * Day or night art is picked from isDayTime, not from the Day/Night suffix of the condition,
     * so SkyIsClearNight with isDayTime true gets the day icon. weatherCondition must not be null:
     * the switch would throw.
     */
    public final void showActiveWeatherIcon(WeatherCondition weatherCondition, RemoteViews remoteViews, boolean isDayTime) {
        // Clear-sky and cloud families pass isDayTime to a dedicated renderer method.
        // Precipitation and extreme cases go through showScale with a foreground ScaleImage plus a
        // second image, which is EMPTY when no background layer is drawn.
        switch (weatherCondition) {
            //Clear sky
            case SkyIsClearDay:
            // Setting and Calm reuse the clear-sky art.
            case Setting:
            case Calm:
                iconView.showSkyIsClear(isDayTime, remoteViews);
                break;

            case SkyIsClearNight:
                iconView.showSkyIsClear(isDayTime, remoteViews);
                break;
            //Few Clouds
            case FewCloudsDay:
                iconView.showFewClouds(isDayTime, remoteViews);
                break;

            case FewCloudsNight:
                iconView.showFewClouds(isDayTime, remoteViews);
                break;

            //Scattered clouds
            case ScatteredCloudsDay:
                iconView.showScatteredClouds(isDayTime, remoteViews);
                break;

            case ScatteredCloudsNight:
                iconView.showScatteredClouds(isDayTime, remoteViews);
                break;

            //Broken clouds
            case BrokenCloudsDay:
                iconView.showBrokenClouds(isDayTime, remoteViews);
                break;

            case BrokenCloudsNight:
                iconView.showBrokenClouds(isDayTime, remoteViews);
                break;

            //Overcast clouds
            case OvercastCloudsDay:
                iconView.showOvercastClouds(isDayTime, remoteViews);
                break;

            case OvercastCloudsNight:
                iconView.showOvercastClouds(isDayTime, remoteViews);
                break;

            //Light rain and rain
            case LightRain:
            case ModerateRain:
                // Example: LightRain with isDayTime false calls showScale(remoteViews, LIGHT_RAIN,
                // RAIN_NIGHT_BACK), so only the background layer depends on the time of day.
                ScaleImage light_rain_support = isDayTime ? ScaleImage.RAIN_DAY_BACKGROUND : ScaleImage.RAIN_NIGHT_BACK;
                iconView.showScale(remoteViews, ScaleImage.LIGHT_RAIN, light_rain_support);
                break;

            //heavy rain
            case HeavyIntensityRain:
                // Heavy, very heavy and extreme rain all show HEAVY_RAIN with no background, so
                // unlike light rain they look the same by day and by night.
                iconView.showScale(remoteViews, ScaleImage.HEAVY_RAIN,ScaleImage.EMPTY);
                break;
            case VeryHeavyRain:
                iconView.showScale(remoteViews, ScaleImage.HEAVY_RAIN, ScaleImage.EMPTY);
                break;
            case ExtremeRain:
                iconView.showScale(remoteViews,  ScaleImage.HEAVY_RAIN,ScaleImage.EMPTY);
                break;

            //Light intensity shower rain
            case LightIntensityShowerRain:
                // Light intensity shower rain draws the same pair of images as light rain.
                ScaleImage light_intensity_background = isDayTime ? ScaleImage.RAIN_DAY_BACKGROUND : ScaleImage.RAIN_NIGHT_BACK;
                iconView.showScale(remoteViews, ScaleImage.LIGHT_RAIN, light_intensity_background);
                break;

            //FreezingRain
            case FreezingRain:
                // Freezing rain has its own renderer call, which takes no isDayTime.
                iconView.showFreezingRain(remoteViews);
                break;

            //Shower rain
            case ShowerRain:
                ScaleImage shower_rain_background = isDayTime ? ScaleImage.RAIN_DAY_BACKGROUND : ScaleImage.RAIN_NIGHT_BACK;
                iconView.showScale(remoteViews, ScaleImage.LIGHT_RAIN, shower_rain_background);
                break;
            case HeavyIntensityShowerRain:
                // Heavy intensity shower rain still uses LIGHT_RAIN as the foreground, with the
                // day or night rain background, so it is drawn differently from
                // HeavyIntensityRain.
                ScaleImage heavy_intensity_background = isDayTime ? ScaleImage.RAIN_DAY_BACKGROUND : ScaleImage.RAIN_NIGHT_BACK;
                iconView.showScale(remoteViews, ScaleImage.LIGHT_RAIN, heavy_intensity_background);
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
            // RaggedShowerRain is drawn as drizzle here, while startAnimation groups it with
            // shower rain; in both methods it ends on the scale flipper.
            case RaggedShowerRain:
                iconView.showDrizzle(remoteViews);
                break;

            //Thunderstorm
            case ThunderstormWithLightRain:
            case ThunderstormWithRain:
            case ThunderstormWithHeavyRain:
            case LightThunderstorm:
            case Thunderstorm:
            case HeavyThunderstorm:
            case RaggedThunderstorm:
            case ThunderstormWithLightDrizzle:
            case ThunderstormWithDrizzle:
            case ThunderstormWithHeavyDrizzle:
            // Storm and ViolentStorm share the thunderstorm art.
            case Storm:
            case ViolentStorm:
                iconView.showThunderstorm(remoteViews);
                break;
            //Snow
            case LightSnow:
            case LightRainAndSnow:
                // LightRainAndSnow is drawn as light snow; this is the only snow case whose art
                // varies with isDayTime.
                iconView.showLightSnow(isDayTime, remoteViews);
                break;

            case Snow:
            case RainAndSnow:
                // RainAndSnow shows plain SNOW, the same image as Snow and the shower snow cases
                // below.
                iconView.showScale(remoteViews, ScaleImage.SNOW,ScaleImage.EMPTY);
                break;

            case HeavySnow:
                iconView.showScale(remoteViews, ScaleImage.HEAVY_SNOW,ScaleImage.EMPTY);
                break;

             //Sleet
            case ShowerSleet:
            case Sleet:
                iconView.showScale(remoteViews, ScaleImage.SLEET, ScaleImage.EMPTY);
                break;

            //Shower Snow
            case ShowerSnow:
            case LightShowerSnow:
            case HeavyShowerSnow:
                iconView.showScale(remoteViews, ScaleImage.SNOW,ScaleImage.EMPTY);
                break;

            //Anavailible data
            case NoData:
                // NoData and the default branch produce the same NO_DATA image.
                iconView.showScale(remoteViews, ScaleImage.NO_DATA, ScaleImage.EMPTY);
                break;

            //Atmosphere
            case Mist:
                iconView.showAtmosphere(remoteViews, AtmosphereType.MIST);
                break;
            case Smoke:
            // VolcanicAsh reuses the smoke atmosphere.
            case VolcanicAsh:
                iconView.showAtmosphere(remoteViews, AtmosphereType.SMOKE);
                break;
            case Haze:
                iconView.showAtmosphere(remoteViews, AtmosphereType.HAZE);
                break;
            case Dust:
                iconView.showAtmosphere(remoteViews, AtmosphereType.SAND_DUST_SWIRL);
                break;
            // Dust, SandDustWhirls and Sand all map to SAND_DUST_SWIRL, just as Fog below maps to
            // MIST like Mist.
            case SandDustWhirls:
            case Sand:
                iconView.showAtmosphere(remoteViews, AtmosphereType.SAND_DUST_SWIRL);
                break;
            case Fog:
                iconView.showAtmosphere(remoteViews, AtmosphereType.MIST);
                break;

            //Extreme
            case TropicalStorm:
            // Every tornado, hurricane and tropical storm case shares the HURICANE image.
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
                iconView.showScale(remoteViews, ScaleImage.HURICANE,ScaleImage.EMPTY);
                break;
            case Cold:
                iconView.showScale(remoteViews, ScaleImage.COLD,ScaleImage.EMPTY);
                break;
            case Hail:
                iconView.showScale(remoteViews,  ScaleImage.HAIL,ScaleImage.EMPTY);
                break;

            //Additional
            case Hot:
                iconView.showHot(remoteViews);
                break;
            // All wind and breeze strengths share one windy renderer call.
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
                iconView.showWindy(remoteViews);
                break;
            default:
                // Any condition without its own case falls back to the NO_DATA image with no
                // background.
                iconView.showScale(remoteViews, ScaleImage.NO_DATA,ScaleImage.EMPTY);
                break;
        }
    }

    /**
     * Each condition selects a flipper: rotate for clear sky and Hot, translate for clouds and
     * atmosphere, scale-rotate for wind, and scale for everything else. isDayTime is not taken, so
     * day and night differ only where their cases differ. Each call moves the chosen flipper by
     * exactly one child, so two calls in one update move it two steps.
     */
    public final void startAnimation(WeatherCondition weatherCondition, RemoteViews remoteViews) {
        switch (weatherCondition) {
            //Clear sky
            case SkyIsClearDay:
            case Setting:
            case Calm:
                remoteViews.showNext(R.id.today_weather_rotate_flipper);
                break;

            case SkyIsClearNight:
                remoteViews.showNext(R.id.today_weather_rotate_flipper);
                break;
            //Few Clouds
            case FewCloudsDay:
                // FewCloudsDay is the only case that steps backwards with showPrevious.
                // FewCloudsNight steps forwards on the same translate flipper, so the two move it
                // in opposite directions.
                remoteViews.showPrevious(R.id.today_weather_translate_flipper);
                break;

            case FewCloudsNight:
                remoteViews.showNext(R.id.today_weather_translate_flipper);
                break;

            //Scattered clouds
            case ScatteredCloudsDay:
                remoteViews.showNext(R.id.today_weather_translate_flipper);
                break;

            case ScatteredCloudsNight:
                remoteViews.showNext(R.id.today_weather_translate_flipper);
                break;

            //Broken clouds
            case BrokenCloudsDay:
                remoteViews.showNext(R.id.today_weather_translate_flipper);
                break;

            case BrokenCloudsNight:
                remoteViews.showNext(R.id.today_weather_translate_flipper);
                break;

            //Overcast clouds
            case OvercastCloudsDay:
                remoteViews.showNext(R.id.today_weather_translate_flipper);
                break;

            case OvercastCloudsNight:
                remoteViews.showNext(R.id.today_weather_translate_flipper);
                break;

            //Light rain and rain
            case LightRain:
            case ModerateRain:
            //heavy rain
            case HeavyIntensityRain:
            case VeryHeavyRain:
            case ExtremeRain:
            //Light intensity shower rain
            case LightIntensityShowerRain:
            //FreezingRain
            case FreezingRain:
            //Shower rain
            case ShowerRain:
            case HeavyIntensityShowerRain:
            case RaggedShowerRain:
                // All rain kinds, including FreezingRain and RaggedShowerRain, share the scale
                // flipper.
                remoteViews.showNext(R.id.today_weather_scale_flipper);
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
                remoteViews.showNext(R.id.today_weather_scale_flipper);
                break;

            //Thunderstorm
            case ThunderstormWithLightRain:
            case ThunderstormWithRain:
            case ThunderstormWithHeavyRain:
            case LightThunderstorm:
            case Thunderstorm:
            case HeavyThunderstorm:
            case RaggedThunderstorm:
            case ThunderstormWithLightDrizzle:
            case ThunderstormWithDrizzle:
            case ThunderstormWithHeavyDrizzle:
            case Storm:
            case ViolentStorm:
                remoteViews.showNext(R.id.today_weather_scale_flipper);
                break;
            //Snow
            case LightSnow:
            case LightRainAndSnow:
            case Snow:
            case RainAndSnow:
            case HeavySnow:
             //Sleet
            case ShowerSleet:
            case Sleet:
            //Shower Snow
            case ShowerSnow:
            case LightShowerSnow:
            case HeavyShowerSnow:
                remoteViews.showNext(R.id.today_weather_scale_flipper);
                break;

            //Anavailible data
            case NoData:
                remoteViews.showNext(R.id.today_weather_scale_flipper);
                break;

            //Atmosphere
            case Mist:
            case Smoke:
            case VolcanicAsh:
            case Haze:
            case Dust:
            case SandDustWhirls:
            case Sand:
            case Fog:
                // Atmosphere conditions use the translate flipper, the same one as the cloud
                // cases.
                remoteViews.showNext(R.id.today_weather_translate_flipper);
                break;

            //Extreme
            case TropicalStorm:
            case Tornado:
            case TornadoAtmosphere:
            case Hurricane:
            case HurricaneAdditional:
            case Cold:
            case Hail:
                remoteViews.showNext(R.id.today_weather_scale_flipper);
                break;

            //Additional
            case Hot:
                // Hot uses the rotate flipper, like clear sky.
                remoteViews.showNext(R.id.today_weather_rotate_flipper);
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
                // Wind conditions are the only ones that use the combined scale-rotate flipper.
                remoteViews.showNext(R.id.today_weather_scale_rotate_flipper);
                break;
            default:
                // Unlisted conditions advance the scale flipper, matching the NO_DATA image that
                // showActiveWeatherIcon draws for them.
                remoteViews.showNext(R.id.today_weather_scale_flipper);
                break;
        }
    }
}
