/*
 * Supplies today's sunrise and sunset for a location as a TimeRange read from the met.no sunrise
 * XML service. getTodaySunInfo checks two caches under one key: a time-based cache holding the
 * parsed range, then a shared-preferences cache holding the raw XML until the end of the day. Only
 * when both miss is the XML downloaded for today's date. In either case parseSunInfoXml and
 * readSunInfo turn the XML into a range, which is stored in the time-based cache for up to three
 * hours, never past the end of the day.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.util.Xml;

import com.ixmevex.animatedwidgets.model.errors.ModelException;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.XmlParserBase;
import com.ixmevex.animatedwidgets.util.analytics.AppTracker;
import com.ixmevex.animatedwidgets.util.cache.Cache;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.io.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SunInfoRepository extends XmlParserBase {

    /**
     * Holds parsed ranges under the sun-info keys; getTodaySunInfo casts whatever it reads there
     * back to TimeRange.
     */
    private final Cache<Object> timeBasedCache;
    private final SharedPreferencesCache sharedPreferencesCache;
    private final AppTracker appTracker;
    private final InputStreamConverter inputStreamConverter;
    private HttpHelper httpClient;
    private DateTimeHelper dateUtils;


    public SunInfoRepository(HttpHelper httpClient,
                             DateTimeHelper dateUtils,
                             SharedPreferencesCache sharedPreferencesCache,
                             Cache<Object> timeBasedCache,
                             InputStreamConverter inputStreamConverter,
                             AppTracker appTracker) {
        Validation.validateNotNull(httpClient);
        Validation.validateNotNull(dateUtils);
        Validation.validateNotNull(sharedPreferencesCache);
        Validation.validateNotNull(timeBasedCache);
        Validation.validateNotNull(appTracker);
        Validation.validateNotNull(inputStreamConverter);
        this.httpClient = httpClient;
        this.dateUtils = dateUtils;
        this.sharedPreferencesCache = sharedPreferencesCache;
        this.timeBasedCache = timeBasedCache;
        this.appTracker = appTracker;
        this.inputStreamConverter = inputStreamConverter;
    }


    /**
     * Turns XML and I/O errors, and ParseException from date conversion, into ModelException, so
     * bad markup and bad dates reach the caller like the not-found cases thrown inside
     * readSunInfo.
     */
    private TimeRange parseSunInfoXml(String xmlResult) {
        try {
            StringReader reader = new StringReader(xmlResult);

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(reader);
            // nextTag moves the parser to the root start tag, which readSunInfo then requires to
            // be astrodata.
            parser.nextTag();

            return readSunInfo(parser);
        } catch (XmlPullParserException | IOException e) {
            throw new ModelException("The xml response is invalid.", e);
        } catch (ParseException e) {
            throw new ModelException("The date format is invalid.", e);
        }

    }

    /**
     * Walks from astrodata to time, location and then sun, skipping other elements with the
     * inherited skip; only the first time element and the first location inside it are searched,
     * because not finding sun within them throws rather than going on to a sibling.
     */
    private TimeRange readSunInfo(XmlPullParser parser) throws IOException, XmlPullParserException, ParseException {

        parser.require(XmlPullParser.START_TAG, null, "astrodata");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if (parser.getName().equals("time")) {
                parser.require(XmlPullParser.START_TAG, null, "time");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;
                    if (parser.getName().equals("location")) {
                        parser.require(XmlPullParser.START_TAG, null, "location");
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG)
                                continue;
                            if (parser.getName().equals("sun")) {
                                parser.require(XmlPullParser.START_TAG, null, "sun");
                                String rise = parser.getAttributeValue(null, "rise");
                                String set = parser.getAttributeValue(null, "set");
                                TimeRange sun = new TimeRange();
                                // When either attribute is missing, today at 08:00 to 20:00 is
                                // used instead of failing; otherwise both strings go through
                                // dateUtils, whose ParseException becomes a ModelException in
                                // parseSunInfoXml.
                                if (rise == null || set == null) {
                                    CalendarDate now = CalendarDate.now();
                                    sun.start = CalendarDate.of(now.getYear(), now.getMonth(), now.getDayOfMonth(), 8, 0, 0).toAndroidTime();
                                    sun.end = CalendarDate.of(now.getYear(), now.getMonth(), now.getDayOfMonth(), 20, 0, 0).toAndroidTime();
                                } else {
                                    sun.start = dateUtils.convertToTimeIso8601(rise);
                                    sun.end = dateUtils.convertToTimeIso8601(set);
                                }
                                // Moves the parser past the sun start tag before returning; the
                                // rest of the document is not read.
                                parser.nextTag();
                                return sun;

                            } else {
                                skip(parser);
                            }
                        }

                        throw new ModelException("Could not find the sunrise sunset data.");


                    } else {
                        skip(parser);
                    }
                }
                throw new ModelException("Could not find the sunrise sunset data.");

            } else {
                skip(parser);
            }
        }
        throw new ModelException("Could not find the sunrise sunset data.");
    }


    /**
     * Both caches use the string from buildCacheKey, and each call below builds that same string
     * from the same arguments, so a hit in either cache skips the download.
     */
    public final TimeRange getTodaySunInfo(double latitude, double longitude, String title, String country) {
        String cacheKey = buildCacheKey(latitude, longitude, title, country);
        TimeRange todaySunInfo = (TimeRange) this.timeBasedCache.get(cacheKey);
        if (todaySunInfo == null) {
            String cacheKeyXml = buildCacheKey(latitude, longitude, title, country);
            String xmlResultFromCache = this.sharedPreferencesCache.get(cacheKeyXml);
            String xmlResult;
            // A blank cached string counts as a miss, so a stored empty response leads to a new
            // download.
            if (xmlResultFromCache == null || xmlResultFromCache.trim().isEmpty()) {
                String url;
                CalendarDate now = CalendarDate.now();
                String date = dateUtils.convertToYmd(now);
                // The request names only today's date and the coordinates; title and country
                // affect just the cache key.
                url = String.format("http://api.met.no/weatherapi/sunrise/1.1/?lat=%s;lon=%s;date=%s", latitude, longitude, date);
                appTracker.sendActionService("YrNoSunRiseXmlParser", "YrNoGetSunInfo");
                InputStream inputStream = httpClient.getHttpInputStreamResponse(url);
                xmlResult = inputStreamConverter.convertToString(inputStream);
                // The stream is closed only after conversion, and an IOException while closing is
                // ignored, leaving xmlResult as already read.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }

                String cacheKeyXml2 = buildCacheKey(latitude, longitude, title, country);
                CalendarDate now2 = CalendarDate.now();
                CalendarDate endOfCurrentDay = now2.endOfDay();
                // The XML is parsed before it is stored, so a response that fails to parse is not
                // kept and the next call downloads again.
                todaySunInfo = parseSunInfoXml(xmlResult);
                // The raw XML is stored with the end of the current day as its expiry.
                this.sharedPreferencesCache.put(cacheKeyXml2, xmlResult, endOfCurrentDay);
            } else {
                xmlResult = xmlResultFromCache;
                todaySunInfo = parseSunInfoXml(xmlResult);
            }

            String key = buildCacheKey(latitude, longitude, title, country);
            CalendarDate now3 = CalendarDate.now();
            // Expiry is three hours ahead if that is still today, else the end of today; at 10:00
            // it is 13:00, while at 22:30 the three-hour point falls tomorrow, so the end of today
            // is used.
            CalendarDate threeHoursFromNow = now3.plusSeconds((int) (TimeUnit.HOURS.toSeconds(3)));
            CalendarDate expirationDate = threeHoursFromNow.isToday() ? threeHoursFromNow : now3.endOfDay();
            this.timeBasedCache.put(key, todaySunInfo, expirationDate);
        }
        return todaySunInfo;
    }


    /**
     * Keys on the title plus the country when both are non-blank, on the title alone without a
     * country, and on the coordinates only when the title is null or blank; title Oslo with
     * country NO gives Oslo_NO_YrNoSunRiseSuffix, and no title with 59.9 and 10.7 gives
     * 59.9_10.7_YrNoSunRiseSuffix. Places with the same title and country share one key whatever
     * their coordinates.
     */
    private static String buildCacheKey(double latitude, double longitude, String title, String country) {
        String keyPrefix;

        if (title != null && title.trim().length() > 0) {
            keyPrefix = title;

            if (country != null && country.trim().length() > 0) {
                keyPrefix += "_" + country;
            }

        } else {
            keyPrefix = String.valueOf(latitude) + "_" + String.valueOf(longitude);
        }
        final String SUFFIX = "_YrNoSunRiseSuffix";

        return keyPrefix + SUFFIX;
    }

}
