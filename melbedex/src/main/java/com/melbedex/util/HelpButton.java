package com.melbedex.util;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.HelpSet;

/**
 * HelpButton is the Help button of the menu bar: pressing it opens the help set
 * named by the HELPSETURL parameter (taken against the page the applet sits on)
 * in the JavaHelp viewer.
 */
public class HelpButton extends Applet implements ActionListener {

	public void init() {
		Button help = new Button("Help");
		help.addActionListener(this);
		setLayout(new BorderLayout());
		add(help, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			URL url = new URL(getDocumentBase(), getParameter("HELPSETURL"));
			HelpSet hs = new HelpSet(getClass().getClassLoader(), url);
			hs.createHelpBroker().setDisplayed(true);
		} catch (Exception ex) {
			showStatus("Help: " + ex);
		}
	}
}
