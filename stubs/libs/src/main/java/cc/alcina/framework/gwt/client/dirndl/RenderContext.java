// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import com.totsp.gwittir.client.validator.ValidationFeedback;

/**
 * Settings in force while a model is rendered (per thread), as a stack:
 * push() starts a frame that copies the current settings, pop() restores
 * the previous ones.
 */
public class RenderContext {
	private static final ThreadLocal<RenderContext> CONTEXT = ThreadLocal
			.withInitial(RenderContext::new);

	public static RenderContext get() {
		return CONTEXT.get();
	}

	private final Deque<Frame> frames = new ArrayDeque<>();

	private Frame current = new Frame();

	public Function<String, ValidationFeedback> getValidationFeedbackSupplier() {
		return current.validationFeedbackSupplier;
	}

	public void pop() {
		current = frames.pop();
	}

	public void push() {
		frames.push(current);
		Frame frame = new Frame();
		frame.validationFeedbackSupplier = current.validationFeedbackSupplier;
		current = frame;
	}

	public void setValidationFeedbackSupplier(
			Function<String, ValidationFeedback> validationFeedbackSupplier) {
		current.validationFeedbackSupplier = validationFeedbackSupplier;
	}

	static class Frame {
		Function<String, ValidationFeedback> validationFeedbackSupplier;
	}
}
