/*
 * Plays media through a vlcj direct player that decodes each frame into an int buffer of
 * width×height pixels. Each displayed frame queues a job that swaps the OpenGL texture for one
 * built from that buffer, and render draws whichever texture is current as a quad. stop and
 * destroy halt playback, and stop also queues a reset to a 1×1 blank texture.
 */
package com.melvitra.presenter;

import com.melvitra.Util.Texture;
import com.melvitra.Util.TextureLoader;

import org.lwjgl.opengl.GL11;

import uk.co.caprica.vlcj.component.DirectMediaPlayerComponent;
import uk.co.caprica.vlcj.player.direct.BufferFormat;
import uk.co.caprica.vlcj.player.direct.BufferFormatCallback;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;
import uk.co.caprica.vlcj.player.direct.RenderCallback;
import uk.co.caprica.vlcj.player.direct.RenderCallbackAdapter;
import uk.co.caprica.vlcj.player.direct.format.RV32BufferFormat;

/**
 * A media texture.
 */
public class MediaTexture {
	public final int width;
	public final int height;
	private final DirectMediaPlayerComponent mediaPlayerComponent;
	private Texture texture;

	/**
	 * Starts with a 1×1 texture so render can bind something before the first frame arrives.
	 */
	MediaTexture(final int imageWidth, final int imageHeight) {
		this.width = imageWidth;
		this.height = imageHeight;
		texture = TextureLoader.loadTextureRGB(new int[1], 1, 1); // an empty texture
		BufferFormatCallback bufferFormatCallback = new BufferFormatCallback() {
			@Override
			public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
				// Ignores the source size and requests the fixed width×height in RV32, one 32-bit
				// int per pixel, matching the buffer the render callback allocates.
				return new RV32BufferFormat(width, height);
			}
		};
		mediaPlayerComponent = new DirectMediaPlayerComponent(bufferFormatCallback) {
			protected RenderCallback onGetRenderCallback() {
				return new FrameRenderCallbackAdapter();
			}
		};
	}

	private class FrameRenderCallbackAdapter extends RenderCallbackAdapter {
		private FrameRenderCallbackAdapter() {
			// One int per pixel, so 1600×1200 gives a buffer of 1,920,000 ints.
			super(new int[width * height]);
		}

		@Override
		protected void onDisplay(DirectMediaPlayer mediaPlayer, int[] rgbBuffer) {
			// replace the texture with the new frame on the render thread
			Window3D.queue(new Runnable() {
				@Override
				public void run() {
					// Releasing the previous texture first means each frame swap replaces the
					// texture rather than adding another.
					texture.release();
					texture = TextureLoader.loadTextureRGB(rgbBuffer, width, height);
				}
			});
		}
	}

	/**
	 * Render the texture as a quad at (x, y) with the given size.
	 */
	public void render(int x, int y, int width, int height) {
		// The parameters shadow the width and height fields, so the quad takes the passed size and
		// the frame is stretched to fit it.
		texture.bind();
		GL11.glBegin(GL11.GL_QUADS);

		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(x, y);

		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2f(x + width, y);

		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2f(x + width, y + height);

		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2f(x, y + height);
		GL11.glEnd();
	}

	public void play(String mrl) {
		mediaPlayerComponent.getMediaPlayer().stop();
		// On Windows, forward slashes become backslashes, so "videos/a.mp4" is passed as
		// "videos\a.mp4".
		mediaPlayerComponent.getMediaPlayer().playMedia(
				System.getProperty("os.name").toUpperCase().contains("WIN") ? mrl.replace('/', '\\') : mrl);
	}

	public DirectMediaPlayer getPlayer() {
		return mediaPlayerComponent.getMediaPlayer();
	}

	public void destroy() {
		mediaPlayerComponent.getMediaPlayer().pause();
		texture.release();
	}

	public void stop() {
		getPlayer().stop();
		Window3D.queue(new Runnable() {
			public void run() {
				// Queued like the frame swaps, so the texture is replaced on the same thread that
				// handles them.
				texture = TextureLoader.loadTextureRGB(new int[1], 1, 1);
			}
		});
	}
}
