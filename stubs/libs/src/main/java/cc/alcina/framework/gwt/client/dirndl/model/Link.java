// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.dirndl.model;

/**
 * A link (or button) model: its element tag ("a" unless changed), CSS
 * class, text and target.
 */
public class Link extends Model {
	private String tag = "a";

	private String className;

	private String text;

	private String href;

	public String getClassName() {
		return this.className;
	}

	public String getHref() {
		return this.href;
	}

	public String getTag() {
		return this.tag;
	}

	public String getText() {
		return this.text;
	}

	public void setClassName(String className) {
		String old_className = this.className;
		this.className = className;
		propertyChangeSupport().firePropertyChange("className", old_className,
				className);
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setTag(String tag) {
		String old_tag = this.tag;
		this.tag = tag;
		propertyChangeSupport().firePropertyChange("tag", old_tag, tag);
	}

	public void setText(String text) {
		this.text = text;
	}
}
