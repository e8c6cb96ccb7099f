/*
 * Runs the started program through its Monitor Manager window and checks the output window's
 * pixels. The tests cover numbered buttons built from the folders that start() writes, adding,
 * placing and deleting textures, media controls, numbered-folder playback, and moving the output
 * to a screen. Every test but the first begins with newScene, so its textures and media go into a
 * fresh current scene. assertShows polls until the colour appears, so checks wait for the render
 * thread instead of sampling one frame.
 */
package com.melvitra.presenter;

import static com.melvitra.presenter.Presenter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.GL11;

import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

public class PresenterBaseTest {
	@BeforeClass
	public static void startProgram() throws Exception {
		start();
	}

	@Test
	public void startUnpacksNativesAndMakesTheNumberedButtons() throws Exception {
		// The native libraries are expected to be unpacked under the system temp directory.
		assertTrue(new File(System.getProperty("java.io.tmpdir"), "presenter_natives/liblwjgl.so").isFile());
		assertTrue(monitorManager().isShowing());
		assertTrue(output().isShowing());
		for (String n : new String[] {"1", "2", "3"})
			assertNotNull("button " + n, find(monitorManager(), JButton.class, n));
		// start() writes only folders 1 and 2 and the file 3.avi, so no button 4 is expected.
		assertNull(find(monitorManager(), JButton.class, "4"));
	}

	@Test
	public void texturesAreAddedPlacedAndRemoved() throws Exception {
		newScene("textures");
		// The text file comes first; the later count of exactly one texture shows that a non-image
		// adds nothing.
		choose("Add Texture", write("notes.txt", "not an image"));
		choose("Add Texture", image("textures.png", RED, RED));
		assertEquals(1, PresenterBase.model_textures.size());
		assertShows(0.5f, 0.5f, RED);
		// (0.02, 0.98) is near the bottom left, showing that a new texture fills the whole output.
		assertShows(0.02f, 0.98f, RED);

		// center x 0.25, center y 0.75 from the bottom, size 0.5 x 0.5: the top left quarter
		final JList<?> textures = find(monitorManager(), JList.class, PresenterBase.model_textures);
		select(textures, 0);
		click(textures, 2);
		final JOptionPane properties = dialog(JOptionPane.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				String[] values = {"0.25", "0.75", "0.5", "0.5"};
				// Row i of the message panel is read as a label with its text field at index 1.
				// Setting the value to OK_OPTION closes the pane as pressing OK would.
				for (int i = 0; i < 4; i++)
					((JTextField) ((Container) ((Container) properties.getMessage()).getComponent(i)).getComponent(1)).setText(values[i]);
				properties.setValue(JOptionPane.OK_OPTION);
			}
		});
		assertShows(0.25f, 0.25f, RED);
		assertShows(0.75f, 0.75f, BLACK);
		// The stored rectangle is measured from the top left. The centre y of 0.75 from the bottom
		// is 0.25 from the top, and 0.25 minus half of 0.5 gives 0. Likewise x is 0.25 - 0.25 = 0.
		assertEquals(new Rectangle2D.Float(0, 0, 0.5f, 0.5f), Scene.cur_getTextureRect(0));

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Delete is sent as a typed VK_DELETE character, as a keyboard sends it.
				textures.dispatchEvent(new KeyEvent(textures, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE));
			}
		});
		assertEquals(0, PresenterBase.model_textures.size());
		assertShows(0.25f, 0.25f, BLACK);
	}

	@Test
	public void mediaPlaysPausesAndStops() throws Exception {
		newScene("media");
		choose("Add Media", video());
		assertEquals(video().getAbsolutePath(), PresenterBase.model_medias.get(0));
		assertShows(0.5f, 0.5f, BLUE);
		// (0.98, 0.02) is the top right corner, so the video fills the output.
		assertShows(0.98f, 0.02f, BLUE);

		// Selecting the media row gives Pause and Stop an item to act on.
		select(find(monitorManager(), JList.class, PresenterBase.model_medias), 0);
		final DirectMediaPlayer player = Scene.cur_getMedia(0);
		press("Pause");
		waitFor("pause did not pause", new Condition() {
			public boolean holds() {
				return !player.isPlaying();
			}
		});
		// A second Pause is expected to resume, so the button toggles.
		press("Pause");
		waitFor("pause again did not play", new Condition() {
			public boolean holds() {
				return player.isPlaying();
			}
		});
		press("Stop");
		assertShows(0.5f, 0.5f, BLACK);
		assertFalse(player.isPlaying());
	}

	@Test
	public void numberedButtonsPlayFoldersAndAddVideos() throws Exception {
		newScene("numbers");
		press("1");
		assertShows(0.5f, 0.5f, RED);
		assertShows(0.5f, 0.5f, GREEN);
		assertShows(0.5f, 0.5f, BLUE);
		Thread.sleep(1000);
		// Folder 1 plays three frames at fps=2. A second after blue first shows, it is still blue,
		// so playback holds the last frame instead of looping.
		assertTrue("the last frame is held", near(pixel(0.5f, 0.5f), BLUE));
		final int[] textures = new int[2];
		// Both GL reads need the context. The check compares the bound texture with the one
		// ResourceManager holds for 1/3.png.
		onRenderThread(new Runnable() {
			public void run() {
				textures[0] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
				textures[1] = ResourceManager.getTexture(new File("1/3.png")).getTextureID();
			}
		});
		assertEquals("the frame is drawn from the loaded texture", textures[1], textures[0]);

		press("2");
		assertShows(0.5f, 0.5f, RED);
		Thread.sleep(600);
		// Folder 2 has fps=0, so after 600 ms the first frame is still shown until > steps.
		assertTrue("fps=0 waits for a step", near(pixel(0.5f, 0.5f), RED));
		press(">");
		assertShows(0.5f, 0.5f, GREEN);
		// From green, two steps are expected to end on blue, the third and last frame, since <
		// then lands on green. So stepping past the end stays there.
		press(">");
		press(">");
		assertShows(0.5f, 0.5f, BLUE);
		press("<");
		assertShows(0.5f, 0.5f, GREEN);

		press("Stop");
		assertShows(0.5f, 0.5f, BLACK);
		// Button 3 comes from the video 3.avi, so it adds that file as media instead of playing
		// frames.
		press("3");
		assertShows(0.5f, 0.5f, BLUE);
		assertEquals(new File("3.avi").getAbsolutePath(), PresenterBase.model_medias.get(0));
	}

	@Test
	public void moveTakesTheLastScreensNumberAndCoversThatScreen() throws Exception {
		newScene("move");
		Scene.cur_addTexture(image("move.png", RED, RED));
		final JTextField screen = find(monitorManager(), JTextField.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Typing "x7" into the screen field is expected to leave the last screen's index.
				// With a single screen, that is "0".
				for (char c : "x7".toCharArray())
					screen.dispatchEvent(new KeyEvent(screen, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
		flush();
		int last = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length - 1;
		assertEquals(Integer.toString(last), screen.getText());

		press("Move");
		// Waits until the output's bounds equal the first screen device's bounds.
		waitFor("the output did not cover the screen", new Condition() {
			public boolean holds() {
				return output().getBounds().equals(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0]
						.getDefaultConfiguration().getBounds());
			}
		});
		assertShows(0.02f, 0.98f, RED);
		assertShows(0.98f, 0.02f, RED);
	}

	/**
	 * The output window is recognised as the first undecorated JFrame.
	 */
	private static Frame output() {
		for (Frame f : Frame.getFrames())
			if (f instanceof JFrame && f.isUndecorated()) return f;
		return null;
	}
}
