/*
 * Each atmosphere kind carries its image file name, extension included unlike ScaleImage values,
 * and toImageName returns that name unchanged.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

/**
 * Atmosphere conditions drawn with the translate animation; the image name includes ".png".
 */
public enum AtmosphereType {
    MIST("mist.png"),
    SMOKE("smoke.png"),
    HAZE("haze.png"),
    SAND_DUST_SWIRL("sand_dust_swirl.png");

    private final String imageName;

    AtmosphereType(final String imageName) {
        this.imageName = imageName;
    }

    public String toImageName() {
        return this.imageName;
    }
}
