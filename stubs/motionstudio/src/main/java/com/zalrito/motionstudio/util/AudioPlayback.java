// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Plays a sound file (e.g. a .wav cue) through the default audio output.
 * start plays it from the beginning; stop ends it. A file that cannot be
 * played (or no audio device) is logged and makes both do nothing.
 */
public class AudioPlayback {
	private final String filePath;

	private Clip clip;

	public AudioPlayback(String filePath) {
		this.filePath = filePath;
	}

	public synchronized void start() {
		try {
			if (clip == null) {
				try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(filePath))) {
					Clip opened = AudioSystem.getClip();
					opened.open(in);
					clip = opened;
				}
			}
			clip.stop();
			clip.setFramePosition(0);
			clip.start();
		} catch (Exception e) {
			LoggingUtil.logError("Could not play " + filePath, e);
		}
	}

	public synchronized void stop() {
		if (clip != null) {
			clip.stop();
		}
	}
}
