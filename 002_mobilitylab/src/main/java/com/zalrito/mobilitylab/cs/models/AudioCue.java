/*
 * Pairs a boxed time with a path string; either may be null, through the no-argument constructor
 * or the setters, and nothing checks them.
 */
package com.zalrito.mobilitylab.cs.models;

public class AudioCue {

	Integer time;

	String path;

	public AudioCue() {
	}

	public AudioCue(Integer time, String path) {
		super();
		this.time = time;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public Integer getTime() {
		return time;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTime(Integer time) {
		this.time = time;
	}
}
