/*
 * Holds the four RGBA bytes of one pixel, fixed when it is made and read back with one getter per
 * channel.
 */
package com.melvitra.Util;

/** The RGBA bytes of one pixel. */
public class Color {
    /**
     * Java bytes are signed, so a channel above 127 reads back negative; an alpha of 0x80 comes
     * back as -128.
     */
    private final byte r;
    private final byte g;
    private final byte b;
    private final byte a;

    public Color(byte r, byte g, byte b, byte a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public byte getRed() {
        return r;
    }

    public byte getGreen() {
        return g;
    }

    public byte getBlue() {
        return b;
    }

    public byte getAlpha() {
        return a;
    }
}
