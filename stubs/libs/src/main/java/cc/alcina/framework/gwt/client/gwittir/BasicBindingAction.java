// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.gwittir;

import com.totsp.gwittir.client.action.BindingAction;
import com.totsp.gwittir.client.beans.Binding;
import com.totsp.gwittir.client.ui.BoundWidget;

/**
 * The binding action of an editable widget: set() shows the model's value
 * (binding.setLeft()), execute() writes the widget's value back
 * (binding.setRight()).
 */
public class BasicBindingAction implements BindingAction<BoundWidget> {
	private Binding binding;

	@Override
	public void bind(BoundWidget widget) {
	}

	@Override
	public void execute(BoundWidget widget) {
		binding.setRight();
	}

	public Binding getBinding() {
		return this.binding;
	}

	@Override
	public void set(BoundWidget widget) {
		binding.setLeft();
	}

	@Override
	public void unbind(BoundWidget widget) {
	}

	public BasicBindingAction withBinding(Binding binding) {
		this.binding = binding;
		return this;
	}
}
