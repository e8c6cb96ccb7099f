package com.melvitra.funtasee.api;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Sends objects over a socket and receives strings and string arrays.
 */
public class SocketWrapper {
	private final Socket socket;
	private final ObjectOutputStream out;
	private final ObjectInputStream in;

	public SocketWrapper(Socket socket) throws IOException {
		this.socket = socket;
		out = new ObjectOutputStream(socket.getOutputStream());
		// Sends the stream header now so the peer's ObjectInputStream constructor can finish;
		// otherwise both sides wait on each other.
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
		// Accepts java.lang.String and rejects every other class.
		in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
	}

	public void setTimeout(int ms) {
		try {
			socket.setSoTimeout(ms);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/** Reads the next object; a timeout is thrown as the cause of an IOException. */
	public Object read() throws IOException {
		try {
			// With a socket timeout set, a read that gets no data throws SocketTimeoutException.
			return in.readObject();
		} catch (SocketTimeoutException | ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	public void write(Object o) throws IOException {
		out.writeObject(o);
		out.flush();
	}
}
