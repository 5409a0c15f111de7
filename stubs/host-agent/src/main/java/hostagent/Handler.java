package hostagent;

import java.io.IOException;

/**
 * Part of the stand-in for the host agent, not the real agent.
 * One family of host-agent commands.
 */
public interface Handler {

	/** Answers the request if its command is one of this family's; returns false otherwise. */
	boolean handle(Request req, Reply out, Data data) throws IOException;
}
