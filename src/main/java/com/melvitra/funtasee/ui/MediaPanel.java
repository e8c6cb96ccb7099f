/*
 * Shows video from a vlcj direct media player inside a Swing panel. The player renders RV32 frames
 * of the panel's construction size straight into the int array behind a BufferedImage. Each
 * finished frame triggers a repaint, and paintComponent scales that image to whatever size the
 * panel has now. getPlayer exposes the player so callers can pause, stop or query it, and play
 * swaps in new media.
 */
package com.melvitra.funtasee.ui;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.JPanel;

import uk.co.caprica.vlcj.component.DirectMediaPlayerComponent;
import uk.co.caprica.vlcj.player.direct.BufferFormat;
import uk.co.caprica.vlcj.player.direct.BufferFormatCallback;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;
import uk.co.caprica.vlcj.player.direct.RenderCallback;
import uk.co.caprica.vlcj.player.direct.RenderCallbackAdapter;
import uk.co.caprica.vlcj.player.direct.format.RV32BufferFormat;

/**
 * A panel that plays a video or sound file and paints its frames.
 */
public class MediaPanel extends JPanel {
	private final BufferedImage image;
	private final DirectMediaPlayerComponent mediaPlayerComponent;

	public MediaPanel(final int width, final int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		BufferFormatCallback bufferFormatCallback = new BufferFormatCallback() {
			@Override
			public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
				// The source size is ignored, so frames always match the image: a 1920x1080 video
				// in a 150x150 panel arrives as 150x150 frames.
				return new RV32BufferFormat(width, height);
			}
		};
		mediaPlayerComponent = new DirectMediaPlayerComponent(bufferFormatCallback) {
			protected RenderCallback onGetRenderCallback() {
				// The adapter gets the image's own backing array, so the player's pixels land in
				// the image without a separate copy step. TYPE_INT_RGB ignores the top byte of
				// each int.
				return new RenderCallbackAdapter(((DataBufferInt) image.getRaster().getDataBuffer()).getData()) {
					@Override
					protected void onDisplay(DirectMediaPlayer mediaPlayer, int[] rgbBuffer) {
						repaint();
					}
				};
			}
		};
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Drawing to getWidth() x getHeight() stretches the fixed-size frame when the panel is
		// resized.
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}

	public void play(String mrl) {
		getPlayer().stop();
		getPlayer().playMedia(mrl);
	}

	public DirectMediaPlayer getPlayer() {
		return mediaPlayerComponent.getMediaPlayer();
	}
}
