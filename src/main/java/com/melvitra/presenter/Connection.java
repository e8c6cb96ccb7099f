/*
 * Holds one shared PortWrapper; initServer closes any running server before binding a new one on
 * port 404 on all interfaces.
 */
package com.melvitra.presenter;

import com.melvitra.funtasee.api.PortWrapper;

import java.io.IOException;

public class Connection {
	private static PortWrapper server;

	public static void initServer() {
		try {
			killServer();
			server = new PortWrapper(404, "0.0.0.0");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void killServer() {
		if (server != null && !server.isClosed()) server.close();
	}
}
