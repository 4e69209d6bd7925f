// Stand-in for the Paper server API: an RGB colour.
package org.bukkit;

public final class Color {

    /**
     * Only WHITE and BLACK are defined here. Bukkit's Color also has other named constants such as
     * RED and BLUE.
     */
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color BLACK = fromRGB(0x000000);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        check(red, "red");
        check(green, "green");
        check(blue, "blue");
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    private static void check(int value, String what) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException(what + " must be 0..255: " + value);
        }
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("RGB value has more than 24 bits: " + Integer.toHexString(rgb));
        }
        return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int asRGB() {
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB();
    }

    @Override
    public String toString() {
        return "Color[#" + String.format("%06X", asRGB()) + "]";
    }
}
