// Plain stand-in for the host program's API, which can't be had: not the host's own code.
// A notebook page: its background, fired as the "background" property, its outline of entries and
// whether it was edited.

package com.aquaminds.notetaker;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class NTPage {
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final NTNotebook notebook;
	private final List<NTEntry> entries = new ArrayList<NTEntry>();
	private Color background = new Color(255, 255, 235);
	private boolean edited;

	public NTPage(NTNotebook notebook) {
		this.notebook = notebook;
	}

	public NTNotebook getNotebook() {
		return notebook;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color color) {
		Color old = background;
		background = color;
		changes.firePropertyChange("background", old, color);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
		changes.addPropertyChangeListener(name, listener);
	}

	/** The page's top-level entries. */
	public List<NTEntry> getEntries() {
		return entries;
	}

	/** A new empty entry, the last child of parent, or of the page when parent is null. */
	public NTEntry createEntry(NTEntry parent) {
		NTEntry entry = new NTEntry(this);
		(parent == null ? entries : parent.getChildren()).add(entry);
		return entry;
	}

	public void setEdited() {
		edited = true;
	}

	public boolean isEdited() {
		return edited;
	}

	public void clearEdited() {
		edited = false;
	}
}
