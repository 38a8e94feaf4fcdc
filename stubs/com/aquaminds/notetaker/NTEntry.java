// Plain stand-in for the host program's API, which can't be had: not the host's own code.
// An entry of a page's outline: its text (none for null) and child entries; the host may place
// an applet on it.

package com.aquaminds.notetaker;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NTEntry {
	/** The entry that each applet is placed on. */
	private static final Map<Applet, NTEntry> hostEntries = new WeakHashMap<Applet, NTEntry>();

	private final NTPage page;
	private final List<NTEntry> children = new ArrayList<NTEntry>();
	private String text = "";

	NTEntry(NTPage page) {
		this.page = page;
	}

	public static NTEntry getHostEntry(Applet applet) throws NoteTakerException {
		NTEntry entry = hostEntries.get(applet);
		if (entry == null) {
			throw new NoteTakerException("The applet is not placed on a notebook entry");
		}
		return entry;
	}

	/** Places the applet on this entry. */
	public void place(Applet applet) {
		hostEntries.put(applet, this);
	}

	public NTPage getPage() {
		return page;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public List<NTEntry> getChildren() {
		return children;
	}
}
