// Plain stand-in for the host program's API, which can't be had: not the host's own code.
// A notebook event, known by its type number (1 save, 10 cut, 11 copy, 12 paste, 13 select all).

package com.aquaminds.notetaker;

public class NTEvent {
	private final int type;

	public NTEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
