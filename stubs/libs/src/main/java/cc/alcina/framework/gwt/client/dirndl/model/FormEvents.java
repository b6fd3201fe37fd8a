// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

/**
 * Events of a form.
 */
public class FormEvents {
	/**
	 * The form's values failed validation.
	 */
	public static class ValidationFailed {
		private final FormModel formModel;

		public ValidationFailed(FormModel formModel) {
			this.formModel = formModel;
		}

		public FormModel getFormModel() {
			return this.formModel;
		}

		public interface Handler {
			void onValidationFailed(ValidationFailed event);
		}
	}
}
