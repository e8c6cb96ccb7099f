/*
 * Stands in for the phone app, which is not part of this project: a console client for the
 * presenter's phone remote. Start it against the running program after "Connect to phone":
 *     java -cp target/classes stubs/Phone.java HOST PORT
 * Each typed line is sent as a command (cd DIR, rn FILE, pp x, sp x, dc x); after a cd it prints
 * the directory's path and its file list.
 */
import com.melvitra.funtasee.api.SocketWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Arrays;

public class Phone {
	public static void main(String[] args) throws Exception {
		SocketWrapper presenter = new SocketWrapper(new Socket(args[0], Integer.parseInt(args[1])));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			presenter.write(line);
			if (line.startsWith("cd ")) {
				System.out.println(presenter.read());
				System.out.println(Arrays.toString((String[]) presenter.read()));
			}
		}
	}
}
