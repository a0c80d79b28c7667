/*
 * Checks unit conversions and the text WeatherFormatter builds from them, with the locale fixed to
 * US English so number grouping is predictable, as in 1,013.
 */
package com.ixmevex.animatedwidgets.util.formatting;

import static org.junit.Assert.assertEquals;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.util.UnitConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class WeatherFormatterTest {
    private final UnitConverter converter = new UnitConverter();
    private final WeatherFormatter formatter = new WeatherFormatter(RuntimeEnvironment.getApplication(), converter);

    @Test
    public void valuesAreConvertedToTheChosenUnits() {
        // The expected values fit an input of 10 km for distance and 10 m/s for wind: 10 × 3.6 =
        // 36 km/h and 10 × 2.2369 ≈ 22.37 mph.
        assertEquals("10 km", formatter.convertToDistance(10.0, WindSpeedUnit.KMH));
        assertEquals("6.21 mi", formatter.convertToDistance(10.0, WindSpeedUnit.MPH));
        assertEquals("36 km/h", formatter.convertToWindSpeed(10.0, WindSpeedUnit.KMH));
        assertEquals("22.37 mph", formatter.convertToWindSpeed(10.0, WindSpeedUnit.MPH));
        assertEquals("5 Bft", formatter.convertToWindSpeed(10.0, WindSpeedUnit.BEAUFORT));
        // 1013.25 hPa is shown rounded as 1,013 and converts to 760 mmHg; humidity 55.4 rounds
        // down to 55%.
        assertEquals("1,013 hPa", formatter.convertToPressureText(1013.25, PressureUnit.HPA));
        assertEquals("760 mmHg", formatter.convertToPressureText(1013.25, PressureUnit.MMHG));
        assertEquals("55%", formatter.convertToHumidityText(55.4));
        assertEquals("", formatter.convertToHumidityText(null));
    }

    @Test
    public void temperaturesRoundTheSameWayForCurrentMinAndMax() {
        assertEquals(21, converter.convertToTemperature(20.6, WeatherMeasureUnits.METRIC));
        assertEquals(21, converter.convertToMinTemperature(20.6, WeatherMeasureUnits.METRIC));
        // Rounding is to nearest for both signs: 20.6 gives 21 and -0.6 gives -1.
        assertEquals(-1, converter.convertToMinTemperature(-0.6, WeatherMeasureUnits.METRIC));
        // Imperial converts to Fahrenheit first: 20.6 × 9/5 + 32 = 69.08, rounded to 69, the same
        // for max and min.
        assertEquals(69, converter.convertToMaxTemperature(20.6, WeatherMeasureUnits.IMPERIAL));
        assertEquals(69, converter.convertToMinTemperature(20.6, WeatherMeasureUnits.IMPERIAL));
    }
}
