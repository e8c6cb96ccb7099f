/*
 * Drives a PortWrapper server from a SocketWrapper client over loopback, as a phone would. The
 * client sends two-letter commands with an argument, and the tests check the replies, the current
 * scene's lists and the output's pixels. listen finds a free port and starts the server there.
 * connect must come after it, because it connects to that port and keeps the raw socket so a test
 * can drop the connection.
 */
package com.melvitra.funtasee.api;

import static com.melvitra.presenter.Presenter.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melvitra.presenter.PresenterBase;
import com.melvitra.presenter.Scene;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

public class PortWrapperTest {
	@BeforeClass
	public static void startProgram() throws Exception {
		start();
	}

	@Test
	public void phoneBrowsesAddsFilesAndControlsMedia() throws Exception {
		newScene("phone");
		File dir = image("phone/picture.png", RED, RED).getParentFile();
		Files.copy(video().toPath(), file("phone/my.clip.mp4").toPath());
		final PortWrapper server = listen();
		SocketWrapper phone = connect();

		phone.write("cd phone");
		// Each cd is answered with the directory path and then a String[] of its file names. The
		// second reply is always read, even when unchecked, so the next read gets the next path.
		assertEquals(dir.getPath(), phone.read());
		String[] files = (String[]) phone.read();
		Arrays.sort(files);
		assertArrayEquals(new String[] {"my.clip.mp4", "picture.png"}, files);
		// A missing folder leaves the directory unchanged and still sends a listing.
		phone.write("cd missing");
		assertEquals(dir.getPath(), phone.read());
		phone.read();
		phone.write("cd ..");
		assertEquals(dir.getParent(), phone.read());
		phone.read();

		// The path is relative to the working directory, yet the scene is expected to list it as
		// the file inside the absolute dir reached by cd.
		phone.write("rn phone/my.clip.mp4");
		assertShows(0.5f, 0.5f, BLUE);
		assertEquals(new File(dir, "my.clip.mp4").getPath(), PresenterBase.model_medias.get(0));
		final DirectMediaPlayer player = Scene.cur_getMedia(0);
		phone.write("pp x");
		waitFor("pp did not pause", new Condition() {
			public boolean holds() {
				return !player.isPlaying();
			}
		});
		phone.write("sp x");
		assertShows(0.5f, 0.5f, BLACK);
		phone.write("rn phone/picture.png");
		assertShows(0.5f, 0.5f, RED);
		assertEquals(new File(dir, "picture.png").getPath(), PresenterBase.model_textures.get(0));
		phone.write("dc x");
		waitFor("dc did not close the server", new Condition() {
			public boolean holds() {
				return server.isClosed();
			}
		});
	}

	@Test
	public void aReadThatTimesOutIsQuietAndALostPhoneClosesTheServer() throws Exception {
		final PortWrapper server = listen();
		SocketWrapper phone = connect();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed));
		try {
			// Idles 2.5 s with System.err captured, so any stack trace printed by a server-side
			// read timeout would land in printed. The finally block restores stderr even if
			// interrupted.
			Thread.sleep(2500);
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
		phone.write("cd ..");
		// This is a fresh server, so it starts in the working directory, and cd .. gives that
		// directory's parent.
		assertEquals(new File("").getAbsoluteFile().getParent(), phone.read());
		// Closing the raw socket, not sending dc, stands in for a phone that vanishes.
		socket.close();
		waitFor("a lost phone did not close the server", new Condition() {
			public boolean holds() {
				return server.isClosed();
			}
		});
	}

	private int port;
	private Socket socket;

	private PortWrapper listen() throws Exception {
		// Port 0 asks the system for a free port; closing it right away frees the port for
		// PortWrapper.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		return new PortWrapper(port);
	}

	private SocketWrapper connect() throws Exception {
		return new SocketWrapper(socket = new Socket(InetAddress.getLoopbackAddress(), port));
	}
}
