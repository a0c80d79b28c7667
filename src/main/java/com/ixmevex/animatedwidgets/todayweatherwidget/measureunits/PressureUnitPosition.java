package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;

/**
 * Helper class used to convert between the pressure unit position to an actual {@link PressureUnit} object.
 * The value is used by a spinner to determine the position for each unit in the drop down.
 */
public enum PressureUnitPosition {
    /**
     * Each position is an index into the pressure units string array, so reordering either side
     * must keep the two aligned. For example, spinner index 3 maps to MMHG and then to
     * PressureUnit.MMHG.
     */
    MBAR(0),
    HPA(1),
    ATM(2),
    MMHG(3),
    INHG(4),
    KPA(5),
    PSI(6);

    private int position;

    PressureUnitPosition(int position) {
        this.position = position;
    }

    /**
     * Converts from the spinner position to the actual pressure unit
     * @param spinnerPosition the spinner position
     * @return the pressure unit
     */
    public static PressureUnit toPressureUnit(final int spinnerPosition) {
        // toSpinnerIndex already throws for positions outside 0..6. The default branch is reached
        // only if a constant is added without a case.
        PressureUnitPosition spinnerIndex = toSpinnerIndex(spinnerPosition);
        PressureUnit pressureUnit;
        switch (spinnerIndex) {
            case MBAR:
                pressureUnit = PressureUnit.MBAR;
                break;
            case HPA:
                pressureUnit = PressureUnit.HPA;
                break;
            case ATM:
                pressureUnit = PressureUnit.ATM;
                break;
            case MMHG:
                pressureUnit = PressureUnit.MMHG;
                break;
            case INHG:
                pressureUnit = PressureUnit.INHG;
                break;
            case KPA:
                pressureUnit = PressureUnit.KPA;
                break;
            case PSI:
                pressureUnit = PressureUnit.PSI;
                break;
            default:
                throw new IllegalArgumentException("The pressure unit position is invalid: " + spinnerPosition);
        }

        return pressureUnit;
    }

    /**
     * Converts from the spinner position to the spinner index
     * @param spinnerPosition the enum position
     * @return the spinner index
     */
    public static PressureUnitPosition toSpinnerIndex(final int spinnerPosition) {
        // This is a linear scan over the constants. A value with no match, such as 7 or -1,
        // throws.
        for (PressureUnitPosition unitPosition : values()) {
            if (unitPosition.position == spinnerPosition)
                return unitPosition;
        }
        throw new IllegalArgumentException("Invalid pressure unit position.");
    }

    /**
     * Converts the pressure unit to spinner index
     * @param pressureUnit the pressure unit
     * @return the spinner index
     */
    public static PressureUnitPosition toSpinnerIndex(final PressureUnit pressureUnit) {
        PressureUnitPosition position;
        // Switching on a null unit throws NullPointerException before any case is tested.
        switch (pressureUnit) {
            case MBAR:
                position = MBAR;
                break;
            case HPA:
                position = HPA;
                break;
            case ATM:
                position = ATM;
                break;
            case MMHG:
                position = MMHG;
                break;
            case INHG:
                position = INHG;
                break;
            case KPA:
                position = KPA;
                break;
            case PSI:
                position = PSI;
                break;
            default:
                throw new IllegalArgumentException("The pressure unit is invalid: " + pressureUnit);
        }

        return position;
    }

    /**
     * Returns the spinner index
     * @return the index of the pressure unit specified in the drop down list of the spinner.
     */
    public int toValue() {
        return this.position;
    }
}
