package com.melvitra.presenter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Starts the program once for all tests, as a user's start does, and drives and reads it back.
 */
public class Presenter {
	public static final int BLACK = 0x000000, RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, YELLOW = 0xFFFF00;
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) return;
		started = true;
		// what the numbered buttons are made from, in the working directory
		image("1/1.png", RED, RED);
		image("1/2.png", GREEN, GREEN);
		image("1/3.png", BLUE, BLUE);
		write("1/playback.prefs", "fps=2\nframes=3\n");
		// Folder 2 holds the same three frames as folder 1 but with fps=0. Files.copy fails on an
		// existing target, so file() deletes it first.
		for (int i = 1; i <= 3; i++) Files.copy(new File("1/" + i + ".png").toPath(), file("2/" + i + ".png").toPath());
		write("2/playback.prefs", "fps=0\nframes=3\n");
		Files.copy(video().toPath(), file("3.avi").toPath());

		new Thread() {
			public void run() {
				try {
					// main runs on its own thread so start() can return once the output window is
					// up.
					PresenterBase.main(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Polls every 100 ms and fails after 600 tries, about 60 s.
		for (int i = 0; Window3D.isClosing(); i++) {
			assertTrue("the output window did not start", i < 600);
			Thread.sleep(100);
		}
		nextFrame();
	}

	/** A new file in the working directory, its folder made and an old one deleted. */
	public static File file(String name) {
		File f = new File(name).getAbsoluteFile();
		// The path is absolute, so the parent is never null; the delete lets Files.copy and
		// ImageIO write a fresh file.
		f.getParentFile().mkdirs();
		f.delete();
		return f;
	}

	public static File write(String name, String text) throws Exception {
		File f = file(name);
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f;
	}

	/** An 8x8 image, its top half one colour and its bottom half another. */
	public static File image(String name, int top, int bottom) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				image.setRGB(x, y, y < 4 ? top : bottom);
		File f = file(name);
		// The format is the extension, e.g. "png" for "1/1.png".
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), f);
		return f;
	}

	/** A blue video of a minute. */
	public static File video() throws Exception {
		// File needs a file: URI, so the resource has to lie on disk, not inside a jar.
		return new File(Presenter.class.getResource("/blue.mp4").toURI());
	}

	/** Makes an empty scene file, loads and lists it, and makes it current by a double-click. */
	public static File newScene(String name) throws Exception {
		final File f = write(name + ".psc", "");
		useScene(f);
		return f;
	}

	public static void useScene(final File f) throws Exception {
		// The scene is loaded and a frame drawn before its path enters the list model; the
		// double-click on the last entry then makes it current.
		Scene.load(f.getAbsolutePath());
		nextFrame();
		final JList<?> scenes = find(monitorManager(), JList.class, PresenterBase.model_scenes);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				PresenterBase.model_scenes.addElement(f.getAbsolutePath());
			}
		});
		select(scenes, PresenterBase.model_scenes.size() - 1);
		click(scenes, 2);
	}

	/** Runs the task on the render thread and waits for it. */
	public static void onRenderThread(final Runnable task) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Window3D.queue(new Runnable() {
			public void run() {
				task.run();
				done.countDown();
			}
		});
		// Fails after 30 s, so a stalled render loop does not hang the test.
		assertTrue("the render thread did not run the task", done.await(30, TimeUnit.SECONDS));
	}

	/** The RGB the output shows at (x, y), each a fraction of the window from its top left. */
	public static int pixel(final float x, final float y) throws InterruptedException {
		final int[] rgb = new int[1];
		onRenderThread(new Runnable() {
			public void run() {
				IntBuffer viewport = BufferUtils.createIntBuffer(16);
				GL11.glGetInteger(GL11.GL_VIEWPORT, viewport);
				ByteBuffer b = BufferUtils.createByteBuffer(4);
				// GL rows count from the bottom, so y is flipped: y 0.25 in a 600 pixel high
				// viewport reads row 450.
				GL11.glReadPixels((int) (x * viewport.get(2)), (int) ((1 - y) * viewport.get(3)), 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, b);
				// Bytes are signed, hence & 0xFF; alpha is dropped, giving 0xRRGGBB.
				rgb[0] = (b.get(0) & 0xFF) << 16 | (b.get(1) & 0xFF) << 8 | b.get(2) & 0xFF;
			}
		});
		return rgb[0];
	}

	/**
	 * Compares only the low 24 bits, so an alpha byte from BufferedImage.getRGB is ignored. Each
	 * channel may differ by up to 8: 0x0805F7 is near BLUE.
	 */
	public static boolean near(int rgb, int expected) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((rgb >> shift & 0xFF) - (expected >> shift & 0xFF)) > 8) return false;
		return true;
	}

	/** Waits until the output shows the colour at (x, y). */
	public static void assertShows(float x, float y, int expected) throws InterruptedException {
		int seen;
		// Up to 500 reads 20 ms apart, about 10 s plus read time; seen keeps the last read for the
		// message.
		for (int i = 0; !near(seen = pixel(x, y), expected); i++) {
			if (i == 500) fail(String.format("expected %06x at (%s, %s), saw %06x", expected, x, y, seen));
			Thread.sleep(20);
		}
	}

	public static void waitFor(String what, Condition condition) throws Exception {
		for (int i = 0; !condition.holds(); i++) {
			assertTrue(what, i < 500);
			Thread.sleep(20);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static Frame monitorManager() {
		for (Frame f : Frame.getFrames())
			if ("Monitor Manager".equals(f.getTitle())) return f;
		return null;
	}

	/** The first component of the type below c that shows the text, or holds the list model. */
	public static <T extends Component> T find(Component c, Class<T> type, Object text) {
		// A null text matches any component of the type; a list matches only by the identity of
		// its model.
		if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
				|| c instanceof JList && ((JList<?>) c).getModel() == text)) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, text);
				if (found != null) return found;
			}
		return null;
	}

	public static void press(String button) throws Exception {
		press(find(monitorManager(), AbstractButton.class, button));
	}

	public static void press(final AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	public static void select(final JList<?> list, final int index) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				list.setSelectedIndex(index);
			}
		});
	}

	/** Clicks c as the mouse does; a dialog that the click opens stays open. */
	public static void click(final Component c, final int count) throws Exception {
		// invokeLater, as a modal dialog opened by the click would block invokeAndWait until it
		// closed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, count, false));
			}
		});
		flush();
	}

	/** Waits for a window that shows a component of the type. */
	public static <T extends Component> T dialog(Class<T> type) throws Exception {
		for (int i = 0; i < 500; i++) {
			for (Window w : Window.getWindows()) {
				T found = w instanceof Dialog && w.isShowing() ? find(w, type, null) : null;
				if (found != null) return found;
			}
			Thread.sleep(20);
		}
		fail("no dialog with a " + type.getSimpleName());
		// Not reached, as fail throws; the compiler still needs a return.
		return null;
	}

	/** Picks the file in the file chooser that the button opens. */
	public static void choose(String button, File f) throws Exception {
		click(find(monitorManager(), AbstractButton.class, button), 1);
		choose(f);
	}

	/** Picks the file in the file chooser that is showing. */
	public static void choose(final File f) throws Exception {
		final JFileChooser chooser = dialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(f);
				// Approving closes the dialog, which the wait below checks.
				chooser.approveSelection();
			}
		});
		waitFor("the file chooser is still showing", new Condition() {
			public boolean holds() {
				return !chooser.isShowing();
			}
		});
		// what the dialog's caller does after it closes
		flush();
	}

	/** Waits until the render thread has drawn a frame. */
	public static void nextFrame() throws InterruptedException {
		// The empty task completes once the render thread has run everything queued before it.
		onRenderThread(new Runnable() {
			public void run() {
			}
		});
	}

	/** Waits until the events sent to Swing so far are handled, or a dialog they opened shows. */
	public static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}
}
