// Plain stand-in for the host program's API, which can't be had: not the host's own code.
// A notebook: its entry font, fired as the "entryFont" property, and its event listeners.

package com.aquaminds.notetaker;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class NTNotebook {
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final List<NTNotebookEventAdapter> eventListeners = new ArrayList<NTNotebookEventAdapter>();
	private Font entryFont = new Font("SansSerif", Font.PLAIN, 14);

	public Font getEntryFont() {
		return entryFont;
	}

	public void setEntryFont(Font font) {
		Font old = entryFont;
		entryFont = font;
		changes.firePropertyChange("entryFont", old, font);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(name, listener);
	}

	public void addNotebookEventListener(NTNotebookEventAdapter listener) {
		eventListeners.add(listener);
	}

	/** Sends an event of this type to every listener. */
	public void sendEvent(int type) {
		NTEvent event = new NTEvent(type);
		for (NTNotebookEventAdapter listener : eventListeners) {
			listener.notebookEvent(event);
		}
	}
}
