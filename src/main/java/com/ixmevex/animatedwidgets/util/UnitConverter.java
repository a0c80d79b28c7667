/*
 * Stateless conversions from metric weather readings (wind in metres per second, temperature in
 * Celsius, pressure in hectopascals) to display units and strings. The temperature methods switch
 * to Fahrenheit only for IMPERIAL, round the converted value with Math.round, then format it with
 * the default locale's NumberFormat, so grouping and digits follow the device locale.
 */
package com.ixmevex.animatedwidgets.util;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class UnitConverter {

    /**
     * Steps through ascending thresholds, each range closed below and open above. For example, 6.0
     * m/s falls in [5.5, 8.0) and gives 4. Negative speeds give 0, and NaN fails every comparison
     * and lands in the final branch as 12.
     */
    public final int convertToBeaufort(double metersPerSeconds) {
        int result;
        if (metersPerSeconds < 0.3) {
            result = 0;
        } else if (metersPerSeconds >= 0.3 && metersPerSeconds < 1.5) {
            result = 1;
        } else if (metersPerSeconds >= 1.5 && metersPerSeconds < 3.3) {
            result = 2;
        } else if (metersPerSeconds >= 3.3 && metersPerSeconds < 5.5) {
            result = 3;
        } else if (metersPerSeconds >= 5.5 && metersPerSeconds < 8.0) {
            result = 4;
        } else if (metersPerSeconds >= 8.0 && metersPerSeconds < 10.8) {
            result = 5;
        } else if (metersPerSeconds >= 10.8 && metersPerSeconds < 13.9) {
            result = 6;
        } else if (metersPerSeconds >= 13.9 && metersPerSeconds < 17.2) {
            result = 7;
        } else if (metersPerSeconds >= 17.2 && metersPerSeconds < 20.7) {
            result = 8;
        } else if (metersPerSeconds >= 20.7 && metersPerSeconds < 24.5) {
            result = 9;
        } else if (metersPerSeconds >= 24.5 && metersPerSeconds < 28.4) {
            result = 10;
        } else if (metersPerSeconds >= 28.4 && metersPerSeconds < 32.6) {
            result = 11;
        } else {
            result = 12;
        }
        return result;
    }

    /**
     * For example, 20 °C gives 20 * 9 / 5 + 32 = 68.
     */
    public final double convertToFahrenheit(double celsius) {
        return (celsius * 9.0 / 5.0) + 32.0;
    }

    public final double convertToKmPerH(double metersPerSeconds) {
        return metersPerSeconds * 3.6;
    }

    public final double convertToKnots(double metersPerSeconds) {
        return metersPerSeconds * 1.94384449;
    }

    /**
     * Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
     */
    public final long convertToLong(double value) {
        return Math.round(value);
    }

    public final String convertToLongToString(double value) {
        long longValue = this.convertToLong(value);
        return NumberFormat.getNumberInstance().format(longValue);
    }

    public final long convertToMaxTemperature(
            double maximumTemperature, WeatherMeasureUnits units) {

        // The value is rounded after converting, not before. For example, 20.4 °C becomes 68.72
        // and then 69 °F, where rounding first would give 20 and then 68.
        long temperature = Math.round(maximumTemperature);

        if (units == WeatherMeasureUnits.IMPERIAL) {
            temperature = Math.round(convertToFahrenheit(maximumTemperature));
        }

        return temperature;
    }

    public final String convertToMaxTemperatureString(
            double maximumTemperature, WeatherMeasureUnits units) {
        long temperature = convertToMaxTemperature(maximumTemperature, units);

        return NumberFormat.getNumberInstance().format(temperature);
    }

    public final double convertToMilePerH(double metersPerSeconds) {
        return metersPerSeconds * 2.23693629;
    }

    public final long convertToMinTemperature(
            double minimumTemperature, WeatherMeasureUnits units) {

        long temperature = Math.round(minimumTemperature);

        if (units == WeatherMeasureUnits.IMPERIAL) {
            temperature = Math.round(convertToFahrenheit(minimumTemperature));
        }

        return temperature;
    }

    public final String convertToMinTemperatureString(
            double minimumTemperature, WeatherMeasureUnits units) {
        long temperature = convertToMinTemperature(minimumTemperature, units);

        return NumberFormat.getNumberInstance().format(temperature);
    }

    /**
     * The input is taken to be in hPa, because MBAR and HPA leave it unchanged. Each other unit
     * multiplies by a factor, and the result is rounded to a whole number. For example, 1013 hPa
     * in MMHG gives about 759.8, shown as 760. A null unit throws NullPointerException at the
     * switch.
     */
    public final String convertToPressureString(double pressure, PressureUnit pressureUnit) {
        double value = pressure;
        switch (pressureUnit) {
            case PSI:
                value *= 0.014503773773022;
                break;
            case MBAR:
            case HPA:
                break;
            case MMHG:
                value *= 0.75006375541921;
                break;
            case INHG:
                value *= 0.02953;
                break;
            case ATM:
                value *= 0.00098692326671601;
                break;
            case KPA:
                value *= 0.1;
                break;
            default:
                throw new IllegalArgumentException("The pressure unit is invalid: " + pressureUnit.toString());
        }

        long longValue = this.convertToLong(value);
        return NumberFormat.getNumberInstance().format(longValue);
    }

    public final String convertToString(double number) {
        // The pattern "0" shows no fraction digits, and DecimalFormat rounds half-even by default,
        // so 2.5 gives "2".
        DecimalFormat df = new DecimalFormat("0");

        return df.format(number);
    }

    public final String convertToString(int number) {
        DecimalFormat df = new DecimalFormat("0");

        return df.format(number);
    }

    public final long convertToTemperature(double temperature, WeatherMeasureUnits units) {

        if (units == WeatherMeasureUnits.IMPERIAL) {
            temperature = convertToFahrenheit(temperature);
        }

        return this.convertToLong(temperature);
    }

    public final String convertToTemperatureString(double temperature, WeatherMeasureUnits units) {

        long finalTemperature = convertToTemperature(temperature, units);

        return NumberFormat.getNumberInstance().format(finalTemperature);
    }

    public final String convertToTwoDecimalPlaces(double number) {
        // The pattern allows up to two fraction digits and drops trailing zeros. For example, 3.10
        // gives "3.1" and 3.0 gives "3".
        DecimalFormat df = new DecimalFormat("0.##");

        return df.format(number);
    }
}
