package com.ixmevex.animatedwidgets.util;

import android.location.Address;

import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

/**
 * Responsible for formatting the location name instances.
 */
public final class LocationNameFormatter {

    private final SettingsAggregate settings;

    /**
     * Constructor.
     *
     * @param settings The settings.
     */
    public LocationNameFormatter(final SettingsAggregate settings) {
        Validation.validateNotNull(settings);
        this.settings = settings;
    }

    /**
     * Gets the locality name of the specified address.
     *
     * @param address The address.
     * @return The locality name.
     */
    public String getLocality(final Address address) {
        // address must not be null. Order is thoroughfare (only when the featured-name setting is
        // on), then locality, feature name, sub-admin area, admin area and country name. Null and
        // empty values are skipped.
        String returnValue;

        // Use the first non-empty name, from the most specific to the least specific one.
        if (this.settings.isShowLocationFeaturedName()
                && address.getThoroughfare() != null
                && address.getThoroughfare().length() > 0) {
            returnValue = address.getThoroughfare();
        } else if (address.getLocality() != null
                && address.getLocality().length() > 0) {
            returnValue = address.getLocality();
        } else if (address.getFeatureName() != null
                && address.getFeatureName().length() > 0) {
            returnValue = address.getFeatureName();
        } else if (address.getSubAdminArea() != null
                && address.getSubAdminArea().length() > 0) {
            returnValue = address.getSubAdminArea();
        } else if (address.getAdminArea() != null
                && address.getAdminArea().length() > 0) {
            returnValue = address.getAdminArea();
        } else if (address.getCountryName() != null
                && address.getCountryName().length() > 0) {
            returnValue = address.getCountryName();
        } else {
            // The last fallback is returned unchecked, so the result can be null or empty when the
            // address carries no names.
            returnValue = address.getCountryCode();
        }

        return returnValue;
    }
}
