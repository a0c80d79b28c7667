/*
 * Points the ImageViews of a RemoteViews at content URIs served by WeatherIconsContentProvider,
 * each built as CONTENT_URI plus the icon folder plus an image file name. Each condition method
 * writes one image into a pair of views, image1 and image2, in one animation group: translate,
 * scale, rotate or scale_rotate. Some methods also set or clear that group's background. A method
 * touches only its own group's views, so an image set earlier in another group stays until the
 * caller changes it.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.net.Uri;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.todayweatherwidget.WeatherIconsContentProvider;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

/**
 * Renders weather conditions on a ImageView using icon images.
 */
public final class IconWeatherConditionRenderer implements WeatherConditionRenderer {

    /**
     * Holds the folder name with a trailing slash, ready to be prefixed to file names.
     */
    private final String iconFolder;

    /**
     * Constructor of IconWeatherConditionRenderer receiving the folder name of
     * icon images.
     *
     * @param iconFolder the folder name of icon images.
     */
    public IconWeatherConditionRenderer(final String iconFolder) {
        // The folder is checked before the slash is added, since the slash alone would otherwise
        // turn an empty name into "/".
        Validation.validateNotNullOrEmpty(iconFolder);
        // For the folder "default", this stores "default/", so that buildIconUri("sun.png")
        // appends "default/sun.png".
        this.iconFolder = iconFolder + "/";
    }

    /**
     * Appends the folder and file to the provider's base URI; for example, "default/" and
     * "windy.png" give CONTENT_URI/default/windy.png.
     */
    private Uri buildIconUri(final String imageName) {
        return Uri.withAppendedPath(
                WeatherIconsContentProvider.CONTENT_URI,
                iconFolder + imageName);
    }

    @Override
    public void showAtmosphere(final RemoteViews remoteViews,
                               final AtmosphereType atmosphereType) {
        // The image name comes from the atmosphere type itself, so every atmosphere variant shares
        // this one code path.
        Uri imageUri = buildIconUri(atmosphereType.toImageName());

        remoteViews.setImageViewUri(R.id.today_weather_translate_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_translate_image2, imageUri);
        // Resource id 0 clears the translate background, so a cloud background left by an earlier
        // update doesn't show behind the atmosphere image.
        remoteViews.setImageViewResource(R.id.today_weather_translate_background, 0);
    }

    @Override
    public void showBrokenClouds(final boolean isDay, final RemoteViews remoteViews) {
        // Picks the day or night cloud background for the translate group, then sets the same
        // broken-clouds image in both animated views.
        if (isDay) {
            remoteViews.setImageViewUri(R.id.today_weather_translate_background,
                    buildIconUri("clouds_day_background.png"));
        } else {
            remoteViews.setImageViewUri(R.id.today_weather_translate_background,
                    buildIconUri("clouds_night_background.png"));
        }
        Uri imageUri = buildIconUri("broken_clouds.png");
        remoteViews.setImageViewUri(R.id.today_weather_translate_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_translate_image2, imageUri);
    }

    @Override
    public void showDrizzle(final RemoteViews remoteViews) {
        // Only the two scale images are set; unlike freezing rain, the scale background is left as
        // it was.
        Uri imageUri = buildIconUri("drizzle.png");
        remoteViews.setImageViewUri(R.id.today_weather_scale_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_scale_image2, imageUri);
    }

    @Override
    public void showFewClouds(final boolean isDay, final RemoteViews remoteViews) {
        // Same background choice as broken clouds; only the foreground image differs.
        if (isDay) {
            remoteViews.setImageViewUri(R.id.today_weather_translate_background,
                    buildIconUri("clouds_day_background.png"));
        } else {
            remoteViews.setImageViewUri(R.id.today_weather_translate_background,
                    buildIconUri("clouds_night_background.png"));
        }

        Uri imageUri = buildIconUri("few_clouds.png");
        remoteViews.setImageViewUri(R.id.today_weather_translate_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_translate_image2, imageUri);
    }

    @Override
    public void showFreezingRain(final RemoteViews remoteViews) {
        Uri imageUri = buildIconUri("freezing_rain.png");
        remoteViews.setImageViewUri(R.id.today_weather_scale_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_scale_image2, imageUri);
        // Clears the scale background so that no leftover image from an earlier scale condition
        // stays visible.
        remoteViews.setImageViewResource(R.id.today_weather_scale_background, 0);
    }

    @Override
    public void showHot(final RemoteViews remoteViews) {
        // Uses the rotate group rather than the scale or translate group, so the sun image can
        // turn.
        Uri imageUri = buildIconUri("hot_sun.png");
        remoteViews.setImageViewUri(R.id.today_weather_rotate_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_rotate_image2, imageUri);
    }

    @Override
    public void showLightSnow(final boolean isDay, final RemoteViews remoteViews) {
        // The background is cleared first, and the snow image is the same for day and night.
        remoteViews.setImageViewResource(R.id.today_weather_scale_background, 0);
        Uri imageUri = buildIconUri("light_snow.png");
        remoteViews.setImageViewUri(R.id.today_weather_scale_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_scale_image2, imageUri);
    }

    @Override
    public void showOvercastClouds(final boolean isDay, final RemoteViews remoteViews) {
        // The translate background is cleared for both day and night, unlike the other cloud
        // methods, which set a day or night background.
        remoteViews.setImageViewResource(R.id.today_weather_translate_background,
                0);

        Uri imageUri = buildIconUri("overcast_clouds.png");
        remoteViews.setImageViewUri(R.id.today_weather_translate_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_translate_image2, imageUri);
    }

    @Override
    public void showScale(final RemoteViews remoteViews,
                          final ScaleImage scaleImage,
                          final ScaleImage scaleBackgroundImage) {
        // The file name is the scale image's value plus ".png"; for example, a value "rain" gives
        // "default/rain.png".
        Uri imageUri = buildIconUri(scaleImage.toValue() + ".png");
        remoteViews.setImageViewUri(R.id.today_weather_scale_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_scale_image2, imageUri);
        // The EMPTY background clears the view with resource 0 instead of building a URI for it.
        if (scaleBackgroundImage == ScaleImage.EMPTY) {
            remoteViews.setImageViewResource(R.id.today_weather_scale_background, 0);
        } else {
            Uri backgroundImageUri = buildIconUri(scaleBackgroundImage.toValue() + ".png");
            remoteViews.setImageViewUri(R.id.today_weather_scale_background, backgroundImageUri);
        }
    }

    @Override
    public void showScatteredClouds(final boolean isDay,
                                    final RemoteViews remoteViews) {
        // Same day and night background selection as the other partial-cloud methods.
        if (isDay) {
            remoteViews.setImageViewUri(R.id.today_weather_translate_background, buildIconUri("clouds_day_background.png"));
        } else {
            remoteViews.setImageViewUri(R.id.today_weather_translate_background, buildIconUri("clouds_night_background.png"));
        }

        Uri imageUri = buildIconUri("scattered_clouds.png");
        remoteViews.setImageViewUri(R.id.today_weather_translate_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_translate_image2, imageUri);
    }


    @Override
    public void showSkyIsClear(final boolean isDay, final RemoteViews remoteViews) {
        // Sets the sun or the moon in both rotate views, and no background is set for a clear sky.
        if (isDay) {
            remoteViews.setImageViewUri(R.id.today_weather_rotate_image1, buildIconUri("sun.png"));
            remoteViews.setImageViewUri(R.id.today_weather_rotate_image2, buildIconUri("sun.png"));
        } else {
            remoteViews.setImageViewUri(R.id.today_weather_rotate_image1, buildIconUri("moon.png"));
            remoteViews.setImageViewUri(R.id.today_weather_rotate_image2, buildIconUri("moon.png"));
        }
    }

    @Override
    public void showThunderstorm(final RemoteViews remoteViews) {
        // Like drizzle, this sets only the scale images and leaves the scale background untouched.
        Uri imageUri = buildIconUri("thunderstorm.png");
        remoteViews.setImageViewUri(R.id.today_weather_scale_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_scale_image2, imageUri);
    }

    @Override
    public void showWindy(final RemoteViews remoteViews) {
        // Windy is the only condition here that uses the scale_rotate group.
        Uri imageUri = buildIconUri("windy.png");
        remoteViews.setImageViewUri(R.id.today_weather_scale_rotate_image1, imageUri);
        remoteViews.setImageViewUri(R.id.today_weather_scale_rotate_image2, imageUri);
    }
}
