/*
 * Runs a TCP listener that serves one client on a background thread, reading two-letter commands.
 * The commands stop or pause the current scene media, add image or media files to the scene and
 * its presenter lists, or browse a working directory. The constructor binds the socket and starts
 * the poll thread at once. That thread blocks on accept, then loops on reads with a one-second
 * timeout until close sets the shared volatile killing flag and closes the client and server
 * sockets.
 */
package com.melvitra.funtasee.api;

import com.melvitra.presenter.PresenterBase;
import com.melvitra.presenter.Scene;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class PortWrapper {
	/**
	 * Backlog for the server socket: the number of pending connections allowed while waiting for
	 * accept.
	 */
	private static final short MAX_QUEUED_REQUESTS = 1;
	private final ServerSocket socket;
	private volatile Socket client;
	private volatile boolean killing = false;
	private final Thread poll = new Thread() {
		@Override
		public void run() {
			final SocketWrapper client = listen();
			if (client == null) return;
			// The one-second read timeout makes the loop recheck killing instead of blocking
			// forever; the catch below swallows these timeouts.
			client.setTimeout(1000);
			// Browsing starts at the process's working directory.
			File cd = new File("").getAbsoluteFile();

			while (!killing)
				try {
					String cmd = client.read().toString();
					// The first two characters are the command and everything after the third is
					// its argument, so "cd music" gives "cd" and "music".
					String arg = cmd.substring(3);
					cmd = cmd.substring(0, 2);
					switch (cmd) {
						case "sp":
							Scene.cur_stopMedia(0);
							break;
						case "pp":
							Scene.cur_getMedia(0).pause();
							break;
						case "rn":
							final File f = new File(cd, arg);
							if (f.isFile())
								switch (f.getName().substring(f.getName().lastIndexOf('.') + 1)) {
									case "avi":
									case "mov":
									case "mp4":
									case "wmv":
										Scene.cur_addMedia(f, 1600, 1200);
										PresenterBase.model_medias.addElement(f.getAbsolutePath());
										break;
									case "png":
									case "jpg":
									case "bmp":
									case "gif":
										Scene.cur_addTexture(f);
										PresenterBase.model_textures.addElement(f.getAbsolutePath());
										break;
									case "mp3":
									case "ogg":
										Scene.cur_addMedia(f, 1600, 1200);
										PresenterBase.model_medias.addElement(f.getAbsolutePath());
								}
							break;
						case "cd":
							if (arg.equals("..")) {
								if (cd.getParentFile() != null)
									cd = cd.getParentFile();
							} else if (new File(cd, arg).isDirectory())
								cd = new File(cd, arg);
							// Replies with the current directory path and then its entries, even
							// when the requested move was refused.
							client.write(cd.getAbsolutePath());
							client.write(cd.list());
							break;
						case "dc":
							close();
							break;
						default:
							System.err.println("invalid command: " + cmd);
					}
				} catch (IOException e) {
					// Only failures other than read timeouts end the session.
					if (!(e.getCause() instanceof SocketTimeoutException)) {
						e.printStackTrace();
						close();
					}
				}
		}
	};

	PortWrapper(int port) throws IOException {
		this(port, "127.0.0.1");
	}

	public PortWrapper(int port, String addr) throws IOException {
		socket = new ServerSocket(port, MAX_QUEUED_REQUESTS, InetAddress.getByName(addr));
		poll.start();
	}

	public void close() {
		try {
			killing = true;
			try {
				// Waiting one second, the length of the read timeout, gives the poll thread time
				// to see killing before its sockets are closed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (client != null && !client.isClosed()) client.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	private SocketWrapper listen() {
		try {
			if (client != null && !client.isClosed()) client.close();
			try {
				client = socket.accept();
			} catch (SocketException e) {
				return null;
			}
			return new SocketWrapper(client);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Socket getClient() {
		return client;
	}
}
