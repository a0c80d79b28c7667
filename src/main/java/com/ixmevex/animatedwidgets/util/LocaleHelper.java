package com.ixmevex.animatedwidgets.util;

import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;

import java.util.Locale;

/**
 * Wrapper class to access Locale API calls.
 */
public final class LocaleHelper {

    /**
     * Constructor.
     */
    public LocaleHelper() {
    }

    /**
     * Gets the current language name in ISO format.
     *
     * @return the current language name in ISO format
     */
    public String getCurrentLanguageCode() {
        // Language of the default locale at call time, for example "en".
        return Locale.getDefault().getLanguage();
    }

    /**
     * Gets the recommended unit for the current locale. So Metric will be used by default on every
     * locale except the United States (US), Liberia (LR) and Myanmar (MM).
     *
     * @return the recommended unit for the current locale.
     */
    public WeatherMeasureUnits getCurrentUnit() {
        // The country comes from the default locale. Only US, LR and MM give IMPERIAL; an empty or
        // any other country gives METRIC.
        String countryCode = Locale.getDefault().getCountry();
        WeatherMeasureUnits returnValue;

        if (LocaleHelper.isUnitedStates(countryCode)) {
            returnValue = WeatherMeasureUnits.IMPERIAL;
        } else if (LocaleHelper.isLiberia(countryCode)) {
            returnValue = WeatherMeasureUnits.IMPERIAL;
        } else if (LocaleHelper.isMyanmar(countryCode)) {
            returnValue = WeatherMeasureUnits.IMPERIAL;
        } else {
            returnValue = WeatherMeasureUnits.METRIC;
        }

        return returnValue;
    }

    private static boolean isUnitedStates(final String countryCode) {
        return "US".equals(countryCode);
    }

    private static boolean isLiberia(final String countryCode) {
        return "LR".equals(countryCode);
    }

    private static boolean isMyanmar(final String countryCode) {
        return "MM".equals(countryCode);
    }
}
