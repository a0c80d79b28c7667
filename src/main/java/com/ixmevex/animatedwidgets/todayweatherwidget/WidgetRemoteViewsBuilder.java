/*
 * Picks the RemoteViews layout for a widget from a weather condition and the widget's type.
 * getRemoteViews maps each WeatherCondition to one of four WeatherAnimationType values, treating
 * null as NoData. buildRemoteViews then takes the layout for that animation from the layout family
 * of the widget type and wraps it in a new RemoteViews for the app's package. The widget type and
 * context are fixed at construction, so only the condition changes between calls.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.content.Context;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;

/**
 * Build the remote views of the widget, based on the specified weather condition.
 *
 */
public final class WidgetRemoteViewsBuilder {

    /**
     * Selects the layout family in buildRemoteViews and must not be null, because a switch on a
     * null enum throws NullPointerException.
     */
    private final WidgetType widgetType;
    /**
     * Used only for its package name, which RemoteViews needs to resolve the layout resource.
     */
    private final Context context;

    public WidgetRemoteViewsBuilder(
                                    final WidgetType widgetType, final Context context){
        this.widgetType = widgetType;
        this.context = context;
    }

    /**
     * Returns the widget remote views for the animation that fits the specified weather condition.
     *
     * @param weatherCondition The weather conditions based on which the animation layout is chosen.
     * @return The remote views of the widget.
     */
    public RemoteViews getRemoteViews(final WeatherCondition weatherCondition) {
        // A missing condition becomes NoData, which gets the ScaleTranslate layout; without this
        // step the switch below would throw NullPointerException on null.
        final WeatherCondition finalWeatherCondition = (weatherCondition == null) ?
                WeatherCondition.NoData :weatherCondition;

        // Each case returns, so no case falls through, and every condition ends on exactly one of
        // Rotate, Translate, ScaleRotate or ScaleTranslate. To change a condition's animation,
        // only its case needs editing, because the layout is later chosen from the animation type
        // alone.
        switch (finalWeatherCondition){
            // Clear sky by day or night, and Setting, share the Rotate layouts.
            case SkyIsClearDay: {
                return buildRemoteViews(WeatherAnimationType.Rotate);
            }case Setting: {
                return buildRemoteViews(WeatherAnimationType.Rotate);
            }
            case SkyIsClearNight: {
                return buildRemoteViews(WeatherAnimationType.Rotate);
            }
            // Every cloud level, day or night, uses Translate.
            case FewCloudsDay: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case FewCloudsNight: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case ScatteredCloudsDay: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case ScatteredCloudsNight: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case BrokenCloudsDay: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case BrokenCloudsNight: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            // Overcast clouds share Translate with the lighter cloud levels, so the layout does
            // not tell cloud amounts apart.
            case OvercastCloudsDay: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case OvercastCloudsNight: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            // From here on, the rain and shower cases all use ScaleTranslate.
            case LightRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case LightIntensityShowerRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ModerateRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HeavyIntensityRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case VeryHeavyRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ExtremeRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // FreezingRain is grouped with ordinary rain and gets the same ScaleTranslate layout.
            case FreezingRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ShowerRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HeavyIntensityShowerRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case RaggedShowerRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // Drizzle cases, alone or mixed with rain, also use ScaleTranslate.
            case LightIntensityDrizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case Drizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HeavyIntensityDrizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case LightIntensityDrizzleRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case DrizzleRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HeavyIntensityDrizzleRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ShowerDrizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ShowerRainAndDrizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HeavyShowerRainAndDrizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // Thunderstorm cases, with or without rain or drizzle, use ScaleTranslate as well.
            case ThunderstormWithLightRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ThunderstormWithRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ThunderstormWithHeavyRain: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case LightThunderstorm: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case Thunderstorm: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // Storm and ViolentStorm sit among the thunderstorm cases and also use ScaleTranslate.
            case Storm: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ViolentStorm: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HeavyThunderstorm: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case RaggedThunderstorm: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ThunderstormWithLightDrizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ThunderstormWithDrizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ThunderstormWithHeavyDrizzle: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // Snow and sleet cases, including rain mixed with snow, use ScaleTranslate.
            case ShowerSnow: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case ShowerSleet: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case Sleet: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HeavySnow: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case Snow: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case LightSnow: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case LightRainAndSnow: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case RainAndSnow: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case LightShowerSnow: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HeavyShowerSnow: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // Mist, smoke, ash, haze, fog, sand and dust switch back to Translate, like the cloud
            // cases.
            case Mist: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case Smoke: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case VolcanicAsh: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case Haze: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case SandDustWhirls: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case Fog: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case Sand: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            case Dust: {
                return buildRemoteViews(WeatherAnimationType.Translate);
            }
            // TropicalStorm, Tornado, TornadoAtmosphere, Hurricane and HurricaneAdditional use
            // ScaleTranslate, while Windy, listed among them, uses ScaleRotate.
            case TropicalStorm: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case Windy: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case Tornado: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case TornadoAtmosphere: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case Hurricane: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case HurricaneAdditional: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // Calm uses Rotate, unlike the breeze and gale cases that follow it.
            case Calm: {
                return buildRemoteViews(WeatherAnimationType.Rotate);
            }
            // Every breeze strength from LightBreeze through Squalls uses ScaleRotate, the same as
            // Windy.
            case LightBreeze: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case GentleBreeze: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case ModerateBreeze: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case FreshBreeze: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case StrongBreeze: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case HighWindNearGale: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case Gale: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case SevereGale: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            case Squalls: {
                return buildRemoteViews(WeatherAnimationType.ScaleRotate);
            }
            // Hot shares Rotate with the clear-sky cases, while Cold and Hail use ScaleTranslate.
            case Hot: {
                return buildRemoteViews(WeatherAnimationType.Rotate);
            }
            case Cold: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            case Hail: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // A null condition also ends here, so both null and NoData give the ScaleTranslate
            // layout.
            case NoData: {
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
            // A condition not listed above falls back to ScaleTranslate. A new WeatherCondition
            // value therefore never makes this method fail; it only gets the default layout until
            // a case is added for it.
            default:{
                return buildRemoteViews(WeatherAnimationType.ScaleTranslate);
            }
        }
    }

    /**
     * Resolves a layout in two steps: the widget type picks a family of layouts, and the animation
     * type picks one of that family's four layouts. Example: a DailyWeather widget with a Windy
     * condition arrives here as ScaleRotate and gets
     * R.layout.daily_animated_weather_widget_scale_rotate.
     */
    private RemoteViews buildRemoteViews(final WeatherAnimationType weatherAnimationType) {
        int resId;
        // HourlyAndDailyWeather, DailyWeather and SmallCurrentConditions each have their own
        // layout family; every other type shares the generic family from getAnimationLayout.
        switch (widgetType){
            case HourlyAndDailyWeather:
                // A null animation type would make this inner switch throw NullPointerException,
                // but getRemoteViews, the only caller, always passes one of the four constants.
                switch (weatherAnimationType){
                    case Rotate:
                        resId = R.layout.forecast_animated_weather_widget_rotate;
                        break;
                    case Translate:
                        resId = R.layout.forecast_animated_weather_widget_translate;
                        break;
                    case ScaleRotate:
                        resId = R.layout.forecast_animated_weather_widget_scale_rotate ;
                        break;
                    case ScaleTranslate:
                        resId = R.layout.forecast_animated_weather_widget_scale_translate;
                        break;
                    // Any animation value other than the four handled here throws, rather than
                    // building views with no layout; each family repeats this same guard.
                    default:
                        throw new IllegalArgumentException("The current weather animation is not set.");
                }
                break;
            case DailyWeather:
                switch (weatherAnimationType){
                    case Rotate:
                        resId = R.layout.daily_animated_weather_widget_rotate;
                        break;
                    case Translate:
                        resId = R.layout.daily_animated_weather_widget_translate ;
                        break;
                    case ScaleRotate:
                        resId = R.layout.daily_animated_weather_widget_scale_rotate;
                        break;
                    case ScaleTranslate:
                        resId = R.layout.daily_animated_weather_widget_scale_translate;
                        break;
                    default:
                        throw new IllegalArgumentException("The current weather animation is not set.");
                }
                break;
            // SmallCurrentConditions has its own small_current_conditions family, separate from
            // the generic layouts that CurrentWeather uses.
            case SmallCurrentConditions:
                switch (weatherAnimationType){
                    case Rotate:
                        resId = R.layout.small_current_conditions_widget_rotate;
                        break;
                    case Translate:
                        resId = R.layout.small_current_conditions_widget_translate ;
                        break;
                    case ScaleRotate:
                        resId = R.layout.small_current_conditions_widget_scale_rotate;
                        break;
                    case ScaleTranslate:
                        resId = R.layout.small_current_conditions_widget_scale_translate;
                        break;
                    default:
                        throw new IllegalArgumentException("The current weather animation is not set.");
                }
                break;
            // HourlyWeather and CurrentWeather have no layouts of their own and reuse the generic
            // animated_weather_widget family.
            case HourlyWeather:
            case CurrentWeather:
                resId = getAnimationLayout(weatherAnimationType);
                break;
            // Any other WidgetType value also gets the generic layouts, so a new widget type works
            // here without a case of its own.
            default:
                resId = getAnimationLayout(weatherAnimationType);
                break;
        }

        // A new RemoteViews is built on every call, so no click handlers or view values carry over
        // from an earlier build; callers must apply them again.
        return  new RemoteViews(context.getPackageName(), resId);
    }

    /**
     * Maps an animation type to the generic layout family, which serves HourlyWeather,
     * CurrentWeather and unlisted widget types, and throws IllegalArgumentException for any other
     * value. Example: Translate gives R.layout.animated_weather_widget_translate.
     */
    private static int getAnimationLayout(final WeatherAnimationType animationType) {
        int resId;
        switch (animationType){
            case Rotate:
                resId = R.layout.animated_weather_widget_rotate;
                break;
            case Translate:
                resId = R.layout.animated_weather_widget_translate ;
                break;
            case ScaleRotate:
                resId = R.layout.animated_weather_widget_scale_rotate;
                break;
            case ScaleTranslate:
                resId = R.layout.animated_weather_widget_scale_translate;
                break;
            default:
                throw new IllegalArgumentException("The current weather animation is not set.");
        }
        return resId;
    }
}
