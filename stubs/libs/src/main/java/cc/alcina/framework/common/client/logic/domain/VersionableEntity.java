// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.domain;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Column;
import javax.persistence.Version;
import java.util.Date;

/**
 * An entity with a persistent id field, creation/modification dates and a
 * version number (kept up to date by the VersioningEntityListener when
 * persisted).
 */
@MappedSuperclass
public abstract class VersionableEntity<T extends VersionableEntity>
		extends Entity<T> {
	private static final long serialVersionUID = 1L;

	protected long id;

	private Date creationDate;

	private Date lastModificationDate;

	private int versionNumber;

	public Date getCreationDate() {
		return this.creationDate;
	}

	@Override
	@Transient
	public long getId() {
		return this.id;
	}

	public Date getLastModificationDate() {
		return this.lastModificationDate;
	}

	@Version
	@Column(name = "optlock")
	public int getVersionNumber() {
		return this.versionNumber;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	/**
	 * Orders by comparisonString() (nulls first), then as the
	 * EntityComparator does.
	 */
	protected int _compareTo(T o) {
		if (o == null) {
			return 1;
		}
		String s1 = comparisonString();
		String s2 = o.comparisonString();
		if (s1 != null || s2 != null) {
			if (s1 == null) {
				return -1;
			}
			if (s2 == null) {
				return 1;
			}
			int i = s1.compareTo(s2);
			if (i != 0) {
				return i;
			}
		}
		return EntityComparator.INSTANCE.compare(this, o);
	}

	/**
	 * The text _compareTo orders by; null (the default) orders by identity
	 * only.
	 */
	protected String comparisonString() {
		return null;
	}
}
