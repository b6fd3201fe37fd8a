// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Checks for SWT.Verify listeners of text fields: each vetoes the edit (event.doit = false) when
 * the text it would give is not allowed. An empty field is always allowed.
 */
public class ValidateUtil {
	private static final String FILE_NAME_FORBIDDEN = "\\/:*?\"<>|";

	/**
	 * Only digits may be typed.
	 */
	public static void validIntegerEntry(Event event) {
		for (char c : event.text.toCharArray()) {
			if (!Character.isDigit(c)) {
				event.doit = false;
				return;
			}
		}
	}

	/**
	 * The field must hold a whole number from min to max.
	 */
	public static void validIntegerRange(Event event, int min, int max) {
		validIntegerEntry(event);
		String text = resultingText(event);
		if (event.doit && !text.isEmpty()) {
			try {
				long value = Long.parseLong(text);
				event.doit = value >= min && value <= max;
			} catch (NumberFormatException e) {
				event.doit = false;
			}
		}
	}

	/**
	 * The field must hold a decimal number (digits and one point) from min to max.
	 */
	public static void validDoubleRange(Event event, double min, double max) {
		String text = resultingText(event);
		if (text.isEmpty()) {
			return;
		}
		if (!text.matches("[0-9]*\\.?[0-9]*") || text.equals(".")) {
			event.doit = false;
			return;
		}
		double value = Double.parseDouble(text);
		event.doit = value >= min && value <= max;
	}

	/**
	 * The field must be usable in a file name: no path or wildcard characters, no control
	 * characters, at most maxLength characters.
	 */
	public static void validFileNameString(Event event, int maxLength) {
		for (char c : event.text.toCharArray()) {
			if (Character.isISOControl(c) || FILE_NAME_FORBIDDEN.indexOf(c) >= 0) {
				event.doit = false;
				return;
			}
		}
		event.doit = resultingText(event).length() <= maxLength;
	}

	/**
	 * The field's text after the edit: the event's text in place of start..end.
	 */
	private static String resultingText(Event event) {
		if (!(event.widget instanceof Text)) {
			return event.text;
		}
		String current = ((Text) event.widget).getText();
		return current.substring(0, event.start) + event.text + current.substring(event.end);
	}
}
