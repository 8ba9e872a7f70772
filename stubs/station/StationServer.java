/*
 * Stand-in for the weather station's server, which can't be had here: a small working
 * replacement for its line protocol on TCP 10102 and its UDP port 10250. To each app that
 * connects it sends REGID and ALERT and prints the answers, sends PING now and then (and ALERT
 * again when the app answers "alert"), and relays each line read on standard input (DATA#...,
 * buzz). It prints what arrives on UDP. It is not compiled into the app; run it with
 * "java stubs/station/StationServer.java [seconds between pings]".
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StationServer {
	// Lines are sent one at a time, a second apart, so each answer follows the line it answers.
	static final Charset CP1252 = Charset.forName("Cp1252");
	static final List<App> apps = new CopyOnWriteArrayList<>();

	static class App {
		final PrintWriter out;
		String lastSent = "";

		App(Socket socket) throws Exception {
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), CP1252), true);
		}

		synchronized void send(String line) throws InterruptedException {
			lastSent = line;
			out.println(line);
			Thread.sleep(1000);
		}
	}

	public static void main(String[] args) throws Exception {
		int pingSeconds = args.length > 0 ? Integer.parseInt(args[0]) : 30;
		ServerSocket server = new ServerSocket(10102);
		DatagramSocket udp = new DatagramSocket(10250);
		System.out.println("Station stand-in on TCP 10102 and UDP 10250");
		thread(() -> {
			while (true) {
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				udp.receive(packet);
				System.out.println("UDP from " + packet.getAddress().getHostAddress() + ": "
						+ new String(packet.getData(), 0, packet.getLength()));
			}
		});
		thread(() -> {
			while (true) {
				Socket socket = server.accept();
				thread(() -> serve(socket));
			}
		});
		thread(() -> {
			while (true) {
				Thread.sleep(pingSeconds * 1000L);
				for (App app : apps) {
					app.send("PING");
				}
			}
		});
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = stdin.readLine()) != null;) {
			while (apps.isEmpty()) {
				Thread.sleep(500);
			}
			for (App app : apps) {
				app.send(line);
			}
			System.out.println("sent: " + line);
		}
	}

	static void serve(Socket socket) throws Exception {
		System.out.println("App connected from " + socket.getInetAddress().getHostAddress());
		App app = new App(socket);
		thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), CP1252));
			for (String line; (line = in.readLine()) != null;) {
				System.out.println("app answers " + app.lastSent + ": " + line);
				if (line.equals("alert")) {
					app.send("ALERT");
				}
			}
			apps.remove(app);
			System.out.println("App disconnected");
		});
		app.send("REGID");
		app.send("ALERT");
		apps.add(app);
	}

	interface Job {
		void run() throws Exception;
	}

	static void thread(Job job) {
		new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				System.out.println(e);
			}
		}).start();
	}
}
