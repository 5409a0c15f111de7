package hostagent;

import java.io.IOException;
import java.util.Vector;

public class Home implements Handler {

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		return false;
	}

	/** The lines of "NETSTAT SOCKETS" (0x119), which the stack view reads its address spaces from. */
	static Vector netstatSockets(Data data) {
		return new Vector();
	}
}
