// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays sound files (e.g. .wav cues) through the default audio output (javax.sound.sampled).
 */
public class MediaUtil {
	/**
	 * Starts playing the file on a thread of its own and returns its stream: closing the stream
	 * ends the playing. Null (logged) when the file cannot be read as audio.
	 */
	public static AudioInputStream playSoundFromDirectory(String filePath) {
		try {
			AudioInputStream stream = AudioSystem.getAudioInputStream(
					new BufferedInputStream(new FileInputStream(filePath)));
			Thread thread = new Thread(() -> play(stream, filePath), "MediaUtil " + filePath);
			thread.setDaemon(true);
			thread.start();
			return stream;
		} catch (Exception e) {
			LoggingUtil.logError("Could not play " + filePath, e);
			return null;
		}
	}

	/**
	 * Plays the file of the plug-in's folder to its end (on the calling thread).
	 */
	public static void playSoundFromPlugin(String pluginId, String directory, String fileName) {
		File file = WorkspaceUtil.getFileFromPlugin(pluginId, directory, fileName);
		try {
			play(AudioSystem.getAudioInputStream(file), file.getPath());
		} catch (Exception e) {
			LoggingUtil.logError("Could not play " + file, e);
		}
	}

	private static void play(AudioInputStream stream, String name) {
		try (AudioInputStream in = stream;
				SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat())) {
			line.open(in.getFormat());
			line.start();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				line.write(buffer, 0, read);
			}
			line.drain();
		} catch (IOException e) {
			// the stream was closed: playing ends here
		} catch (Exception e) {
			LoggingUtil.logError("Could not play " + name, e);
		}
	}
}
