package com.melbedex.util;

import java.io.Serializable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The logged-on session's entry in the host's user profile, kept under the browser's address.
 * When Logon binds it to the session, it writes userId%sessionId%creationTime% for the session's
 * host and port, as LogonToNewHost does; CFunctions.gotUserIdNew checks it later.
 */
public class SessionProfile implements HttpSessionBindingListener, Serializable {

	private String remoteAddress;
	private String userId;

	public SessionProfile(String remoteAddress, String userId) {
		this.remoteAddress = remoteAddress;
		this.userId = userId;
	}

	public void valueBound(HttpSessionBindingEvent event) {
		HttpSession session = event.getSession();
		String address = (String) session.getAttribute("HostAddress");
		String port = (String) session.getAttribute("Port");
		short portNum;
		try {
			portNum = Short.parseShort(port);
		} catch (NumberFormatException e) {
			return;
		}
		String newProfileStr = userId + "%" + session.getId() + "%" + session.getCreationTime() + "%";
		CFunctions.updateUserProfile(address, portNum, remoteAddress, newProfileStr);
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
	}
}
