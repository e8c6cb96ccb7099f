/*
 * Checks the media preview accessory of a FileChooser. The dialog is shown on its own thread so
 * the test thread stays free while it is open. The test finds the MediaPanel once the dialog
 * shows, selects files on the Swing thread, and paints the panel into an off-screen image to see
 * its centre. A selected video must show blue, a later picture must leave it showing, and
 * cancelling must stop playback and record no file.
 */
package com.melvitra.funtasee.ui;

import static com.melvitra.presenter.Presenter.*;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class FileChooserTest {
	@Test
	public void mediaPreviewPlaysTheSelectedVideoUntilTheDialogCloses() throws Exception {
		final File video = video();
		final File picture = image("preview/picture.png", RED, RED);
		final FileChooser fc = new FileChooser(FileChooser.DialogType.preview_media).setCurrentDirectory(picture.getParentFile());
		new Thread() {
			public void run() {
				fc.showDialog(FileChooser.Type.open);
			}
		}.start();
		dialog(MediaPanel.class);
		final MediaPanel preview = (MediaPanel) fc.chooser.getAccessory();
		// Painting into a 150x150 image and sampling (75, 75) reads the centre of the panel's
		// scaled frame.
		final BufferedImage shown = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		Condition showsVideo = new Condition() {
			public boolean holds() throws Exception {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						// paint runs through invokeAndWait, keeping Swing painting on the event
						// thread.
						preview.paint(shown.getGraphics());
					}
				});
				return near(shown.getRGB(75, 75), BLUE);
			}
		};

		select(fc, video);
		waitFor("the preview does not show the video", showsVideo);
		select(fc, picture);
		// Gives the picture selection time to change the preview before the check that it still
		// shows the video.
		Thread.sleep(500);
		waitFor("the picture changed the preview", showsVideo);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				fc.chooser.cancelSelection();
			}
		});
		waitFor("closing the dialog did not stop the video", new Condition() {
			public boolean holds() {
				return !preview.getPlayer().isPlaying();
			}
		});
		assertNull("a cancelled dialog has no file", fc.getLastSelectedFile());
	}

	private static void select(final FileChooser fc, final File f) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				fc.chooser.setSelectedFile(f);
			}
		});
	}
}
