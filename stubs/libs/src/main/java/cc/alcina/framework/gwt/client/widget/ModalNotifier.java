// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.widget;

/**
 * A progress notice shown while a long step runs: on/off, a message, and
 * whether it masks (blocks) the screen. In this JVM client the notice is
 * printed on the console.
 */
public class ModalNotifier {
	private String message;

	private boolean masking = true;

	private boolean on;

	public ModalNotifier(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}

	public boolean isMasking() {
		return this.masking;
	}

	public boolean isOn() {
		return this.on;
	}

	public void modalOff() {
		on = false;
	}

	public void modalOn() {
		if (!on) {
			on = true;
			System.out.println("[notice] " + message);
		}
	}

	public void setMasking(boolean masking) {
		this.masking = masking;
	}

	public void setStatus(String message) {
		this.message = message;
		if (on) {
			System.out.println("[notice] " + message);
		}
	}
}
