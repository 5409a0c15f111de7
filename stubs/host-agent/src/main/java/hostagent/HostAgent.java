package hostagent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN for the host agent that runs on the monitored host. It is not the real agent:
 * it answers the console's binary requests (one per connection: the 12-byte header, the
 * command code and the fields each client writes) in exactly the layout that client reads,
 * from state kept in memory and seeded from a plain data file (stubs/host-agent/data.txt).
 *
 * Usage: java -jar host-agent.jar [dataFile] [port[,port...]] [bindAddress] - several ports serve
 * several hosts of the data file's host list from the same state.
 */
public class HostAgent implements Runnable {

	final Data data;
	final ServerSocket server;
	final Handler[] handlers;

	public HostAgent(Data data, int port, String bindAddress) throws IOException {
		this.data = data;
		this.server = new ServerSocket(port, 50, InetAddress.getByName(bindAddress));
		this.handlers = new Handler[] { new Core(), new Master(), new Commands(), new Reports(),
				new Home(), new History(), new SessionLogs() };
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Starts the accept loop on a daemon thread. */
	public HostAgent start() {
		Thread t = new Thread(this, "host-agent-" + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	void serve(Socket s) {
		try {
			s.setSoTimeout(15000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			Request req = Request.read(in);
			if (req != null) {
				Reply reply = new Reply(out);
				boolean done = false;
				synchronized (data) {
					for (int i = 0; i < handlers.length && !done; i++)
						done = handlers[i].handle(req, reply, data);
				}
				if (!done) {
					System.err.println("host-agent: command 0x" + Integer.toHexString(req.command) + " not served");
					reply.h12(8, 0, 0);
				}
				out.flush();
			}
			// Let the client read the reply and close first: closing with unread input would reset it.
			s.shutdownOutput();
			InputStream raw = s.getInputStream();
			s.setSoTimeout(5000);
			while (raw.read() >= 0)
				;
		} catch (IOException e) {
			// the client went away (the ActiveHost probe connects and closes without a request)
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws IOException {
		String file = args.length > 0 ? args[0] : "stubs/host-agent/data.txt";
		String[] ports = (args.length > 1 ? args[1] : "5050").split(",");
		String bind = args.length > 2 ? args[2] : "127.0.0.1";
		Data data = Data.load(file);
		HostAgent agent = null;
		for (int i = 0; i < ports.length; i++) {
			agent = new HostAgent(data, Integer.parseInt(ports[i]), bind);
			System.out.println("host-agent stand-in on " + bind + ":" + agent.getPort() + " with " + file);
			if (i < ports.length - 1)
				agent.start();
		}
		agent.run();
	}
}
