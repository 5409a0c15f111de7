/*
 * Tests the command exchanges by running a fake agent thread on a local port. Each Agent accepts
 * one connection, records the request bytes and answers with a reply built by reply(). The tests
 * then check the request layout and the page or error text that DoNetstat, VtamToHost and
 * MvsToHost build. The last test points Command_117 and Command_46 at unusable ports and checks
 * the error heading each one reports.
 */
package com.melbedex.services.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/** The text commands' exchange (0x119 NETSTAT, 0x1A VTAM, 0x1E MVS) as the clients write and read it. */
public class CommandsProtocolTest {

	/** An agent that reads one request (header, s16 length, command) and answers fixed bytes. */
	static class Agent extends Thread {
		final ServerSocket server;
		final byte[] reply;
		byte[] request;

		/**
		 * The constructor binds the socket and starts the thread, so a client can connect as soon
		 * as the Agent exists.
		 */
		Agent(byte[] reply) throws IOException {
			this.reply = reply;
			this.server = open();
			start();
		}

		/** The clients take the port as a short. */
		static ServerSocket open() throws IOException {
			Random random = new Random();
			for (int i = 0;; i++) {
				try {
					// The ports range from 20000 to 31999, all below 32767, so the short the
					// clients take stays positive. A port already in use is retried, up to 52
					// attempts in all before the BindException is rethrown.
					return new ServerSocket(20000 + random.nextInt(12000));
				} catch (BindException e) {
					if (i > 50)
						throw e;
				}
			}
		}

		short port() {
			return (short) server.getLocalPort();
		}

		public void run() {
			// try-with-resources closes both the connection and the server after the single
			// exchange, so each Agent serves exactly one request.
			try (ServerSocket ss = server; Socket s = ss.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] r = new byte[48];
				in.readFully(r);
				// Bytes 46 and 47 hold the command length as a big-endian s16. A 24-byte command
				// grows the array to 72 before the rest is read.
				r = Arrays.copyOf(r, 48 + ((r[46] & 0xFF) << 8 | (r[47] & 0xFF)));
				in.readFully(r, 48, r.length - 48);
				request = r;
				s.getOutputStream().write(reply);
				s.getOutputStream().flush();
			} catch (IOException e) {
				// The exception ends only the agent thread. A test then sees request still null.
				throw new RuntimeException(e);
			}
		}
	}

	/** RC, reason, then the fields each client reads before its lines: s32 and s32 count (0x119), or s16, s32, s16 count. */
	static byte[] reply(int rc, int reason, boolean netstat, int skip, String... lines) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// Each reply starts with the return code and reason, written as s16 values.
		d.writeShort(rc);
		d.writeShort(reason);
		if (netstat) {
			d.writeInt(0);
			d.writeInt(lines.length);
		} else {
			d.writeShort(0);
			d.writeInt(0);
			d.writeShort(lines.length);
		}
		// Extra bytes go between the count and the lines. MvsToHost reads 8 of them before its
		// lines.
		d.write(new byte[skip]);
		for (int i = 0; i < lines.length; i++) {
			// Each line gets an s16 length taken from its character count, which equals its byte
			// count in the single-byte IBM1047 code page.
			d.writeShort(lines[i].length());
			d.write(lines[i].getBytes("IBM1047"));
		}
		return b.toByteArray();
	}

	@Test
	public void theCommandGoesInEbcdicAfterTheSessionsUserId() throws Exception {
		String cmd = "Ping 10.1.1.20 ( Count 2";
		Agent agent = new Agent(reply(0, 0, true, 0));
		DoNetstat.getFromHost("127.0.0.1", agent.port(), cmd, "OPER", new StringBuffer());
		// join waits for the agent to finish, so its request field is filled and visible here.
		agent.join(5000);
		byte[] r = agent.request;
		// Bytes 6 and 7 carry the total length: 48 + 24 = 72 for this command.
		assertEquals(48 + cmd.length(), (r[6] & 0xFF) << 8 | (r[7] & 0xFF));
		assertEquals(0x0119, (r[12] & 0xFF) << 8 | (r[13] & 0xFF));
		// The user id is padded to 8 bytes and is not converted to EBCDIC, unlike the command.
		assertEquals("OPER    ", new String(r, 14, 8, "ISO-8859-1"));
		assertArrayEquals(cmd.getBytes("IBM1047"), Arrays.copyOfRange(r, 48, r.length));
		agent = new Agent(reply(0, 0, false, 8));
		MvsToHost.getFromHost("127.0.0.1", agent.port(), "D TCPIP,,OMPROUTE,RTTABLE", "ADMIN");
		agent.join(5000);
		// Byte 13 carries MVS's command code 30 (0x1E).
		assertEquals(30, agent.request[13]);
		assertArrayEquals("D TCPIP,,OMPROUTE,RTTABLE".getBytes("IBM1047"), Arrays.copyOfRange(agent.request, 48, agent.request.length));
	}

	@Test
	public void aNetstatLineOf18BytesOrLessContinuesTheLineBeforeWithoutItsFirst9() throws Exception {
		// "EZZ2713I ..1025" is 15 bytes, so only "..1025" (its text after the first 9 characters)
		// is joined onto the BOUNDTO line.
		Agent agent = new Agent(reply(0, 0, true, 0, "EZZ2713I   BOUNDTO: 10.1.1.5", "EZZ2713I ..1025", "EZZ2714I   STATE: <LISTEN>"));
		StringBuffer page = new StringBuffer();
		DoNetstat.getFromHost("127.0.0.1", agent.port(), "Netstat Sockets", " ", page);
		// Each NETSTAT line starts with <BR>, and the angle brackets in the text are HTML-escaped.
		assertEquals("<BR>EZZ2713I   BOUNDTO: 10.1.1.5..1025<BR>EZZ2714I   STATE: &lt;LISTEN&gt;", page.toString());
		// VTAM and MVS lines each end with a break, whatever their length; MVS skips 8 bytes first
		agent = new Agent(reply(0, 0, false, 0, "IST097I DISPLAY ACCEPTED", "IST314I END"));
		assertEquals("IST097I DISPLAY ACCEPTED<br>IST314I END<br>",
				VtamToHost.getFromHost("127.0.0.1", agent.port(), "D NET,TRL", "ADMIN").toString());
		agent = new Agent(reply(0, 0, false, 8, "EZZ7847I ROUTING TABLE"));
		assertEquals("EZZ7847I ROUTING TABLE<br>",
				MvsToHost.getFromHost("127.0.0.1", agent.port(), "D TCPIP,,OMPROUTE,RTTABLE", "ADMIN").toString());
	}

	@Test
	public void anAgentThatRefusesGivesTheErrorPageWithItsCodes() throws Exception {
		Agent agent = new Agent(reply(8, 4, true, 0));
		// The buffer starts as "old" to show that the error page replaces whatever the buffer
		// held.
		StringBuffer page = new StringBuffer("old");
		DoNetstat.getFromHost("127.0.0.1", agent.port(), "Netstat drop 12", "ADMIN", page);
		assertTrue(page.toString(), page.indexOf("Error doing command: Netstat drop 12") >= 0
				&& page.indexOf("Return Code: 8 Reason:4.") >= 0 && page.indexOf("old") < 0);
		agent = new Agent(reply(35, 2, false, 0));
		// For VTAM, return code 35 gets its own text, while code 8 shows the raw codes.
		assertTrue(VtamToHost.getFromHost("127.0.0.1", agent.port(), "D NET,ID=A", "ADMIN").indexOf("VTAM APPLICATION NOT ACTIVE") >= 0);
		agent = new Agent(reply(8, 4, false, 0));
		assertTrue(VtamToHost.getFromHost("127.0.0.1", agent.port(), "D NET,ID=A", "ADMIN").indexOf("Return Code: 8 Reason:4.") >= 0);
		agent = new Agent(reply(1, 0, false, 0));
		// For MVS, return code 1 reports a timeout and code 8 a command processor error.
		assertTrue(MvsToHost.getFromHost("127.0.0.1", agent.port(), "D TCPIP", "ADMIN").indexOf("TIMEOUT SUBMITTING COMMAND") >= 0);
		agent = new Agent(reply(8, 4, false, 0));
		assertTrue(MvsToHost.getFromHost("127.0.0.1", agent.port(), "D TCPIP", "ADMIN").indexOf("MVS COMMAND PROCESSOR ERROR") >= 0);
	}

	@Test
	public void aWorkloadOrFtpLogExchangeThatFailsSaysWhy() throws Exception {
		String[] errors = new String[2];
		Vector v = new Vector();
		// With port -1, getWorkLoad returns true and sets the heading UNKNOWN ERROR.
		assertTrue(Command_117.getWorkLoad(new double[5], v, v, v, v, v, v, v, v, v, v, "127.0.0.1", (short) -1, errors, null));
		assertEquals("UNKNOWN ERROR", errors[0]);
		// a monitor that is down
		ServerSocket down = Agent.open();
		// Closing the just-bound socket leaves a port with no listener, so the connect fails and
		// getOpenConnect returns -1.
		down.close();
		errors = new String[2];
		assertEquals(-1, Command_46.getOpenConnect("127.0.0.1", (short) down.getLocalPort(), 0, 0, 0, 0, 2024, 3, 88, 28,
				2024, 88, 0, 0, 23, 59, 0, 59, new String[6000], 0, errors));
		assertEquals("I/O ERROR ACCESSING HOST MONITOR", errors[0]);
	}
}
