/*
 * holds an OpenGL 2D texture id with its size and a copy of its pixel bytes, so it can be bound
 * for drawing, deleted, and read per pixel on the CPU.
 */
package com.melvitra.Util;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;

public class Texture {
    private final int textureID;
    private final int width;
    private final int height;
    private final ByteBuffer buffer;

    public Texture(int textureID, int width, int height, ByteBuffer buffer) {
        this.textureID = textureID;
        this.width = width;
        this.height = height;
        this.buffer = buffer;
    }

    public void bind() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
    }

    public void release() {
        GL11.glDeleteTextures(textureID);
    }

    public int getTextureID() {
        return textureID;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    // reads the 4 bytes of the pixel at (x, y), row-major
    public Color getPixelColor(int x, int y) {
        byte[] bytes = new byte[4];

        // four bytes per pixel, e.g. (2, 1) in a 10-wide texture starts at 4 * (2 + 10) = 48
        int offset = 4 * (x + width * y);

        for (int i = 0; i < 4; i++) {
            // absolute get leaves the buffer's position unchanged, so repeated reads don't shift
            // each other
            bytes[i] = buffer.get(offset++);
        }

        return new Color(bytes[0], bytes[1], bytes[2], bytes[3]);
    }
}
