// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.csobjects;

import cc.alcina.framework.common.client.logic.domain.Entity;

/**
 * Base of the project's older mapped entities (DomainBase): an Entity whose
 * id mapping is left to the subclass.
 */
public abstract class AbstractDomainBase<T extends AbstractDomainBase>
		extends Entity<T> {
	private static final long serialVersionUID = 1L;
}
