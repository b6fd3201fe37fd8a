// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * The application's icons (the host's icon files are not here): each is
 * drawn once, on first use of the class on the UI thread, as a glyph in a
 * colour on a transparent square of the size the name ends with (16, 32 or
 * 48 pixels; 32 if none).
 */
public class ImageUtil {
	public static final Image AUDIO_32 = icon("\u266a", SWT.COLOR_DARK_BLUE, 32);

	public static final Image BACKUP_RESTORE_48 = icon("\u21ba", SWT.COLOR_DARK_BLUE, 48);

	public static final Image CALENDAR_16 = icon("31", SWT.COLOR_DARK_BLUE, 16);

	public static final Image CHECK_MARK_GREEN_16 = icon("\u2713", SWT.COLOR_DARK_GREEN, 16);

	public static final Image CHECK_MARK_GREEN_32 = icon("\u2713", SWT.COLOR_DARK_GREEN, 32);

	public static final Image COLLAPSE = icon("\u2212", SWT.COLOR_DARK_BLUE, 16);

	public static final Image COPY_32 = icon("\u2398", SWT.COLOR_DARK_BLUE, 32);

	public static final Image CROSS_RED_32 = icon("\u2717", SWT.COLOR_RED, 32);

	public static final Image DATA_IMPORT_32 = icon("\u21e9", SWT.COLOR_DARK_BLUE, 32);

	public static final Image DOCUMENT_32 = icon("\u2630", SWT.COLOR_DARK_BLUE, 32);

	public static final Image DOWN_ARROW_32 = icon("\u2193", SWT.COLOR_DARK_BLUE, 32);

	public static final Image EDIT_32 = icon("\u270e", SWT.COLOR_DARK_BLUE, 32);

	public static final Image EXIT_CROSS_RED_32 = icon("\u2717", SWT.COLOR_RED, 32);

	public static final Image EXPAND = icon("+", SWT.COLOR_DARK_BLUE, 16);

	public static final Image FOLDER_BLACK_16 = icon("\u25a4", SWT.COLOR_DARK_BLUE, 16);

	public static final Image GEARS_48 = icon("\u2699", SWT.COLOR_DARK_BLUE, 48);

	public static final Image GREEN_SQUARE = icon("\u25a0", SWT.COLOR_DARK_GREEN, 32);

	public static final Image GREEN_SQUARE_REMOTE_RIGHT = icon("\u25a0", SWT.COLOR_DARK_GREEN, 32);

	public static final Image HALT_48 = icon("\u25a0", SWT.COLOR_RED, 48);

	public static final Image LEFT_ARROW_32 = icon("\u2190", SWT.COLOR_DARK_BLUE, 32);

	public static final Image LEFT_ARROW_REMOTE = icon("\u2190", SWT.COLOR_DARK_BLUE, 32);

	public static final Image LIST_32 = icon("\u2261", SWT.COLOR_DARK_BLUE, 32);

	public static final Image MAGNIFYING_GLASS_32 = icon("\u2315", SWT.COLOR_DARK_BLUE, 32);

	public static final Image MINUS_SIGN_32 = icon("\u2212", SWT.COLOR_DARK_BLUE, 32);

	public static final Image MONITOR_48 = icon("\u25ad", SWT.COLOR_DARK_BLUE, 48);

	public static final Image PDF_32 = icon("PDF", SWT.COLOR_RED, 32);

	public static final Image PEOPLE_48 = icon("\u263a", SWT.COLOR_DARK_BLUE, 48);

	public static final Image PLOT_32 = icon("\u223f", SWT.COLOR_DARK_BLUE, 32);

	public static final Image PLUS_SIGN_32 = icon("+", SWT.COLOR_DARK_BLUE, 32);

	public static final Image QUESTION_MARK = icon("?", SWT.COLOR_DARK_BLUE, 32);

	public static final Image RED_CIRCLE = icon("\u25cf", SWT.COLOR_RED, 32);

	public static final Image RED_CIRCLE_REMOTE_RIGHT = icon("\u25cf", SWT.COLOR_RED, 32);

	public static final Image REMOTE_PLAY = icon("\u25b6", SWT.COLOR_DARK_BLUE, 32);

	public static final Image REMOTE_SCREEN = icon("\u25ad", SWT.COLOR_DARK_BLUE, 32);

	public static final Image RIGHT_ARROW_32 = icon("\u2192", SWT.COLOR_DARK_BLUE, 32);

	public static final Image RIGHT_ARROW_REMOTE = icon("\u2192", SWT.COLOR_DARK_BLUE, 32);

	public static final Image SEQUENCE_48 = icon("1\u20262", SWT.COLOR_DARK_BLUE, 48);

	public static final Image SESSION_32 = icon("S", SWT.COLOR_DARK_BLUE, 32);

	public static final Image SPREADSHEET_32 = icon("\u25a6", SWT.COLOR_DARK_BLUE, 32);

	public static final Image TEXT_BUBBLE_16 = icon("\u2026", SWT.COLOR_DARK_BLUE, 16);

	public static final Image TRIAL_32 = icon("T", SWT.COLOR_DARK_BLUE, 32);

	public static final Image UPDATE_32 = icon("\u21bb", SWT.COLOR_DARK_BLUE, 32);

	public static final Image UPDATE_48 = icon("\u21bb", SWT.COLOR_DARK_BLUE, 48);

	public static final Image UPLOAD_32 = icon("\u21e7", SWT.COLOR_DARK_BLUE, 32);

	public static final Image UP_ARROW_32 = icon("\u2191", SWT.COLOR_DARK_BLUE, 32);

	public static final Image VIDEO = icon("\u25b7", SWT.COLOR_DARK_BLUE, 32);

	public static final Image VIDEO_REMOTE = icon("\u25b7", SWT.COLOR_DARK_BLUE, 32);

	public static final Image WARNING_ORANGE_16 = icon("!", SWT.COLOR_DARK_YELLOW, 16);

	public static final Image WARNING_ORANGE_32 = icon("!", SWT.COLOR_DARK_YELLOW, 32);

	public static final Image YELLOW_SQUARE = icon("\u25a0", SWT.COLOR_DARK_YELLOW, 32);

	public static final Image YELLOW_SQUARE_REMOTE_RIGHT = icon("\u25a0", SWT.COLOR_DARK_YELLOW, 32);

	/**
	 * A size x size image with the glyph centred, in the system colour.
	 */
	static Image icon(String glyph, int systemColor, int size) {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Image image = new Image(display, size, size);
		GC gc = new GC(image);
		FontData fontData = display.getSystemFont().getFontData()[0];
		Font font = new Font(display, fontData.getName(), Math.max(6, size * 2 / (glyph.length() > 1 ? 5 : 3)),
				SWT.BOLD);
		try {
			gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(0, 0, size, size);
			gc.setFont(font);
			gc.setForeground(display.getSystemColor(systemColor));
			Point extent = gc.textExtent(glyph);
			gc.drawText(glyph, (size - extent.x) / 2, (size - extent.y) / 2, true);
		} finally {
			gc.dispose();
			font.dispose();
		}
		ImageData data = image.getImageData();
		data.transparentPixel = data.palette.getPixel(display.getSystemColor(SWT.COLOR_WHITE).getRGB());
		image.dispose();
		return new Image(display, data);
	}
}
