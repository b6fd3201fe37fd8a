// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.gwittir.validator;

import com.totsp.gwittir.client.validator.Validator;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.reflection.Property;

/**
 * A validator that compares the new value with the entity being edited:
 * before validate() the caller passes the property being validated
 * (onProperty) and the entity that holds it (setSourceObject).
 */
public interface RequiresSourceValidator extends Validator {
	void onProperty(Property property);

	void setSourceObject(Entity sourceObject);
}
