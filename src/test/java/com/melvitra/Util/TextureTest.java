/*
 * Checks that loading a PNG into a texture keeps a partly transparent pixel's RGBA at the same x
 * and y.
 */
package com.melvitra.Util;

import static org.junit.Assert.assertArrayEquals;

import com.melvitra.presenter.Presenter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class TextureTest {
    @Test
    public void pixelColorGivesThatPixelsRGBA() throws Exception {
        Presenter.start();
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        // Only (2, 1) is set, in the ARGB layout: alpha 0x80, then red, green and blue, the order
        // the assertion expects back.
        image.setRGB(2, 1, 0x80102030);
        final File f = Presenter.file("pixel.png");
        ImageIO.write(image, "png", f);
        final Color[] color = new Color[1];
        // The load needs the GL context, so it runs on the render thread; the one-slot array
        // carries the Color out of the Runnable.
        Presenter.onRenderThread(new Runnable() {
            public void run() {
                Texture texture = TextureLoader.loadTexture(f.getPath());
                color[0] = texture.getPixelColor(2, 1);
                texture.release();
            }
        });
        assertArrayEquals(new byte[] {0x10, 0x20, 0x30, (byte) 0x80},
                new byte[] {color[0].getRed(), color[0].getGreen(), color[0].getBlue(), color[0].getAlpha()});
    }
}
