/*
 * Turns nullable weather readings into localized display strings. Each method returns an empty
 * string for a null reading; otherwise it converts the value through the shared UnitConverter and
 * inserts the formatted number into a unit-specific string resource via Context.getString. The
 * unit enum passed by the caller picks both the conversion and the resource, and distance follows
 * the wind-speed unit. Both collaborators are null-checked once in the constructor and reused on
 * every later call.
 */
package com.ixmevex.animatedwidgets.util.formatting;

import android.content.Context;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

public final class WeatherFormatter {

    /**
     * Source of the localized unit templates such as R.string.km; each getString call formats one
     * converted number into one of them.
     */
    private final Context context;
    private final UnitConverter unitConverter;

    public WeatherFormatter(
            final Context context,
            final UnitConverter unitConverter){
        // A null here fails at construction with the argument named in the message, so the methods
        // below never meet a null collaborator.
        Validation.validateNotNull(context, "context");
        Validation.validateNotNull(unitConverter, "unitConverter");
        this.context = context;
        this.unitConverter = unitConverter;
    }

    /**
     * Distance has no unit setting of its own and reuses the wind-speed unit: kilometres for KMH
     * and for any unit without its own case, miles for the other three.
     */
    public final String convertToDistance(
            final Double distanceInKm,
            final WindSpeedUnit windSpeedUnit) {
        final String result;
        if(distanceInKm == null){
            result = "";
        }
        else switch(windSpeedUnit){
            case KMH:
                result = this.context.getString(
                        R.string.km,
                        this.unitConverter.convertToString(
                                distanceInKm));
                break;
            // KNOTS and BEAUFORT fall through to the MPH branch, so both show miles.
            case KNOTS:
            case BEAUFORT:
            case MPH:
                // Kilometres to miles: 10 km becomes 6.21371, which is then passed to
                // convertToTwoDecimalPlaces and placed in R.string.mi.
                final double distanceInMiles = distanceInKm * 0.621371;
                result = this.context.getString(
                        R.string.mi,
                        this.unitConverter.convertToTwoDecimalPlaces(
                                distanceInMiles));
                break;
            // Gives the same output as KMH, so an enum constant without its own case shows
            // kilometres.
            default:
                result = this.context.getString(
                        R.string.km,
                        this.unitConverter.convertToString(
                                distanceInKm));
                break;
        }
        return result;
    }

    /**
     * All numeric conversion is left to convertToPressureString; the switch only picks the label
     * resource that matches the unit.
     */
    public final String convertToPressureText(
            final Double pressure,
            final PressureUnit pressureUnitType) {

        final String result;
        if(pressure == null){
            result = "";
        }
        else{
            // Converted once before the switch, so every branch labels the same string.
            final String pressureInSelectedUnit =
                    this.unitConverter.convertToPressureString(
                            pressure, pressureUnitType);
            switch(pressureUnitType){
                case MBAR:
                    result = this.context.getString(
                            R.string.mbar_pressure_unit,
                            pressureInSelectedUnit);
                    break;
                case HPA:
                    result = this.context.getString(
                            R.string.hpa_pressure_unit,
                            pressureInSelectedUnit);
                    break;
                case ATM:
                    result = this.context.getString(
                            R.string.atm_pressure_unit,
                            pressureInSelectedUnit);
                    break;
                case MMHG:
                    result = this.context.getString(
                            R.string.mmhg_pressure_unit,
                            pressureInSelectedUnit);
                    break;
                case INHG:
                    result = this.context.getString(
                            R.string.inhg_pressure_unit,
                            pressureInSelectedUnit);
                    break;
                case KPA:
                    result = this.context.getString(R.string
                            .kpa_pressure_unit, pressureInSelectedUnit);
                    break;
                case PSI:
                    result = this.context.getString(
                            R.string.psi_pressure_unit,
                            pressureInSelectedUnit);
                    break;
                // A unit with no label case throws here, so the method never returns an unlabeled
                // number.
                default:
                    throw new IllegalArgumentException(
                            "The pressure unit is invalid: "
                                    + pressureUnitType.toString());
            }
        }
        return result;
    }

    /**
     * Null gives ""; otherwise the value goes through convertToLongToString into
     * R.string.humidity_percent, with no unit choice involved.
     */
    public final String convertToHumidityText(final Double humidityValue){

        return humidityValue == null ? "" :
                this.context.getString(R.string.humidity_percent,
                        this.unitConverter.convertToLongToString(
                                humidityValue));
    }

    /**
     * The input is in metres per second. KNOTS, MPH and KMH convert and then format to two
     * decimals, BEAUFORT hands its integer straight to the resource, and any other unit shows the
     * input unconverted.
     */
    public final String convertToWindSpeed(
            final Double windSpeedInMeterPerSeconds,
            final WindSpeedUnit unit) {
        final String result;
        if(windSpeedInMeterPerSeconds == null){
            result = "";
        }
        else switch(unit) {
            case KNOTS:
                final double windSpeedKnots = this.unitConverter
                        .convertToKnots(windSpeedInMeterPerSeconds);
                result = this.context.getString(R.string.number_knots,
                        this.unitConverter
                                .convertToTwoDecimalPlaces(windSpeedKnots));
                break;
            case MPH:
                final double windSpeedMph = this.unitConverter
                        .convertToMilePerH(windSpeedInMeterPerSeconds);
                result = this.context.getString(R.string.mile_per_h,
                        this.unitConverter
                                .convertToTwoDecimalPlaces(windSpeedMph));
                break;
            case BEAUFORT:
                // The Beaufort value is an int, so it skips the two-decimal formatting that the
                // other branches use.
                final int windSpeedBeaufort = this.unitConverter
                        .convertToBeaufort(windSpeedInMeterPerSeconds);
                result = this.context.getString(R.string.number_beaufort,
                        windSpeedBeaufort);
                break;
            case KMH:
                final double windSpeedKmPerH = this.unitConverter
                        .convertToKmPerH(windSpeedInMeterPerSeconds);
                result = this.context.getString(R.string.km_per_h,
                        this.unitConverter.convertToTwoDecimalPlaces(
                                windSpeedKmPerH));
                break;
            // Fallback keeps the raw input value, formatted to two decimals, under the m_per_s
            // label.
            default:
                result = this.context
                        .getString(R.string.m_per_s, this.unitConverter
                                .convertToTwoDecimalPlaces(
                                        windSpeedInMeterPerSeconds));
                break;
        }
        return result;
    }
}
