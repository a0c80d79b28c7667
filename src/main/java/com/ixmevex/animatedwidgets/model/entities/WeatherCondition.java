/*
 * Pairs each weather condition with an integer code. toString and toWeatherConditions form the
 * round trip used wherever a condition is written as text. An unknown code degrades to NoData
 * instead of failing.
 */
package com.ixmevex.animatedwidgets.model.entities;

/**
 * The weather condition codes: the OpenWeatherMap condition ids, the night variants of the clear
 * and cloudy conditions (day code + 1000) and NoData (0).
 */
public enum WeatherCondition {
   /**
    * The fallback of toWeatherConditions, so it must keep a code that no other constant uses.
    */
   NoData(0),

   ThunderstormWithLightRain(200),
   ThunderstormWithRain(201),
   ThunderstormWithHeavyRain(202),
   LightThunderstorm(210),
   Thunderstorm(211),
   HeavyThunderstorm(212),
   RaggedThunderstorm(221),
   ThunderstormWithLightDrizzle(230),
   ThunderstormWithDrizzle(231),
   ThunderstormWithHeavyDrizzle(232),

   LightIntensityDrizzle(300),
   Drizzle(301),
   HeavyIntensityDrizzle(302),
   LightIntensityDrizzleRain(310),
   DrizzleRain(311),
   HeavyIntensityDrizzleRain(312),
   ShowerRainAndDrizzle(313),
   HeavyShowerRainAndDrizzle(314),
   ShowerDrizzle(321),

   LightRain(500),
   ModerateRain(501),
   HeavyIntensityRain(502),
   VeryHeavyRain(503),
   ExtremeRain(504),
   FreezingRain(511),
   LightIntensityShowerRain(520),
   ShowerRain(521),
   HeavyIntensityShowerRain(522),
   RaggedShowerRain(531),

   LightSnow(600),
   Snow(601),
   HeavySnow(602),
   Sleet(611),
   ShowerSleet(612),
   LightRainAndSnow(615),
   RainAndSnow(616),
   LightShowerSnow(620),
   ShowerSnow(621),
   HeavyShowerSnow(622),

   Mist(701),
   Smoke(711),
   Haze(721),
   SandDustWhirls(731),
   Fog(741),
   Sand(751),
   Dust(761),
   VolcanicAsh(762),
   Squalls(771),
   TornadoAtmosphere(781),

   SkyIsClearDay(800),
   FewCloudsDay(801),
   ScatteredCloudsDay(802),
   BrokenCloudsDay(803),
   OvercastCloudsDay(804),
   /**
    * These night codes lie above 962, the highest day-only code, so they never collide with the
    * 900s groups below.
    */
   SkyIsClearNight(1800),
   FewCloudsNight(1801),
   ScatteredCloudsNight(1802),
   BrokenCloudsNight(1803),
   OvercastCloudsNight(1804),

   Tornado(900),
   TropicalStorm(901),
   Hurricane(902),
   Cold(903),
   Hot(904),
   Windy(905),
   Hail(906),

   Setting(950),
   Calm(951),
   LightBreeze(952),
   GentleBreeze(953),
   ModerateBreeze(954),
   FreshBreeze(955),
   StrongBreeze(956),
   HighWindNearGale(957),
   Gale(958),
   SevereGale(959),
   Storm(960),
   ViolentStorm(961),
   HurricaneAdditional(962);

   /**
    * Codes are unique, which the first-match search in toWeatherConditions relies on.
    */
   private int value;

   WeatherCondition(int value) {
      this.value = value;
   }

   /**
    * Inverse of toString. A code that names no condition (a missing cache key reads as 0) gives
    * NoData.
    */
   public static WeatherCondition toWeatherConditions(int value) {
      // A linear scan over all constants: 1801 returns FewCloudsNight, while 999 matches none and
      // ends at NoData.
      for (WeatherCondition weatherCondition : WeatherCondition.values()) {
         if (weatherCondition.value == value) {
            return weatherCondition;
         }
      }
      return NoData;
   }

   /**
    * Prints the numeric code rather than the name, so the JSON caches store a code that
    * toWeatherConditions reads back.
    */
   @Override
   public final String toString() {
      // name() still returns the constant's name, so code that needs the name rather than the code
      // must call it explicitly; string concatenation of a constant yields digits.
      return Integer.toString(this.value);
   }
}
