// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.publication;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * A stored record of a publication: a description of its definition, the
 * definition and the publication (serialized as text).
 */
public abstract class Publication extends Entity<Publication> {
	private static final long serialVersionUID = 1L;

	private String definitionDescription;

	private String definitionSerialized;

	private String serializedPublication;

	public String getDefinitionDescription() {
		return this.definitionDescription;
	}

	public String getDefinitionSerialized() {
		return this.definitionSerialized;
	}

	public String getSerializedPublication() {
		return this.serializedPublication;
	}

	public void setDefinitionDescription(String definitionDescription) {
		String old_definitionDescription = this.definitionDescription;
		this.definitionDescription = definitionDescription;
		propertyChangeSupport().firePropertyChange("definitionDescription",
				old_definitionDescription, definitionDescription);
	}

	public void setDefinitionSerialized(String definitionSerialized) {
		String old_definitionSerialized = this.definitionSerialized;
		this.definitionSerialized = definitionSerialized;
		propertyChangeSupport().firePropertyChange("definitionSerialized",
				old_definitionSerialized, definitionSerialized);
	}

	public void setSerializedPublication(String serializedPublication) {
		String old_serializedPublication = this.serializedPublication;
		this.serializedPublication = serializedPublication;
		propertyChangeSupport().firePropertyChange("serializedPublication",
				old_serializedPublication, serializedPublication);
	}
}
