package com.melvitra.presenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.lwjgl.opengl.GL11;

/**
 * A sequence of PNG images that act as a movie.
 */
public class PlaybackComponent {
	private final File f;
	/** fps is the animation's frames per second, frames is the number of frames */
	private int fps, frames;
	private float progress = 0;

	/** Initializes the PlaybackComponent at the location defined by loc. */
	public PlaybackComponent(String loc) throws IOException {
		f = new File(loc);
		// The file holds key=value lines; fps and frames are read and other keys are reported. A
		// line with no '=' makes substring throw.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				switch (line.substring(0, line.indexOf('='))) {
					case "fps":
						fps = Integer.parseInt(line.substring(line.indexOf('=') + 1));
						break;
					case "frames":
						frames = Integer.parseInt(line.substring(line.indexOf('=') + 1));
						break;
					default:
						System.err.println("unknown field: " + line.substring(0, line.indexOf('=')));
				}
			}
		}
	}

	/** Renders the image at progress to (x, y) with (w, h) size. */
	public void render(int x, int y, int w, int h, float elapsed) {
		// Frames are 1.png to <frames>.png beside the prefs file. Timed mode counts progress in
		// seconds; e.g. fps 25 at 0.5 s gives frame (int) (12.5 + 1) = 13, capped at frames.
		if (fps > 0) ResourceManager.getTexture(f.getParent() + '/' + Math.min((int) ((progress += elapsed / 1000F) * fps + 1), frames) +
				".png").bind();
		else ResourceManager.getTexture(f.getParent() + '/' + (int) (progress + 1) + ".png").bind();
		GL11.glBegin(GL11.GL_QUADS);

		GL11.glTexCoord2f(0, 0);
		GL11.glVertex2f(x, y);

		GL11.glTexCoord2f(1, 0);
		GL11.glVertex2f(x + w, y);

		GL11.glTexCoord2f(1, 1);
		GL11.glVertex2f(x + w, y + h);

		GL11.glTexCoord2f(0, 1);
		GL11.glVertex2f(x, y + h);
		GL11.glEnd();
	}

	/** Moves the animation back one frame. */
	public void moveBackward() {
		// Stepping applies only to untimed playback and never goes below the first frame.
		if (fps == 0) progress = Math.max(progress - 1, 0);
	}

	/** Moves the animation forward one frame. */
	public void moveForward() {
		// Capped so the last file shown is <frames>.png.
		if (fps == 0) progress = Math.min(progress + 1, frames - 1);
	}
}
