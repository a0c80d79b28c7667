/*
 * Names the kinds of widget, each with a label that serves as its string form; toWidgetType maps a
 * label back to its constant.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

public enum WidgetType {
    CurrentWeather("CurrentWeather"),
    DailyWeather("DailyWeather"),
    HourlyWeather("HourlyWeather"),
    HourlyAndDailyWeather("HourlyAndDailyWeather"),
    SmallCurrentConditions("SmallCurrentConditions")
    ;

    private String label;
    WidgetType(final String label){
        this.label = label;
    }

    /**
     * The match ignores case, so "dailyweather" gives DailyWeather. An unknown or null label
     * returns CurrentWeather instead of throwing.
     */
    public static WidgetType toWidgetType(final String label){
        for (final WidgetType widgetType:WidgetType.values()){
            if(widgetType.label.equalsIgnoreCase(label)){
                return widgetType;
            }
        }
        return CurrentWeather;
    }
    @Override public String toString() {
        return label;
    }
}
