// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.dialogs;

import com.zalrito.APDMException;
import com.zalrito.motionstudio.datastream.DataStream;
import com.zalrito.motionstudio.datastream.PlotStreamingClient;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.zalrito.swig.DeviceInfoArray;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that streams from the sensors and shows a strip chart of the sensor selected by
 * iPlotDevice. The subclass makes the stream (dataStream, fed to streamingClient) and calls
 * ShowStripChart once, plot() as data arrives and resetPlot() when the sensor or the stream
 * changes. Closing sets closing and stops the stream.
 */
public class StreamDialogBase extends Dialog {
	private static final int[] AXIS_COLORS = { SWT.COLOR_RED, SWT.COLOR_DARK_GREEN, SWT.COLOR_BLUE };

	protected FontRegistry fontRegistry;

	protected Shell parent;

	public DataStream dataStream;

	protected PlotStreamingClient streamingClient;

	/** index of the plotted sensor */
	protected int iPlotDevice = 0;

	/** the streamed sensors, as reported when the stream is ready */
	protected DeviceInfoArray deviceInfos;

	/** least time between two redraws of the chart (ms) */
	protected int samplePeriod = 20;

	protected boolean sdEnabled;

	/** set when the dialog starts closing; stream events are ignored from then on */
	protected boolean closing = false;

	private Canvas stripChart;

	private long lastPlotMillis;

	public StreamDialogBase(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public boolean close() {
		closing = true;
		if (dataStream != null) {
			try {
				dataStream.stop();
			} catch (APDMException e) {
				LoggingUtil.logError("Could not stop the data stream", e);
			}
		}
		return super.close();
	}

	/**
	 * Adds the strip chart to the panel.
	 */
	protected void ShowStripChart(Composite panel) {
		stripChart = new Canvas(panel, SWT.DOUBLE_BUFFERED | SWT.BORDER);
		stripChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		stripChart.setBackground(panel.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		stripChart.addPaintListener(this::paintStripChart);
	}

	/**
	 * Redraws the chart with the latest samples, at most once per samplePeriod.
	 */
	protected void plot() {
		long now = System.currentTimeMillis();
		if (now - lastPlotMillis >= samplePeriod) {
			lastPlotMillis = now;
			redraw();
		}
	}

	/**
	 * Starts the chart afresh (another sensor or stream).
	 */
	protected void resetPlot() {
		lastPlotMillis = 0;
		redraw();
	}

	private void redraw() {
		if (stripChart != null && !stripChart.isDisposed()) {
			stripChart.redraw();
		}
	}

	/**
	 * One line per axis of the plotted sensor's recent samples, scaled to the largest value.
	 */
	private void paintStripChart(PaintEvent event) {
		if (streamingClient == null) {
			return;
		}
		float[][] samples = streamingClient.getRecentSamples(iPlotDevice);
		if (samples == null || samples.length < 2) {
			return;
		}
		Rectangle area = stripChart.getClientArea();
		float max = 1e-6f;
		for (float[] sample : samples) {
			for (float value : sample) {
				max = Math.max(max, Math.abs(value));
			}
		}
		GC gc = event.gc;
		int mid = area.height / 2;
		gc.setForeground(stripChart.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		gc.drawLine(0, mid, area.width, mid);
		for (int axis = 0; axis < samples[0].length && axis < AXIS_COLORS.length; axis++) {
			gc.setForeground(stripChart.getDisplay().getSystemColor(AXIS_COLORS[axis]));
			int[] points = new int[samples.length * 2];
			for (int idx = 0; idx < samples.length; idx++) {
				points[idx * 2] = idx * (area.width - 1) / (samples.length - 1);
				points[idx * 2 + 1] = mid - Math.round(samples[idx][axis] / max * (mid - 2));
			}
			gc.drawPolyline(points);
		}
	}
}
