package com.melvitra.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class TextureLoader {
    /** Loads an image file (png, jpg, bmp, gif) into a texture; needs the GL context. */
    public static Texture loadTexture(String path) {
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            throw new RuntimeException("failed to load texture " + path, e);
        }
        int width = image.getWidth(), height = image.getHeight();
        // getRGB gives 0xAARRGGBB ints row by row from the top, so the file's own alpha is kept
        // (or'ed with 0).
        return loadTexture(image.getRGB(0, 0, width, height, null, 0, width), width, height, 0);
    }

    /** A texture from one RV32 frame, each pixel 0x00RRGGBB; drawn opaque. */
    public static Texture loadTextureRGB(int[] pixels, int width, int height) {
        // Or'ing 0xFF000000 sets every pixel's alpha to 255, since the RV32 top byte is 0.
        return loadTexture(pixels, width, height, 0xFF000000);
    }

    // pixels are 0xAARRGGBB, row by row from the top, alpha is or'ed into each
    private static Texture loadTexture(int[] pixels, int width, int height, int alpha) {
        ByteBuffer buffer = BufferUtils.createByteBuffer(4 * width * height);
        for (int i = 0; i < width * height; i++) {
            int pixel = pixels[i] | alpha;
            // Writes R, G, B, A to match GL_RGBA with GL_UNSIGNED_BYTE; e.g. 0xFF112233 becomes 11
            // 22 33 FF.
            buffer.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >> 24));
        }
        // Sets the limit to the bytes written and the position to 0, so GL reads from the start.
        buffer.flip();

        // The new texture is left bound on return.
        int textureID = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
        // The default min filter uses mipmaps, which this texture lacks; without GL_LINEAR it
        // would not sample.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
        return new Texture(textureID, width, height, buffer);
    }
}
