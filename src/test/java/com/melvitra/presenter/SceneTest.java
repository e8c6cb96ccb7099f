/*
 * Exercises scenes through both the Monitor Manager and Scene's static methods. It covers adding
 * and loading .psc files, making a listed scene current by double-click, deleting it from the
 * list, saving by autosave and by the menu, and blending one scene into another. A .psc file, as
 * written here, has lines naming a media or texture path, each followed by its rect of x, y, width
 * and height measured from the top left. Scenes set current by path are first loaded with
 * Scene.load and followed by nextFrame, and anything needing the GL context goes through
 * onRenderThread.
 */
package com.melvitra.presenter;

import static com.melvitra.presenter.Presenter.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

public class SceneTest {
	@BeforeClass
	public static void startProgram() throws Exception {
		start();
	}

	@Test
	public void scenesAreAddedLoadedMadeCurrentAndDeleted() throws Exception {
		// The name is given without an extension, and the test expects empty.psc, created with
		// zero length and listed.
		choose("Add Empty Scene", file("empty"));
		File empty = new File("empty.psc").getAbsoluteFile();
		assertTrue(empty.isFile());
		assertEquals(0, empty.length());
		assertTrue(PresenterBase.model_scenes.contains(empty.getAbsolutePath()));

		newScene("playing");
		// This media is kept as before, to check later that it pauses once another scene becomes
		// current.
		Scene.cur_addMedia(video(), 1600, 1200);
		assertShows(0.5f, 0.5f, BLUE);
		final DirectMediaPlayer before = Scene.cur_getMedia(0);

		File texture = image("loaded.png", RED, RED);
		// The video fills the output and the texture covers the right half, so (0.75, 0.5) should
		// be red and (0.25, 0.5) blue.
		File loaded = write("loaded.psc", "media " + video() + "\nmedia_rect 0.0 0.0 1.0 1.0\ntexture " + texture
				+ "\ntexture_rect 0.5 0.0 0.5 1.0\n");
		choose("Load Scene", loaded);
		int index = PresenterBase.model_scenes.indexOf(loaded.getAbsolutePath());
		assertTrue(index >= 0);
		// a loaded scene's media start and pause themselves, as a user waits
		Thread.sleep(1500);
		final JList<?> scenes = find(monitorManager(), JList.class, PresenterBase.model_scenes);
		select(scenes, index);
		click(scenes, 2);
		// The lists change after the double-click is handled, so their size is polled.
		waitFor("the loaded scene's lists are not shown", new Condition() {
			public boolean holds() {
				return PresenterBase.model_textures.size() == 1;
			}
		});
		assertEquals(texture.getAbsolutePath(), PresenterBase.model_textures.get(0));
		assertEquals(video().getAbsolutePath(), PresenterBase.model_medias.get(0));
		assertEquals(new Rectangle2D.Float(0.5f, 0, 0.5f, 1), Scene.cur_getTextureRect(0));
		assertShows(0.75f, 0.5f, RED);
		assertShows(0.25f, 0.5f, BLUE);
		waitFor("the current scene's media do not play", new Condition() {
			public boolean holds() {
				return Scene.cur_getMedia(0).isPlaying();
			}
		});
		waitFor("the old scene's media do not pause", new Condition() {
			public boolean holds() {
				return !before.isPlaying();
			}
		});

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Deleting only drops the path from the scene list; the file itself is not
				// checked.
				scenes.dispatchEvent(new KeyEvent(scenes, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE));
			}
		});
		assertFalse(PresenterBase.model_scenes.contains(loaded.getAbsolutePath()));
	}

	@Test
	public void changesAreSavedToTheScenesFile() throws Exception {
		final File psc = newScene("saved");
		final File texture = image("saved.png", RED, RED);
		Scene.cur_addTexture(texture);
		// Autosave starts on, so adding a texture writes its path and a full rect of 0 0 1 1.
		waitFor("autosave did not write the texture", new Condition() {
			public boolean holds() throws Exception {
				return read(psc).equals("texture " + texture + "\ntexture_rect 0.0 0.0 1.0 1.0\n");
			}
		});

		JMenu menu = ((JFrame) monitorManager()).getJMenuBar().getMenu(0);
		// Save and autosave are taken by position in the first menu. Pressing autosave turns it
		// off, and the finally block presses it again so later tests keep autosave.
		final AbstractButton save = menu.getItem(0), autosave = menu.getItem(1);
		press(autosave);
		try {
			Scene.cur_setTextureRect(0, new Rectangle2D.Float(0, 0, 0.5f, 0.5f));
			// With autosave off, the file still holds the old full rect until save is pressed.
			assertTrue(read(psc).endsWith("texture_rect 0.0 0.0 1.0 1.0\n"));
			press(save);
			assertEquals("texture " + texture + "\ntexture_rect 0.0 0.0 0.5 0.5\n", read(psc));

			// a scene that is not current saves its own rectangles
			File other = write("other.psc", "texture " + texture + "\ntexture_rect 0.5 0.0 0.5 1.0\n");
			Scene.load(other.getAbsolutePath());
			nextFrame();
			// setCurrent returns the scene it made current. The second call switches back, so
			// notCurrent is saved while another scene is current.
			Scene notCurrent = Scene.setCurrent(other.getAbsolutePath());
			Scene.setCurrent(psc.getAbsolutePath());
			notCurrent.save();
			assertEquals("texture " + texture + "\ntexture_rect 0.5 0.0 0.5 1.0\n", read(other));

			// a scene with no file asks for one
			Scene.setCurrent(new Scene());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					save.doClick();
				}
			});
			choose(file("unsaved"));
			assertTrue(new File("unsaved.psc").isFile());
			assertTrue(PresenterBase.model_scenes.contains(new File("unsaved.psc").getAbsolutePath()));
		} finally {
			press(autosave);
		}
	}

	@Test
	public void transitionMixesBothScenesThenShowsTheNextOne() throws Exception {
		File from = write("from.psc", "texture " + image("from.png", RED, YELLOW) + "\ntexture_rect 0 0 1 1\n");
		File to = write("to.psc", "texture " + image("to.png", BLUE, GREEN) + "\ntexture_rect 0 0 1 1\n");
		Scene.load(from.getAbsolutePath());
		Scene.load(to.getAbsolutePath());
		nextFrame();
		final Scene next = Scene.setCurrent(to.getAbsolutePath());
		final Scene current = Scene.setCurrent(from.getAbsolutePath());
		// from.png is red on top and yellow below, so (0.5, 0.25) in the top half is red.
		assertShows(0.5f, 0.25f, RED);

		// One frame into a 60 s mix, the pixel is still within the tolerance of red.
		transition(current, next, 60);
		// the mix starts at the current scene and moves to the next one
		assertShows(0.5f, 0.25f, RED);
		// Halfway through a 2 s mix, both red and blue are expected above 32 out of 255, roughly
		// 128 each. Afterwards the next scene's blue top and green bottom are expected.
		transition(current, next, 2);
		Thread.sleep(1000);
		int mixed = pixel(0.5f, 0.25f);
		assertTrue(String.format("%06x mixes red and blue", mixed), (mixed >> 16) > 32 && (mixed & 0xFF) > 32);
		assertShows(0.5f, 0.25f, BLUE);
		assertShows(0.5f, 0.75f, GREEN);
		// After the mix, cur_addTexture is expected to act on the next scene, so its yellow
		// texture shows.
		Scene.cur_addTexture(image("after.png", YELLOW, YELLOW));
		assertShows(0.5f, 0.5f, YELLOW);
	}

	private static void transition(final Scene from, final Scene to, final float seconds) throws Exception {
		onRenderThread(new Runnable() {
			public void run() {
				IntBuffer viewport = BufferUtils.createIntBuffer(16);
				GL11.glGetInteger(GL11.GL_VIEWPORT, viewport);
				// The viewport's width and height, entries 2 and 3, are passed as the size of the
				// mix.
				from.transition(viewport.get(2), viewport.get(3), to, seconds);
			}
		});
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}
}
