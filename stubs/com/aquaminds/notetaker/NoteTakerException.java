// Plain stand-in for the host program's API, which can't be had: not the host's own code.
// Thrown when the host can't answer a request, such as the entry of an applet it did not place.

package com.aquaminds.notetaker;

public class NoteTakerException extends Exception {
	public NoteTakerException(String message) {
		super(message);
	}
}
