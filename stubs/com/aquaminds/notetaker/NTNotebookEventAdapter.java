// Plain stand-in for the host program's API, which can't be had: not the host's own code.
// Receives the notebook's events for an applet; subclasses override notebookEvent.

package com.aquaminds.notetaker;

import java.applet.Applet;

public class NTNotebookEventAdapter {
	/** The applet these events are for. */
	protected final Applet applet;

	public NTNotebookEventAdapter(Applet applet) {
		this.applet = applet;
	}

	public void notebookEvent(NTEvent event) {
	}
}
