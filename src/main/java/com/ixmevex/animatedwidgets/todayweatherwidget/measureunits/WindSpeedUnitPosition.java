package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;

/**
 * Helper class used to convert between the wind speed unit position to an actual {@link WindSpeedUnit} object.
 * The value is used by a spinner to determine the position for each unit in the drop down.
 */
public enum WindSpeedUnitPosition {
    /**
     * Each position is an index into the wind speed units string array and must stay aligned with
     * it. For example, spinner index 2 maps to MS and then to WindSpeedUnit.MS.
     */
    MPH(0),
    KMH(1),
    MS(2),
    KNOTS(3),
    BEAUFORT(4);

    private int position;

    WindSpeedUnitPosition(int position) {
        this.position = position;
    }

    /**
     * Converts from the spinner position to the spinner index
     * @param spinnerPosition the enum position
     * @return the spinner index
     */
    public static WindSpeedUnitPosition toSpinnerIndex(final int spinnerPosition) {
        // A position with no matching constant, such as 5 or -1, throws IllegalArgumentException.
        for (WindSpeedUnitPosition unitPosition : values()) {
            if (unitPosition.position == spinnerPosition)
                return unitPosition;
        }
        throw new IllegalArgumentException("Invalid wind speed unit position.");
    }

    /**
     * Converts the wind speed unit to spinner index
     * @param windSpeedUnit the wind speed unit
     * @return the spinner index
     */
    public static WindSpeedUnitPosition toSpinnerIndex(final WindSpeedUnit windSpeedUnit) {
        WindSpeedUnitPosition position;
        // A null unit throws NullPointerException on the switch.
        switch (windSpeedUnit) {
            case MPH:
                position = MPH;
                break;
            case KMH:
                position = KMH;
                break;
            case MS:
                position = MS;
                break;
            case KNOTS:
                position = KNOTS;
                break;
            case BEAUFORT:
                position= BEAUFORT;
                break;
            default:
                throw new IllegalArgumentException("The wind speed unit is invalid: " + windSpeedUnit);
        }

        return position;
    }

    /**
     * Converts from the position of a spinner to a wind speed unit
     * @param spinnerPosition the spinner position
     * @return the wind speed unit
     */
    public static WindSpeedUnit toWindSpeedUnit(final int spinnerPosition) {
        // Out-of-range positions throw here, before the switch is reached. The default branch
        // catches only a constant added without a case.
        WindSpeedUnitPosition spinnerIndex = toSpinnerIndex(spinnerPosition);
        WindSpeedUnit windSpeedUnit;
        switch (spinnerIndex) {
            case MPH:
                windSpeedUnit = WindSpeedUnit.MPH;
                break;
            case KMH:
                windSpeedUnit = WindSpeedUnit.KMH;
                break;
            case MS:
                windSpeedUnit = WindSpeedUnit.MS;
                break;
            case KNOTS:
                windSpeedUnit = WindSpeedUnit.KNOTS;
                break;
            case BEAUFORT:
                windSpeedUnit = WindSpeedUnit.BEAUFORT;
                break;
            default:
                throw new IllegalArgumentException("The wind speed unit position is invalid: " + spinnerPosition);
        }

        return windSpeedUnit;
    }

    /**
     * Returns the spinner index
     * @return the spinner index
     */
    public int toValue() {
        return this.position;
    }
}
