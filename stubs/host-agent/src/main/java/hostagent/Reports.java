package hostagent;

import java.io.IOException;

public class Reports implements Handler {

	public boolean handle(Request req, Reply out, Data data) throws IOException {
		return false;
	}
}
