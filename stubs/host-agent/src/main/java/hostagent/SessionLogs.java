package hostagent;

import java.io.IOException;

public class SessionLogs implements Handler {

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		return false;
	}
}
