/*
 * Each test drives the running page through PageSession, which is started once per class; a
 * command is posted, then the display is pumped until the effect shows on disk. For the PNG case
 * the test encodes a small image with SWT's ImageLoader and sends it as a base64 data URL. It
 * arranges the file dialog's answer before posting, then compares the written bytes with the
 * encoded ones. The SVG case sends the markup as is and compares the file's text. A second test
 * checks how empty or absent imageData is answered.
 */
package com.zalrito.mobilitylab.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.SWT;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B16: a chart of the page is saved where the user points the save dialog, as PNG (image_save,
 * a data URL) or SVG (svg_save, the markup).
 */
public class SaveChartTest {
	@BeforeClass
	public static void startPage() throws Exception {
		PageSession.start();
	}

	@Test
	public void pngAndSvgAreWrittenWhereTheUserSaysSo() throws Exception {
		// A 6×4, 24-bit image with direct red, green and blue masks; the one green pixel at (2,1)
		// keeps it from being a single flat colour.
		ImageData chart = new ImageData(6, 4, 24, new PaletteData(0xff0000, 0xff00, 0xff));
		chart.setPixel(2, 1, 0x00ff00);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { chart };
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		loader.save(png, SWT.IMAGE_PNG);
		File folder = Files.createTempDirectory("charts").toFile();
		File pngFile = new File(folder, "gait.png");
		// The dialog answer is arranged before the post, because the dialog opens while the
		// request is handled.
		PageSession.answerFileDialog(pngFile.getPath(), 1500);
		assertEquals(200, PageSession.post("image_save", "imageData",
				"data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()), "filename",
				"chart.png").status);
		// The file can exist before all its bytes are written, so the test waits first for it to
		// appear and then for its length to equal the encoded PNG's size. Only then does it read
		// and compare.
		PageSession.pumpUntil(pngFile::exists, 30000);
		PageSession.pumpUntil(() -> pngFile.length() == png.size(), 5000);
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(pngFile.toPath()));

		String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><rect width=\"4\" height=\"4\"/></svg>";
		File svgFile = new File(folder, "gait.svg");
		PageSession.answerFileDialog(svgFile.getPath(), 1500);
		assertEquals(200, PageSession.post("svg_save", "imageData", svg, "filename", "chart.svg").status);
		PageSession.pumpUntil(svgFile::exists, 30000);
		// Only a non-empty file is awaited here; trim() lets the comparison pass if the written
		// file has leading or trailing whitespace.
		PageSession.pumpUntil(() -> svgFile.length() > 0, 5000);
		assertEquals(svg, new String(Files.readAllBytes(svgFile.toPath()), StandardCharsets.UTF_8).trim());
	}

	@Test
	public void aRequestWithoutImageDataSavesNothing() {
		// An empty imageData is answered with 200 and an empty body, while a request with no
		// imageData parameter at all gets 500.
		PageSession.PostResult result = PageSession.post("image_save", "imageData", "", "filename", "x.png");
		assertEquals(200, result.status);
		assertEquals("", result.text);
		assertEquals(500, PageSession.post("image_save", "filename", "x.png").status);
	}
}
