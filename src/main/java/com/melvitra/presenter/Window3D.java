/*
 * Owns one static LWJGL display shown inside an undecorated Swing frame. init must run once, on
 * the thread that keeps the OpenGL context, before render and update. Each render draws the active
 * playback or else the scene, then runs tasks other threads queued, because GL calls only work on
 * the context thread. destroy releases everything and makes isClosing report true.
 */
package com.melvitra.presenter;

import java.awt.Canvas;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.lwjgl.Sys;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public class Window3D {
	/**
	 * Tasks from any thread, run and cleared at the end of the next render; guarded by locking the
	 * list itself.
	 */
	private static final ArrayList<Runnable> queued = new ArrayList<Runnable>();
	private static JFrame frame;
	private static Thread glThread;
	
	public final static int width_init = 800, height_init = 600;
	private static int width, height;
	private static PlaybackComponent playback;
	
	private static boolean alive = false;
	private static long lastFrame;
	private static int lastDelta;
	
	public static void init() throws Exception {
		if (alive) throw new IllegalAccessException("Window3D has already been initialized");
		
		frame = new JFrame();
		frame.setUndecorated(true);
		width = width_init;
		height = height_init;
		frame.setSize(width, height);
		
		// Pick a fullscreen-capable display mode matching the initial size
		DisplayMode dm = new DisplayMode(width, height);
		// If no fullscreen-capable mode of this size exists, the plain windowed mode is kept.
		for (DisplayMode dim : Display.getAvailableDisplayModes())
			if (dim.getWidth() == dm.getWidth() && dim.getHeight() == dm.getHeight() && dim.isFullscreenCapable()) {
				dm = dim;
				break;
			}
		Display.setDisplayMode(dm);
		Display.create();
		// Remembers the context thread so moveToMonitor can tell when it must queue itself.
		glThread = Thread.currentThread();
		
		// Convert to 2D rendering
		GL11.glPushMatrix();
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Pixel coordinates with the origin at the top left and y growing downward.
		GL11.glOrtho(0, width, height, 0, 1, -1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		
		// Enable transparency blending
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		GL11.glEnable(GL11.GL_TEXTURE_2D); // Enable textures
		
		Canvas parent = new Canvas();
		frame.add(parent);
		frame.setVisible(true);
		Display.setParent(parent);
		
		// Primes lastFrame so the first render's delta is measured from init.
		calculateDelta();
		alive = true;
	}
	
	public static void render() {
		calculateDelta();
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT); // clear the screen
		// Always draws at the initial 800x600 size, even after moveToMonitor changes width and
		// height.
		if (playback != null) playback.render(0, 0, width_init, height_init, lastDelta);
		else Scene.renderScene(width_init, height_init, lastDelta);
		synchronized (queued) {
			for (Runnable r : queued) r.run();
			queued.clear();
		}
	}
	
	public static void update() {
		Display.update();
	}
	
	private static void calculateDelta() {
		long time = Sys.getTime();
		lastDelta = (int) (time - lastFrame);
		lastFrame = time;
	}
	
	public static void destroy() {
		ResourceManager.dispose();
		Scene.dispose();
		Display.destroy();
		frame.dispose();
		alive = false;
	}

	public static boolean isClosing() {
		return !alive;
	}
	
	public static void queue(Runnable task) {
		synchronized (queued) {
			queued.add(task);
		}
	}

	public static void moveToMonitor(final int monitor) {
		// Off the GL thread the call re-queues itself, so it runs during a later render.
		if (Thread.currentThread() != glThread) {
			queue(new Runnable() {
				@Override
				public void run() {
					moveToMonitor(monitor);
				}
			});
			System.out.println("No OpenGL context found in the current thread, queuing...");
			return;
		}
		// Throws if the monitor index is outside the screen device array.
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[monitor].getConfigurations()[0].getBounds();
		frame.setBounds(r);
		width = r.width;
		height = r.height;
		GL11.glViewport(0, 0, width, height);
	}

	public static void startPlayback(String loc) {
		try {
			// On an IO failure the previous playback, if any, stays active.
			playback = new PlaybackComponent(loc);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void decrementPlayback() {
		if (playback != null) playback.moveBackward();
	}

	public static void incrementPlayback() {
		if (playback != null) playback.moveForward();
	}

	public static void stopPlayback() {
		playback = null;
	}
}
