/*
 * Each method draws one kind of weather into the RemoteViews the caller passes in and still owns.
 * Methods with isDay choose between day and night drawing, and showScale takes two ScaleImage
 * values: an image and a background image.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.widget.RemoteViews;

/**
 * Draws the images of a weather condition on the animated views of a widget.
 */
public interface WeatherConditionRenderer {

    void showAtmosphere(RemoteViews remoteViews, AtmosphereType atmosphereType);

    void showBrokenClouds(boolean isDay, RemoteViews remoteViews);

    void showDrizzle(RemoteViews remoteViews);

    void showFewClouds(boolean isDay, RemoteViews remoteViews);

    void showFreezingRain(RemoteViews remoteViews);

    void showHot(RemoteViews remoteViews);

    void showLightSnow(boolean isDay, RemoteViews remoteViews);

    void showOvercastClouds(boolean isDay, RemoteViews remoteViews);

    void showScale(RemoteViews remoteViews, ScaleImage scaleImage, ScaleImage scaleBackgroundImage);

    void showScatteredClouds(boolean isDay, RemoteViews remoteViews);

    void showSkyIsClear(boolean isDay, RemoteViews remoteViews);

    void showThunderstorm(RemoteViews remoteViews);

    void showWindy(RemoteViews remoteViews);
}
