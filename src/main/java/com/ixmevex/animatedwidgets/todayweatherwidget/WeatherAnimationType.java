/*
 * Four animation kinds with no data attached, only names and order.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

/**
 * How a weather icon is animated.
 */
public enum WeatherAnimationType {
    Rotate,
    Translate,
    ScaleTranslate,
    ScaleRotate
}
