// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domaintransform;

import javax.persistence.MappedSuperclass;
import cc.alcina.framework.common.client.logic.domain.VersionableEntity;

/**
 * An installation of a client (its data is declared by the application's
 * mapped subclass).
 */
@MappedSuperclass
public abstract class Iid extends VersionableEntity<Iid> {
	private static final long serialVersionUID = 1L;
}
