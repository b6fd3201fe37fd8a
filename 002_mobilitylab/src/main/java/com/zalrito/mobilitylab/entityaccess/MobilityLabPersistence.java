/*
 * Stateless EJB holding the application's own persistence operations: seeding the system groups
 * and users, reading the max transform id, the last login time and the visible groups, fetching
 * studies from the domain, and refreshing model refs on a range of transform events. It works on a
 * container-injected entity manager and factory, or on a test-supplied entity manager, and wraps
 * that manager in a MobilityLabCommonPersistence on first use. Its two nested classes plug into
 * the framework: one hands out JDBC connections from MobilityLabConnections, and one filters
 * projected graphs, dropping deleted MxEntity objects unless set to keep them and ordering a
 * role's study permissions.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.util.AlcinaCollectors;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.entity.persistence.AppPersistenceBase;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;
import cc.alcina.framework.entity.persistence.CommonPersistenceLocal;
import cc.alcina.framework.entity.projection.CollectionProjectionFilter;
import cc.alcina.framework.entity.projection.GraphProjection;
import cc.alcina.framework.entity.util.UnixCrypt;

import com.zalrito.mobilitylab.cs.persistent.LogMessageTypeMx;
import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.domain.FilterDeletedLoadTask;
import com.zalrito.mobilitylab.j2seentities.DomainTransformEventPersistentImpl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;

@Stateless
public class MobilityLabPersistence extends AppPersistenceBase
		implements MobilityLabPersistenceLocal {
	// used to suppress metric logging
	public static final String CONTEXT_NO_METRICS = MobilityLabPersistence.class
			.getName() + ".CONTEXT_NO_METRICS";

	public static final String RemoteJNDIName = MobilityLabPersistence.class
			.getSimpleName()
			+ "/remote";

	public static final String LocalJNDIName = MobilityLabPersistence.class
			.getSimpleName();

	/**
	 * Metric key that MobilityLabConnections.initDomainStore uses to time domain store startup.
	 */
	static final String MT_CACHE_DOMAIN_STORE = "domainStore";

	@PersistenceContext
	protected EntityManager em;

	@PersistenceUnit
	protected EntityManagerFactory factory;

	public MobilityLabPersistence() {
		// Passing null leaves em as the container injected it.
		this(null);
	}

	/**
	 * this is to support testing
	 */
	public MobilityLabPersistence(EntityManager entityManager) {
		if (entityManager != null) {
			em = entityManager;
		}
	}

	/**
	 * ensure system groups and users are created in db.
	 */
	protected void createSystemGroupsAndUsers() {
		// Each group is created only when no group of that exact name exists, so a rerun, or a
		// partly seeded database, creates only the missing ones. Every branch that runs leaves its
		// new user as PermissionsManager's current user, so after a full first run the current
		// user is the admin user.
		String n;
		n = "system";
		if (getGroupByName(n) == null) {
			// The current user is cleared before the system user exists, then set to the new
			// system user once it is built.
			PermissionsManager.get().setUser(null);
			MobilityLabGroup g = new MobilityLabGroup();
			// Persisted before its properties are set; since it is then managed, the later setter
			// changes are still written at flush.
			em.persist(g);
			g.setGroupName(n);
			MobilityLabUser u = new MobilityLabUser();
			em.persist(u);
			u.setUserName("system_user");
			g.getMemberUsers().add(u);
			u.setSystem(true);
			PermissionsManager.get().setUser(u);
		}
		n = "anonymous";
		if (getGroupByName(n) == null) {
			MobilityLabGroup g = new MobilityLabGroup();
			em.persist(g);
			g.setGroupName(n);
			MobilityLabUser u = new MobilityLabUser();
			em.persist(u);
			u.setUserName("anonymous");
			g.getMemberUsers().add(u);
			u.setSystem(true);
			PermissionsManager.get().setUser(u);
		}
		n = "Administrators";
		if (getGroupByName(n) == null) {
			MobilityLabGroup g = new MobilityLabGroup();
			g.setGroupName(n);
			em.persist(g);
			MobilityLabUser u = new MobilityLabUser();
			em.persist(u);
			// the salt is the user name
			u.setUserName("admin@nodomain.com");
			g.getMemberUsers().add(u);
			u.setSalt(u.getUserName());
			// UnixCrypt takes the salt, which here is the user name, first and the plain password
			// second.
			u.setPassword(UnixCrypt.crypt(u.getSalt(), "admin"));
			PermissionsManager.get().setUser(u);
		}
	}

	@Override
	public void ensureSystemGroupsAndUsers() {
		createSystemGroupsAndUsers();
	}

	protected CommonPersistenceLocal getCommonPersistence() {
		// Built once, on first use, around em and reused after that.
		if (commonPersistence == null) {
			commonPersistence = new MobilityLabCommonPersistence(em);
		}
		return commonPersistence;
	}

	@Override
	public EntityManager getEntityManager() {
		return em;
	}

	@Override
	protected EntityManagerFactory getEntityManagerFactory() {
		return factory;
	}

	MobilityLabGroup getGroupByName(String name) {
		@SuppressWarnings("unchecked")
		List<MobilityLabGroup> l = (List<MobilityLabGroup>) em
				.createQuery("from MobilityLabGroup g where g.groupName = ?1")
				.setParameter(1, name).getResultList();
		// Returns the first match, or null when there is none; with duplicate names the list order
		// decides, since the query has no ordering.
		return l.size() == 0 ? null : l.get(0);
	}

	@Override
	public long getMaxTransformId() {
		String implName = DomainTransformEventPersistentImpl.class
				.getSimpleName();
		// On an empty table max(id) gives null; the result goes through CommonUtils.lv before it
		// is returned.
		Long maxId = (Long) em.createQuery(Ax.format("select max(id) from %s",
				implName)).getSingleResult();
		return CommonUtils.lv(maxId);
	}

	@Override
	public Study getStudy(long id) {
		return Domain.find(Study.class, id);
	}

	/**
	 * Returns creation date in long format of last login message. In ms.
	 */
	@Override
	public long getLastLoginMessageCreationDate() {
		@SuppressWarnings("unchecked")
		List<LogRecord> resultList = em
				.createQuery("from LogRecord where componentKey=?1 order by id desc")
				.setParameter(1, LogMessageTypeMx.LOGIN.toString())
				.setMaxResults(1).getResultList();
		return resultList.stream().map(LogRecord::getCreatedOn).findFirst()
				.orElse(new Date(0)).getTime();
	}

	@Override
	public List<MobilityLabGroup> getVisibleGroups() {
		// Each of the current user's groups is swapped for the domain's copy through Domain.find,
		// and the caller gets a fresh ArrayList.
		Collection<MobilityLabGroup> groups = PermissionsManager.get()
				.getUserGroups().values();
		List<MobilityLabGroup> rawGroups = groups.stream()
				.map(dg -> Domain.<MobilityLabGroup> find(dg))
				.collect(Collectors.toList());
		return new ArrayList<>(rawGroups);
	}

	@Override
	public void runDbUpdatersPostCache() throws Exception {
		runDbUpdaters(false);
	}

	@Override
	public void runInitExTransaction0() throws Exception {
		// Calls init() on the EJB found through JNDI rather than on this instance, so the call
		// goes through the container-managed bean.
		MobilityLabBeanProvider.get().getMobilityLabPersistenceBean().init();
	}

	@Override
	public void updateTransformRefs(long fromId, long toId) {
		String implName = DomainTransformEventPersistentImpl.class
				.getSimpleName();
		// The range is half-open: fromId 100 and toId 200 cover ids 100 to 199.
		List<DomainTransformEventPersistentImpl> transforms = em
				.createQuery(
						Ax.format("select distinct dte from %s dte where id>=?1 and id<?2",
								implName))
				.setParameter(1, fromId).setParameter(2, toId).getResultList();
		for (DomainTransformEventPersistentImpl transform : transforms) {
			// Each loaded event is managed by em, so whatever populateModelRefs changes on it is
			// written at flush.
			transform.populateModelRefs(null);
		}
	}

	/**
	 * Connection provider for the common persistence layer; every call returns a new direct JDBC
	 * connection from MobilityLabConnections.
	 */
	public static class CommonPersistenceConnectionProviderMbex extends
			CommonPersistenceBase.CommonPersistenceConnectionProvider {
		@Override
		public Connection getConnection() {
			return MobilityLabConnections.getConnection();
		}
	}

	@Registration(value = CollectionProjectionFilter.class, priority = Registration.Priority.PREFERRED_LIBRARY)
	public static class MobilityLabDefaultDataFilter
			extends CollectionProjectionFilter {
		/**
		 * Fixed when the filter is built, from FilterDeletedLoadTask, so a later change to that
		 * setting does not affect an existing filter.
		 */
		boolean projectDeletedObjects;

		public MobilityLabDefaultDataFilter() {
			projectDeletedObjects = !FilterDeletedLoadTask
					.filterDeletedObjects();
		}

		@Override
		public <T> T filterData(T original, T projected,
				GraphProjection.GraphProjectionContext context,
				GraphProjection graphProjection) throws Exception {
			// Returning null leaves the deleted entity out of the projection; this happens only
			// when deleted objects are being filtered.
			if (original instanceof MxEntity
					&& ((MxEntity) original).provideDeleted()
					&& !projectDeletedObjects) {
				return null;
			}
			// sort study permissions of a role by name (case-insensitive)
			if ("studyPermissions".equals(context.fieldName)
					&& context.sourceOwner instanceof StudyRole
					&& original instanceof LinkedHashSet) {
				// Replaced by a new LinkedHashSet sorted by each permission's lower-cased
				// toString, so Beta, alpha, Gamma become alpha, Beta, Gamma; only the copy passed
				// on to super is reordered.
				original =
						(T) ((LinkedHashSet) original).stream().sorted(Comparator
								.comparing(o -> ((StudyPermission) o).toString()
										.toLowerCase()))
								.collect(AlcinaCollectors.toLinkedHashSet());
			}
			return super.filterData(original, projected, context,
					graphProjection);
		}
	}
}
