/*
 * Fetches the met.no location forecast XML for a place, parses each time element into a
 * ForecastEntry and serves the results through a memory cache and a persistent cache.
 * getHourlyForecastConditions checks memory, then a 30-minute persistent copy of the raw XML, and
 * only then downloads, moving earlier downloads through numbered 24-hour slots. parseForecast
 * drives parseWeatherData and parseProduct, which walk the pull parser and turn symbol numbers
 * into WeatherCondition values and localized text. getCurrentWeatherCondition and the daily
 * minimum and maximum pick entries relative to the start of the current hour, and every cache key
 * starts from buildCacheKey.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;
import android.util.Xml;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.errors.ModelException;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.XmlParserBase;
import com.ixmevex.animatedwidgets.util.analytics.AppTracker;
import com.ixmevex.animatedwidgets.util.cache.Cache;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.io.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads hourly forecasts from the met.no location forecast service and caches them.
 */
public final class YrNoWeatherProvider extends XmlParserBase {

    /**
     * Used only for the GET request to the forecast service, which happens when neither cache has
     * the location.
     */
    private final HttpHelper httpClient;
    /**
     * Turns the ISO 8601 from and to attributes of each time element into CalendarDate values; a
     * date it cannot read raises ParseException, which parseForecast turns into a ModelException.
     */
    private final DateTimeHelper timeConverter;
    /**
     * Used only to look up the localized condition strings for symbol numbers while parsing.
     */
    private final Context context;
    /**
     * Holds raw forecast XML strings, never parsed lists: a 30-minute copy under the bare location
     * key plus 24-hour history slots under that key followed by 0, 1, 2 or 3, each with a time
     * stamp that getCurrentWeatherCondition compares against.
     */
    private final SharedPreferencesCache persistentCache;
    /**
     * Holds parsed objects: the hourly ArrayList under the bare location key and the two-entry
     * current-condition list under the key plus YrNoCurrentConditionSuffix, which is why values
     * read back are cast to ArrayList<ForecastEntry>.
     */
    private final Cache<Object> memoryCache;
    /**
     * Reads the whole HTTP response into one string before parsing, so the XML can be stored
     * verbatim in the persistent cache.
     */
    private final InputStreamConverter streamConverter;
    /**
     * Receives one action event per network download; the event is sent before the request, so it
     * is counted even when the request then fails.
     */
    private final AppTracker analytics;

    /**
     * Initializes a new instance of the {@link YrNoWeatherProvider} class.
     *
     * @param httpClient The http client to communicate with the weather service,
     * @param timeConverter The helper to convert to and from time objects.
     * @param context The application context.
     * @param persistentCache The cache to use for persisting data.
     * @param memoryCache The memory cache to use.
     * @param streamConverter The stream converter for the response.
     * @param analytics The analytics object for reporting purposes.
     */
    public YrNoWeatherProvider(final HttpHelper httpClient,
                               final DateTimeHelper timeConverter,
                               final Context context,
                               final SharedPreferencesCache persistentCache,
                               final Cache<Object> memoryCache,
                               final InputStreamConverter streamConverter,
                               final AppTracker analytics) {
        // Each collaborator goes through this check before any field is assigned; no other method
        // tests these fields for null, so they rely on this constructor having run the checks.
        Validation.validateNotNull(httpClient);
        Validation.validateNotNull(timeConverter);
        Validation.validateNotNull(context);
        Validation.validateNotNull(memoryCache);
        Validation.validateNotNull(persistentCache);
        Validation.validateNotNull(streamConverter);
        Validation.validateNotNull(analytics);

        // The fields are final and set once here, so one provider keeps the same caches for its
        // whole life and repeated calls share cached results.
        this.httpClient = httpClient;
        this.timeConverter = timeConverter;
        this.context = context;
        this.persistentCache = persistentCache;
        this.memoryCache = memoryCache;
        this.streamConverter = streamConverter;
        this.analytics = analytics;
    }

    /**
     * Find the index of the current entry.
     *
     * @param forecastEntries The entries to look for the current one.
     * @return The index of the current entry.
     */
    private static int findCurrentEntryIndex(final ArrayList<ForecastEntry> forecastEntries){
        // Compares against the start of the current hour, so an entry stamped exactly at that hour
        // counts as already begun rather than as in the future.
        CalendarDate now = currentHourDate();
        // Remembers the last entry with values whose start is not after the current hour; -1 means
        // none has been seen yet.
        int previousIndex = -1;
        for (int i = 0; i < forecastEntries.size(); i++) {
            final ForecastEntry entry = forecastEntries.get(i);
            // Entries without hasValues are ignored, so both the index returned and previousIndex
            // point only at entries that have it set.
            if(entry.hasValues) {
                // The first valued entry that starts after the current hour decides the result; it
                // is returned itself only when nothing earlier qualified, for example when the
                // whole list begins in the future.
                if(entry.fromTime.isAfter(now)){
                    if(previousIndex == -1){
                        return i;
                    }
                    else{
                        // With valued entries at 10:00, 11:00 and 12:00 and the clock at 11:40,
                        // the current hour is 11:00; 10:00 and 11:00 are not after it, so
                        // previousIndex becomes 1, and 12:00 then returns 1.
                        return previousIndex;
                    }
                }
                else{
                    previousIndex= i;
                }
            }
        }
        // Reached when no valued entry starts after the current hour, which covers an empty list
        // and one whose valued entries all lie in the past, even when previousIndex was set along
        // the way.
        return -1;
    }

    /**
     * Gets the date for the current hour.
     *
     * @return The date for the current hour.
     */
    private static CalendarDate currentHourDate(){
        // Minutes and seconds are dropped, so 14:37:12 becomes 14:00:00 on the same day; the
        // current-entry search and the daily temperature filters both compare against this value.
        CalendarDate now = CalendarDate.now();
        return CalendarDate.of(now.getYear(), now.getMonth(), now.getDayOfMonth(), now.getHourOfDay(), 0, 0);
    }

    /**
     * The builder for the cache key.
     *
     * @param latitude The latitude of the location of the cache key.
     * @param longitude The longitude of the location of the cache key.
     * @param cityName The name of the city.
     * @param countryName The name of country.
     * @return The cache key with the provided latitude and longitude.
     */
    private static String buildCacheKey(final double latitude, final double longitude,
                                        final String cityName, final String countryName){
        String key;
        // A null or whitespace-only city falls back to the coordinates as printed by
        // String.valueOf, so 59.91 and 10.75 give 59.91_10.75.
        if((cityName == null) || (cityName.trim().length() <= 0)){
            key = String.valueOf(latitude) + "_" + String.valueOf(longitude);
        }
        else if((countryName == null) || (countryName.trim().length() <= 0)){
            // A city without a usable country is keyed by the city name alone; once a city is
            // given the coordinates no longer appear in the key, so two coordinates with the same
            // city and country share cached data.
            key = cityName;
        }
        else{
            // With both names the key is city_country, for example Oslo_Norway before the suffix.
            key = cityName + "_" + countryName;
        }
        // The suffix is added in every case and callers append slot digits or
        // YrNoCurrentConditionSuffix after it, so changing it leaves entries already in the
        // persistent cache unread.
        key += "_YrNoWeatherDataSuffix";
        return key;
    }

    /**
     * Parses the provided xml string into forecast entries.
     *
     * @param forecastXml A string containing the forecast xml.
     * @return The parsed forecast entries.
     */
    private ArrayList<ForecastEntry> parseForecast(final String forecastXml){
        try{
            // The whole document is already a string, so a StringReader feeds the parser and no
            // stream needs closing.
            final StringReader stringReader = new StringReader(forecastXml);
            final XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so getName returns the literal tag names compared in
            // the methods below and every require call can pass a null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stringReader);
            // Moves past leading whitespace to the first start tag, which parseWeatherData then
            // requires to be weatherdata.
            parser.nextTag();
            return this.parseWeatherData(parser);
        }
        catch (final XmlPullParserException | IOException exception){
            throw new ModelException("The xml response is invalid.", exception);
        }
        catch (final ParseException exception){
            // A date the converter cannot read on a from or to attribute fails the whole document
            // here, unlike a bad number, which only drops one entry.
            throw new ModelException("The date format is invalid.", exception);
        }
    }

    /**
     * Parses information about weather data.
     *
     * @param parser The parser object.
     * @throws XmlPullParserException
     * @throws IOException
     * @throws ParseException
     */
    private ArrayList<ForecastEntry> parseWeatherData(final XmlPullParser parser)
            throws IOException, XmlPullParserException, ParseException {
        // Shared by every product element, so several products yield one list in document order,
        // and a document without any product yields an empty list.
        ArrayList<ForecastEntry> entries = new ArrayList<>();
        // Throws XmlPullParserException unless the parser sits on the weatherdata start tag left
        // there by nextTag in parseForecast.
        parser.require(XmlPullParser.START_TAG, null,
                "weatherdata");
        // parseProduct returns with the parser on the closing product tag, so next() moves past it
        // and the loop ends at the closing weatherdata tag; text and other events are passed over
        // by the check below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the product tag
            if (name.equals("product")) {
                parseProduct(parser, entries);
            } else {
                // Any child other than product goes to skip, so only product content reaches the
                // entry list.
                skip(parser);
            }
        }
        return entries;
    }

    /**
     * Parses information about product.
     *
     * @param parser The parser object.
     * @throws IOException
     * @throws XmlPullParserException
     * @throws ParseException
     */
    private void parseProduct(final XmlPullParser parser,
                              final ArrayList<ForecastEntry> entries)
            throws IOException, XmlPullParserException, ParseException {
        // Called with the parser on the product start tag, which parseWeatherData ensures by
        // matching the name first.
        parser.require(XmlPullParser.START_TAG, null,
                "product");
        // Each direct child of product is examined in turn, and the loop ends on the closing
        // product tag, where parseWeatherData expects the parser to be left.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // The try covers one child at a time, so a NumberFormatException costs only the
            // current time element and parsing continues with the next sibling.
            try {
                if (name.equals("time")) {
                    // A fresh entry for each time element; it joins the list only after its
                    // closing tag is reached without a number error.
                    ForecastEntry entry = new ForecastEntry();

                    parser.require(XmlPullParser.START_TAG, null,
                            "time");
                    String attribute = parser.getAttributeValue(null, "from");
                    // A date that timeConverter cannot read raises ParseException, which this try
                    // does not catch, so it aborts the whole forecast.
                    entry.fromTime = timeConverter.convertToCalendarDateIso8601(attribute);

                    attribute = parser.getAttributeValue(null, "to");
                    entry.toTime = timeConverter.convertToCalendarDateIso8601(attribute);

                    // Walks the children of time; location is read in full and every other child
                    // is skipped.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        name = parser.getName();
                        if(name.equals("location")){
                            parser.require(XmlPullParser.START_TAG, null,
                                    "location");
                            // Each child of location is dispatched by tag name; tags not handled
                            // below are skipped rather than read.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }

                                String tagName = parser.getName();

                                switch(tagName) {
                                    case "symbol": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "symbol");
                                        // Integer.parseInt throws NumberFormatException for a
                                        // non-numeric or missing number attribute, and the catch
                                        // below then drops the whole entry.
                                        entry.symbolNumber =
                                                Integer.parseInt(parser.getAttributeValue(null,
                                                        "number"));
                                        // symbol clears hasValues while precipitation,
                                        // dewpointTemperature, fog, cloudiness and temperature set
                                        // it, so the flag reflects whichever of these comes last
                                        // inside location; pressure, humidity, windSpeed and
                                        // windDirection leave it alone.
                                        entry.hasValues = false;
                                        // Symbol numbers above 100 map to the same conditions as their base number.
                                        int symbol = entry.symbolNumber;
                                        // NoData stays for any number no case lists, such as 0, 35
                                        // to 39 or anything above 50 after the adjustment.
                                        WeatherCondition condition = WeatherCondition.NoData;
                                        // Only one hundred is removed, so 105 becomes 5 and maps
                                        // to LightRain, while 201 becomes 101 and falls through to
                                        // the default.
                                        if (symbol > 100){
                                            symbol -= 100;
                                        }

                                        // Several numbers share a condition, for example 5, 9, 18
                                        // and 41 all give LightRain, and the clear and cloudy
                                        // codes map to Day conditions without looking at the time
                                        // of the entry.
                                        switch (symbol) {
                                            case 1:
                                                condition = WeatherCondition.SkyIsClearDay;
                                                break;
                                            case 2:
                                                condition = WeatherCondition.FewCloudsDay;
                                                break;
                                            case 3:
                                                condition = WeatherCondition.ScatteredCloudsDay;
                                                break;
                                            case 4:
                                                condition = WeatherCondition.OvercastCloudsDay;
                                                break;
                                            case 5:
                                                condition = WeatherCondition.LightRain;
                                                break;
                                            case 6:
                                                condition = WeatherCondition.ThunderstormWithLightRain;
                                                break;
                                            case 7:
                                                condition = WeatherCondition.Sleet;
                                                break;
                                            case 8:
                                                condition = WeatherCondition.LightSnow;
                                                break;
                                            case 9:
                                                condition = WeatherCondition.LightRain;
                                                break;
                                            case 10:
                                                condition = WeatherCondition.HeavyIntensityRain;
                                                break;
                                            case 11:
                                                condition = WeatherCondition.ThunderstormWithRain;
                                                break;
                                            case 12:
                                                condition = WeatherCondition.Sleet;
                                                break;
                                            case 13:
                                                condition = WeatherCondition.Snow;
                                                break;
                                            case 14:
                                                condition = WeatherCondition.Snow;
                                                break;
                                            case 15:
                                                condition = WeatherCondition.Fog;
                                                break;
                                            case 16://SkyIsClearDay
                                                condition = WeatherCondition.SkyIsClearDay;
                                                break;
                                            case 17://FewCloudsDay
                                                condition = WeatherCondition.FewCloudsDay;
                                                break;
                                            case 18://LightRain
                                                condition = WeatherCondition.LightRain;
                                                break;
                                            case 19://LightSnow
                                                condition = WeatherCondition.LightSnow;
                                                break;
                                            case 20://ThunderstormWithRain
                                                condition = WeatherCondition.ThunderstormWithRain;
                                                break;
                                            case 21://LightSnow
                                                condition = WeatherCondition.LightSnow;
                                                break;
                                            case 22://ThunderstormWithLightRain
                                                condition = WeatherCondition.ThunderstormWithLightRain;
                                                break;
                                            case 23://ThunderstormWithLightRain
                                                condition = WeatherCondition.ThunderstormWithLightRain;
                                                break;
                                            case 24://ThunderstormWithLightDrizzle
                                                condition = WeatherCondition.ThunderstormWithLightDrizzle;
                                                break;
                                            case 25://ThunderstormWithLightRain
                                                condition = WeatherCondition.ThunderstormWithLightRain;
                                                break;
                                            case 26://ThunderstormWithLightRain
                                                condition = WeatherCondition.ThunderstormWithLightRain;
                                                break;
                                            case 27://ThunderstormWithHeavyRain
                                                condition = WeatherCondition.ThunderstormWithHeavyRain;
                                                break;
                                            case 28://LightSnow
                                                condition = WeatherCondition.LightSnow;
                                                break;
                                            case 29://HeavySnow
                                                condition = WeatherCondition.HeavySnow;
                                                break;
                                            case 30://ThunderstormWithDrizzle
                                                condition = WeatherCondition.ThunderstormWithDrizzle;
                                                break;
                                            case 31://ThunderstormWithLightRain
                                                condition = WeatherCondition.ThunderstormWithLightRain;
                                                break;
                                            case 32://ThunderstormWithHeavyRain
                                                condition = WeatherCondition.ThunderstormWithHeavyRain;
                                                break;
                                            case 33://LightSnow
                                                condition = WeatherCondition.LightSnow;
                                                break;
                                            case 34://HeavySnow
                                                condition = WeatherCondition.HeavySnow;
                                                break;
                                            case 40://LightIntensityDrizzle
                                                condition = WeatherCondition.LightIntensityDrizzle;
                                                break;
                                            case 41://LightRain
                                                condition = WeatherCondition.LightRain;
                                                break;
                                            case 42://Sleet
                                                condition = WeatherCondition.Sleet;
                                                break;
                                            case 43://Sleet
                                                condition = WeatherCondition.Sleet;
                                                break;
                                            case 44://LightSnow
                                                condition = WeatherCondition.LightSnow;
                                                break;
                                            case 45://HeavySnow
                                                condition = WeatherCondition.HeavySnow;
                                                break;
                                            case 46://Drizzle
                                                condition = WeatherCondition.Drizzle;
                                                break;
                                            case 47://Sleet
                                                condition = WeatherCondition.Sleet;
                                                break;
                                            case 48://Sleet
                                                condition = WeatherCondition.Sleet;
                                                break;
                                            case 49://LightSnow
                                                condition = WeatherCondition.LightSnow;
                                                break;
                                            case 50://HeavySnow
                                                condition = WeatherCondition.HeavySnow;
                                                break;
                                            default:
                                                break;
                                        }
                                        entry.condition = condition;

                                        // The local symbol was already reduced above; it is
                                        // reloaded from the entry and reduced again so this second
                                        // switch sees the same number as the first.
                                        symbol = entry.symbolNumber;
                                        // Starts empty, so an unlisted number leaves an empty
                                        // string next to NoData, while an entry with no symbol tag
                                        // at all keeps both conditionText and condition null.
                                        String conditionText = "";
                                        if (symbol > 100){
                                            symbol -= 100;
                                        }

                                        // Mirrors the condition switch case for case, so a new
                                        // symbol number has to be added to both; the text can be
                                        // narrower than the condition, for example 7 gives the
                                        // light_sleet string while its condition is Sleet.
                                        switch (symbol) {
                                            case 1:
                                                // The string is resolved through the context at
                                                // parse time, so cached lists keep the text in the
                                                // language that was active when they were parsed.
                                                conditionText = this.context.getString(R.string.sky_is_clear);
                                                break;
                                            case 2:
                                                conditionText = this.context.getString(R.string.few_clouds);
                                                break;
                                            case 3:
                                                conditionText = this.context.getString(R.string.scatterd_clouds);
                                                break;
                                            case 4:
                                                conditionText = this.context.getString(R.string.overcast_clouds);
                                                break;
                                            case 5:
                                                conditionText = this.context.getString(R.string.light_rain);
                                                break;
                                            case 6:
                                                conditionText = this.context.getString(R.string.thunderstorm_with_light_rain);
                                                break;
                                            case 7:
                                                conditionText = this.context.getString(R.string.light_sleet);
                                                break;
                                            case 8:
                                                conditionText = this.context.getString(R.string.light_snow);
                                                break;
                                            case 9:
                                                conditionText = this.context.getString(R.string.light_rain);
                                                break;
                                            case 10:
                                                conditionText = this.context.getString(R.string.heavy_intensity_rain);
                                                break;
                                            case 11:
                                                conditionText = this.context.getString(R.string.thunderstorm_with_rain);
                                                break;
                                            case 12:
                                                conditionText = this.context.getString(R.string.sleet);
                                                break;
                                            case 13:
                                                conditionText = this.context.getString(R.string.snow);
                                                break;
                                            case 14:
                                                conditionText = this.context.getString(R.string.snow);
                                                break;
                                            case 15:
                                                conditionText = this.context.getString(R.string.fog);
                                                break;
                                            case 16://SkyIsClearDay
                                                conditionText = this.context.getString(R.string.sky_is_clear);
                                                break;
                                            case 17://FewCloudsDay
                                                conditionText = this.context.getString(R.string.few_clouds);
                                                break;
                                            case 18://LightRain
                                                conditionText = this.context.getString(R.string.light_rain);
                                                break;
                                            case 19://LightSnow
                                                conditionText = this.context.getString(R.string.light_snow);
                                                break;
                                            case 20://ThunderstormWithRain
                                                conditionText = this.context.getString(R.string.thunderstorm_with_rain);
                                                break;
                                            case 21://LightSnow
                                                conditionText = this.context.getString(R.string.light_snow);
                                                break;
                                            case 22://ThunderstormWithLightRain
                                                conditionText = this.context.getString(R.string.thunderstorm_with_light_rain);
                                                break;
                                            case 23://ThunderstormWithLightRain
                                                conditionText = this.context.getString(R.string.thunderstorm_with_light_rain);
                                                break;
                                            case 24://ThunderstormWithLightDrizzle
                                                conditionText = this.context.getString(R.string.thunderstorm_with_light_drizzle);
                                                break;
                                            case 25://ThunderstormWithLightRain
                                                conditionText = this.context.getString(R.string.thunderstorm_with_light_rain);
                                                break;
                                            case 26://ThunderstormWithLightRain
                                                conditionText = this.context.getString(R.string.thunderstorm_with_light_rain);
                                                break;
                                            case 27://ThunderstormWithHeavyRain
                                                conditionText = this.context.getString(R.string.thunderstorm_with_heavy_rain);
                                                break;
                                            case 28://LightSnow
                                                conditionText = this.context.getString(R.string.light_snow);
                                                break;
                                            case 29://HeavySnow
                                                conditionText = this.context.getString(R.string.heavy_snow);
                                                break;
                                            case 30://ThunderstormWithDrizzle
                                                conditionText = this.context.getString(R.string.thunderstorm_with_drizzle);
                                                break;
                                            case 31://ThunderstormWithLightRain
                                                conditionText = this.context.getString(R.string.thunderstorm_with_light_rain);
                                                break;
                                            case 32://ThunderstormWithHeavyRain
                                                conditionText = this.context.getString(R.string.thunderstorm_with_heavy_rain);
                                                break;
                                            case 33://LightSnow
                                                conditionText = this.context.getString(R.string.light_snow);
                                                break;
                                            case 34://HeavySnow
                                                conditionText = this.context.getString(R.string.heavy_snow);
                                                break;
                                            case 40://LightIntensityDrizzle
                                                conditionText = this.context.getString(R.string.light_intensity_drizzle);
                                                break;
                                            case 41://LightRain
                                                conditionText = this.context.getString(R.string.light_rain);
                                                break;
                                            case 42://Sleet
                                                conditionText = this.context.getString(R.string.sleet);
                                                break;
                                            case 43://Sleet
                                                conditionText = this.context.getString(R.string.sleet);
                                                break;
                                            case 44://LightSnow
                                                conditionText = this.context.getString(R.string.light_snow);
                                                break;
                                            case 45://HeavySnow
                                                conditionText = this.context.getString(R.string.heavy_snow);
                                                break;
                                            case 46://Drizzle
                                                conditionText = this.context.getString(R.string.drizzle);
                                                break;
                                            case 47://Sleet
                                                conditionText = this.context.getString(R.string.sleet);
                                                break;
                                            case 48://Sleet
                                                conditionText = this.context.getString(R.string.sleet);
                                                break;
                                            case 49://LightSnow
                                                conditionText = this.context.getString(R.string.light_snow);
                                                break;
                                            case 50://HeavySnow
                                                conditionText = this.context.getString(R.string.heavy_snow);
                                                break;
                                            default:
                                                break;
                                        }
                                        entry.conditionText = conditionText;

                                        // symbol must be an empty element: nextTag has to land on
                                        // its own end tag, otherwise nextTag or require throws
                                        // XmlPullParserException and the whole parse fails with
                                        // ModelException; every branch below ends with the same
                                        // check.
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "symbol");
                                        break;
                                    }
                                    case "precipitation": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "precipitation");
                                        // value is parsed without a blank check, so an unparsable
                                        // value throws NumberFormatException and the entry is
                                        // dropped.
                                        entry.precipitation =
                                                Double.parseDouble(parser.getAttributeValue(null,
                                                        "value"));
                                        // Marks the entry as carrying values; a symbol that
                                        // follows inside the same location clears the flag again.
                                        entry.hasValues = true;
                                        entry.precipitationUnit = parser.getAttributeValue(null, "unit");
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "precipitation");
                                        break;
                                    }
                                    case "dewpointTemperature": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "dewpointTemperature");
                                        String value = parser.getAttributeValue(null, "value");
                                        // Missing or blank values become null instead of failing,
                                        // which is why this field is a boxed Double.
                                        entry.dewpointTemperature = (value != null)
                                                && (value.trim().length() != 0)
                                                ? Double.parseDouble(value) : null;
                                        entry.hasValues = true;
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "dewpointTemperature");
                                        break;
                                    }
                                    case "fog": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "fog");
                                        String value = parser.getAttributeValue(null, "percent");
                                        // percent is stored as given, with blank or missing values
                                        // becoming null, and the tag marks the entry as having
                                        // values either way.
                                        entry.fog = (value != null) && (value.trim().length() != 0) ? Double.parseDouble(value) : null;
                                        entry.hasValues = true;
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "fog");
                                        break;
                                    }
                                    case "cloudiness": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "cloudiness");
                                        String value = parser.getAttributeValue(null, "percent");
                                        // Same handling as fog: a blank percent yields null but
                                        // still sets hasValues below.
                                        entry.cloudiness = (value != null) && (value.trim().length() != 0) ? Double.parseDouble(value) : null;
                                        entry.hasValues = true;
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "cloudiness");
                                        break;
                                    }
                                    case "pressure": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "pressure");
                                        String value = parser.getAttributeValue(null, "value");
                                        // A blank value yields null; unlike its neighbours this
                                        // tag does not touch hasValues, so pressure alone never
                                        // makes an entry count as valued.
                                        entry.pressure = (value != null) && (value.trim().length() != 0) ? Double.parseDouble(value) : null;
                                        entry.pressureUnit = parser.getAttributeValue(null, "unit");
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "pressure");
                                        break;
                                    }
                                    case "humidity": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "humidity");
                                        // humidity is a primitive double parsed without a blank
                                        // check, so an unparsable value throws
                                        // NumberFormatException and drops the entry, and a
                                        // location without the tag leaves 0.0.
                                        entry.humidity =
                                                Double.parseDouble(parser.getAttributeValue(null,
                                                        "value"));
                                        entry.humidityUnit = parser.getAttributeValue(null, "unit");
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "humidity");
                                        break;
                                    }
                                    case "windSpeed": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "windSpeed");
                                        // Read from the mps attribute with no blank check, like
                                        // humidity, and left at 0.0 when the tag is absent.
                                        entry.windSpeed =
                                                Double.parseDouble(parser.getAttributeValue(null,
                                                        "mps"));
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "windSpeed");
                                        break;
                                    }
                                    case "windDirection": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "windDirection");
                                        // A blank or missing deg becomes null, while name is
                                        // stored as given and is null when the attribute is
                                        // missing.
                                        String value = parser.getAttributeValue(null, "deg");
                                        entry.windDirectionDeg = (value != null) && (value.trim().length() != 0) ? Double.parseDouble(value) : null;
                                        entry.windDirectionName = parser.getAttributeValue(null, "name");
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "windDirection");
                                        break;
                                    }
                                    case "temperature": {
                                        parser.require(XmlPullParser.START_TAG, null,
                                                "temperature");
                                        String value =
                                                parser.getAttributeValue(null,
                                                        "value");
                                        // isCelsius is true only for a unit equal to celsius
                                        // ignoring case; any other unit leaves it false and the
                                        // value is stored without conversion.
                                        entry.isCelsius =
                                                parser.getAttributeValue(null,
                                                        "unit").equalsIgnoreCase("celsius");
                                        // Parsed after the unit check; an unparsable value throws
                                        // NumberFormatException here and the catch drops the
                                        // entry.
                                        entry.temperature = Double.parseDouble(value);
                                        entry.hasValues = true;
                                        parser.nextTag();
                                        parser.require(XmlPullParser.END_TAG, null,
                                                "temperature");
                                        break;
                                    }
                                    default:
                                        skip(parser);
                                        break;
                                }
                            }
                            // Goes back to the loop over the children of time so the skip below is
                            // bypassed, since the loop above has already consumed location up to
                            // its end tag.
                            continue;
                        }
                        // Any child of time other than location is skipped, so data outside
                        // location never reaches the entry.
                        skip(parser);
                    }
                    // Reached on the closing time tag; the entry is kept whatever hasValues says,
                    // so the list interleaves valued entries and entries without values in
                    // document order.
                    entries.add(entry);
                } else {
                    skip(parser);
                }
            }
            catch (NumberFormatException numberFormatException){
                // When the exception fires the parser is still on the start tag of the child whose
                // number failed, so skip consumes that child before the loop below looks for the
                // end of time, and the half-filled entry is discarded.
                skip(parser);
                // Moves on to the end of the time element, so the loop carries on with the next one.
                while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("time")) {
                    // Advances one event at a time; the outer loop's next() then moves from the
                    // closing time tag to the following sibling.
                    parser.next();
                }
            }
        }
    }

    /**
     * Gets the daily min temperature.
     *
     * @param latitude The latitude of the location to find.
     * @param longitude The longitude of the location to find.
     * @param altitude The altitude of the location to find.
     * @param cityName The name of the city to find.
     * @param countryName The name of the country to search for.
     * @return The minimum temperature for the rest of today, or Double.MAX_VALUE if there is none.
     */
    final double getMinTemperatureToday(final double latitude, final double longitude,
                                        final Double altitude, final String cityName,
                                        final String countryName){
        // Goes through the full cache lookup, so this call may download the forecast when neither
        // cache holds the location.
        final ArrayList<ForecastEntry> forecastInfo = this.getHourlyForecastConditions(latitude, longitude, altitude, cityName, countryName);
        // Double.MAX_VALUE serves as the no-data result, both for an empty list here and when no
        // entry passes the filter below.
        if(forecastInfo == null || forecastInfo.isEmpty()){
            return Double.MAX_VALUE;
        }
        double minTemp = Double.MAX_VALUE;
        // Uses the start of the current hour, so the entry for the hour already under way still
        // counts.
        final CalendarDate now = currentHourDate();
        for(final ForecastEntry entry : forecastInfo){
            // An entry counts only if it has values, starts today and starts no earlier than the
            // current hour; at 14:35 with valued entries 13:00 at 8, 14:00 at 10, 15:00 at 9 and
            // tomorrow 00:00 at 5, the first and last are filtered out and the result is 9.
            // Temperatures are compared as stored, without looking at isCelsius.
            minTemp = entry.hasValues && entry.fromTime.isInTheSameDayWith(now) &&
                    entry.fromTime.isAfterOrEqual(now) && minTemp > entry.temperature ?
                    entry.temperature : minTemp;
        }

        return minTemp;
    }

    /**
     * Gets the daily max temperature.
     *
     * @param latitude The latitude of the location to find.
     * @param longitude The longitude of the location to find.
     * @param altitude The altitude of the location to find.
     * @param cityName The name of the city to find.
     * @param countryName The name of the country to search for.
     * @return The maximum temperature for the rest of today, or Double.MIN_VALUE if there is none.
     */
    final double getMaxTemperatureToday(final double latitude, final double longitude,
                                          final Double altitude, final String cityName,
                                          final String countryName){
        // Same lookup and filter as getMinTemperatureToday, with the comparison reversed.
        final ArrayList<ForecastEntry> forecastInfo = this.getHourlyForecastConditions(latitude, longitude, altitude, cityName, countryName);
        if(forecastInfo == null || forecastInfo.isEmpty()){
            // Double.MIN_VALUE is the smallest positive double, not the most negative one, so
            // callers have to compare against that constant to detect the no-data result.
            return Double.MIN_VALUE;
        }
        // -Double.MAX_VALUE is the most negative finite double, so the first qualifying
        // temperature replaces it even below zero; entries at -3 and -7 give -3.
        double maxTemp = -Double.MAX_VALUE;
        final CalendarDate now = currentHourDate();
        for(final ForecastEntry entry : forecastInfo){
            maxTemp = entry.hasValues && entry.fromTime.isInTheSameDayWith(now) &&
                    entry.fromTime.isAfterOrEqual(now) && maxTemp < entry.temperature ?
                    entry.temperature : maxTemp;
        }

        // No matching entry keeps the Double.MIN_VALUE result.
        return maxTemp == -Double.MAX_VALUE ? Double.MIN_VALUE : maxTemp;
    }

    /**
     * Gets the current weather condition for the current location.
     *
     * @param latitude The latitude of the location to find.
     * @param longitude The longitude of the location to find.
     * @return The current weather condition.
     */
    public final ArrayList<ForecastEntry> getCurrentWeatherCondition(final double latitude, final double longitude,
                                          final String cityName, final String countryName){
        // The current-condition pair lives under the location key plus YrNoCurrentConditionSuffix,
        // separate from the hourly list stored under the bare key.
        String key = buildCacheKey(latitude, longitude,  cityName, countryName);
        ArrayList<ForecastEntry> currentConditions = (ArrayList<ForecastEntry>)this.memoryCache.get(key + "YrNoCurrentConditionSuffix");
        // On a miss the pair is rebuilt, first from an older persistent snapshot and otherwise
        // from the hourly list.
        if(currentConditions == null) {
            currentConditions = new ArrayList<>();

            key = buildCacheKey(latitude, longitude,  cityName, countryName);
            // Concatenating an int appends its digit, so the history slots are the location key
            // followed by 1, 2 and 3; slot 0, the newest download, is never read here.
            String key1 = key + 1;
            String key2 = key + 2;
            String key3 = key + 3;
            String usedKey = null;
            CalendarDate now = CalendarDate.now();
            // A snapshot qualifies only once it is older than its slot's threshold: more than
            // three hours for slot 1, two for slot 2 and one for slot 3. Slots are tried in that
            // order; a slot that is too recent moves the search on, while a missing time stamp
            // ends it. With slot 1 stored 2 hours ago and slot 2 stored 5 hours ago, slot 2 is
            // chosen.
            CalendarDate dateForecast = this.persistentCache.getTimeStamp(key1);
            if (dateForecast != null) {
                if (dateForecast.plusHours(3).isBefore(now)) {
                    usedKey = key1;
                } else {
                    dateForecast = this.persistentCache.getTimeStamp(key2);
                    if (dateForecast != null) {
                        if (dateForecast.plusHours(2).isBefore(now)) {
                            usedKey = key2;
                        } else {
                            dateForecast = this.persistentCache.getTimeStamp(key3);
                            if (dateForecast != null) {
                                if (dateForecast.plusHours(1).isBefore(now)) {
                                    usedKey = key3;
                                }
                            }
                        }
                    }
                }
            }
            // With no qualifying slot the code goes straight to the hourly fallback below.
            if(usedKey != null) {
                String forecasts = this.persistentCache.get(usedKey);
                ArrayList<ForecastEntry> forecastInfo = null;
                if (forecasts != null && !forecasts.isEmpty()) {
                    // The snapshot is parsed again, so its entries are those of that earlier
                    // download; a parse failure throws ModelException out of this method instead
                    // of falling back.
                    forecastInfo = this.parseForecast(forecasts);
                    if (forecastInfo != null && !forecastInfo.isEmpty()) {
                        // The pair is taken only when a current valued entry exists and the entry
                        // right after it lacks hasValues, so the result holds the valued entry
                        // first and the entry without values second.
                        int currentIndex = findCurrentEntryIndex(forecastInfo);
                        //if next value is a valid value (actual forecast)
                        if(currentIndex >= 0 && currentIndex + 1 < forecastInfo.size() && !forecastInfo.get(currentIndex + 1).hasValues) {
                            currentConditions.add(forecastInfo.get(currentIndex));
                            currentConditions.add(forecastInfo.get(currentIndex + 1));
                        }
                    }
                }
            }
            // Runs when no slot qualified, the snapshot was empty or no suitable pair was found in
            // it.
            if(currentConditions.isEmpty()) {
                currentConditions = new ArrayList<>();
                // Passes a null altitude, so a download made from here carries no msl parameter;
                // the hourly list is cached without altitude in its key, so one stored by an
                // altitude-aware call is reused as is.
                ArrayList<ForecastEntry> forecastInfo = getHourlyForecastConditions(latitude, longitude, null, cityName, countryName);
                // A result of -1 fails the first test below, so the list stays empty instead of
                // being indexed out of range.
                int currentIndex = findCurrentEntryIndex(forecastInfo);
                //if next value is a valid value (actual forecast)
                if (currentIndex >= 0 && currentIndex + 1 < forecastInfo.size() && !forecastInfo.get(currentIndex + 1).hasValues) {
                    currentConditions.add(forecastInfo.get(currentIndex));
                    currentConditions.add(forecastInfo.get(currentIndex + 1));
                }
            }
            // Only a found pair is cached, for 30 minutes; an empty result is returned uncached,
            // so the next call searches again.
            if(!currentConditions.isEmpty()) {
                key = buildCacheKey(latitude, longitude,  cityName, countryName);
                this.memoryCache.put(key + "YrNoCurrentConditionSuffix",
                        currentConditions, 30, TimeUnit.MINUTES);
            }
        }

        // The list is either empty or holds exactly two entries.
        return currentConditions;
    }


    /**
     * Gets the hourly forecast info for a specific location, latitude and longitude.
     *
     * @param latitude The latitude of the location to find.
     * @param longitude The longitude of the location to find.
     * @param altitude The altitude of the location to find.
     * @param cityName The name of the city to find.
     * @param countryName The name of the country to search for.
     * @return The forecast info of the location provided.
     */
    public final ArrayList<ForecastEntry> getHourlyForecastConditions(final double latitude, final double longitude,
                                                                      final Double altitude, final String cityName,
                                                                      final String countryName){
        // The bare location key serves three stores: the parsed list in memory, the raw XML in the
        // persistent cache, and, with a digit appended, the 24-hour history slots.
        final String memoryCacheKey = buildCacheKey(latitude, longitude, cityName, countryName);
        ArrayList<ForecastEntry> hourlyForecasts = (ArrayList<ForecastEntry>)memoryCache.get(memoryCacheKey);
        // A memory hit returns the stored list directly, with no parsing or I/O.
        if(hourlyForecasts != null){
            return hourlyForecasts;
        }
        else{
            final String key = buildCacheKey(latitude, longitude, cityName, countryName);
            // The persistent copy under the bare key is written only after a download, with a
            // 30-minute lifetime, so a hit here avoids the network once the memory entry has
            // expired.
            String forecasts = this.persistentCache.get(key);
            boolean isForecastFetched;

            // Whitespace-only content counts as absent and leads to a fresh download.
            if((forecasts != null) && !forecasts.trim().isEmpty()){
                isForecastFetched = false;
                hourlyForecasts = this.parseForecast(forecasts);
            }
            else {
                isForecastFetched = true;
                // %s prints each double in its usual string form, so 59.91 and 10.75 give
                // lat=59.91;lon=10.75 in the query.
                String finalQuery = String.format("http://api.met.no/weatherapi/locationforecastlts/1.3/?lat=%s;lon=%s",
                        latitude, longitude);
                // A null or exactly zero altitude is left out; otherwise longValue truncates it,
                // so 94.7 becomes msl=94 and -12.9 becomes msl=-12.
                if(altitude != null && altitude != 0){
                    finalQuery += ";msl=" + altitude.longValue();
                }

                this.analytics.sendActionService("YrNoForecastXmlParser", "YrNoGetWeatherData");
                // The response stream is read fully into a string before it is closed below.
                final InputStream input = this.httpClient.getHttpInputStreamResponse(finalQuery);
                forecasts = this.streamConverter.convertToString(input);
                // A null stream is not closed, and errors while closing are ignored because the
                // body has already been read into forecasts.
                if(input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                    }
                }
                String keyBeforePut = buildCacheKey(latitude, longitude,  cityName, countryName);
                // The key and the downloaded body go through these assertions before anything is
                // parsed or stored.
                Assertions.assertNotNullOrEmpty(keyBeforePut);
                Assertions.assertNotNullOrEmpty(forecasts);
                // The response is parsed before it is stored, so one that fails to parse is kept
                // in no slot and the next call downloads again.
                hourlyForecasts = this.parseForecast(forecasts);

                // Shift the older forecasts one slot back, keeping their time stamps.
                String prevForecasts = this.persistentCache.get(keyBeforePut + 2);
                // Slots are shifted from the oldest end, 2 to 3 before 1 to 2 and 0 to 1, so each
                // slot is read before it is overwritten and the previous content of slot 3 is
                // lost.
                if(prevForecasts != null) {
                    // Each moved copy gets a fresh 24-hour lifetime, but its original time stamp
                    // travels with it, since that stamp is what getCurrentWeatherCondition
                    // measures its age thresholds against.
                    this.persistentCache.put(keyBeforePut + 3, prevForecasts, 24, TimeUnit.HOURS,
                            this.persistentCache.getTimeStamp(keyBeforePut + 2));
                }
                prevForecasts = this.persistentCache.get(keyBeforePut + 1);
                if(prevForecasts != null) {
                    this.persistentCache.put(keyBeforePut + 2, prevForecasts, 24, TimeUnit.HOURS,
                            this.persistentCache.getTimeStamp(keyBeforePut + 1));
                }
                // Appending 0 yields a key distinct from the bare key written below, so slot 0 and
                // the 30-minute copy are separate entries.
                prevForecasts = this.persistentCache.get(keyBeforePut + 0);
                if(prevForecasts != null) {
                    this.persistentCache.put(keyBeforePut + 1, prevForecasts, 24, TimeUnit.HOURS,
                            this.persistentCache.getTimeStamp(keyBeforePut + 0));
                }
                // Slot 0 receives the new download without an explicit time stamp; after the next
                // download it moves to slot 1 carrying the stamp it got here.
                this.persistentCache.put(keyBeforePut + 0, forecasts, 24, TimeUnit.HOURS);

                // This bare-key copy is what the persistent branch above reads, so a further
                // download for the location happens only after both it and the memory entry have
                // expired.
                this.persistentCache.put(keyBeforePut, forecasts, 30, TimeUnit.MINUTES);
            }
            // Parsing happened above on every memory miss, whether the xml came from the network or
            // the persistent cache. A parse failure propagates before anything is put in memory.
            String keyBeforePut = buildCacheKey(latitude, longitude,  cityName, countryName);
            //If the forecasts are fetched now, cache for 30 minutes.
            //Otherwise cache for 10 minutes.
            this.memoryCache.put(keyBeforePut, hourlyForecasts,
                    isForecastFetched ? 30 : 10, TimeUnit.MINUTES);
        }
        // Returns either the list read from memory or the one just parsed and put into memory.
        return hourlyForecasts;
    }

    /**
     * Mutable record of one time element, filled field by field by parseProduct and read by the
     * selection methods; fields whose tag was absent keep Java defaults, so primitives read 0 or
     * false and references read null.
     */
    public static final class ForecastEntry{
        /**
         * Parsed from the from attribute; findCurrentEntryIndex and the daily temperature filters
         * compare only this field.
         */
        public CalendarDate fromTime;
        /**
         * Parsed from the to attribute with the same converter as fromTime.
         */
        public CalendarDate toTime;
        /**
         * True when the last flag-setting tag inside location was not symbol; entries with it
         * false are passed over by the current-entry search and the daily minimum and maximum.
         */
        public boolean hasValues;

        /**
         * Null when deg is missing or blank; windDirectionName is the name attribute as given.
         */
        public Double windDirectionDeg;
        public String windDirectionName;
        /**
         * Stays 0.0 when no windSpeed tag was present.
         */
        public double windSpeed;

        /**
         * False for any unit other than celsius, and also when the entry had no temperature tag.
         */
        public boolean isCelsius;
        /**
         * Stored in the unit named by the tag; stays 0.0 without a temperature tag, yet such an
         * entry still enters the daily minimum and maximum if another tag set hasValues.
         */
        public double temperature;

        /**
         * Null when the value attribute is missing or blank.
         */
        public Double dewpointTemperature;
        public Double fog;
        public Double cloudiness;
        /**
         * The raw number as given, before one hundred is subtracted for the condition lookup.
         */
        public int symbolNumber;
        /**
         * Localized text; empty for an unmapped number and null when no symbol tag was present.
         */
        public String conditionText;
        /**
         * NoData for an unmapped number and null when no symbol tag was present.
         */
        public WeatherCondition condition;
        /**
         * Null when value is missing or blank; pressureUnit is the unit attribute as given.
         */
        public Double pressure;
        public String pressureUnit;
        /**
         * Primitive, so an absent humidity tag reads as 0.0 rather than null.
         */
        public double humidity;
        public String humidityUnit;
        /**
         * Primitive like humidity; precipitationUnit is the unit attribute as given.
         */
        public double precipitation;
        public String precipitationUnit;
    }
}
