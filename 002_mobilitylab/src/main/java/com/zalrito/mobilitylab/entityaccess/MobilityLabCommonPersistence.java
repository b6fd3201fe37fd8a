/*
 * Stateless EJB that supplies the framework's common persistence with this application's entity
 * manager, projection rule and log-record writing. log() may drop a message that matches an
 * instance-configured regex before it builds a LogRecord. persistLogRecord() then stamps the
 * record with the current user, client IP, client instance id and host, persists it and publishes
 * it on the persistent-log topic. The entity manager is injected by the container, or passed in
 * through the test constructor or the setter.
 */
package com.zalrito.mobilitylab.entityaccess;

import cc.alcina.framework.common.client.log.ILogRecord;
import cc.alcina.framework.common.client.logic.permissions.IGroup;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.logic.EntityLayerUtils;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;
import cc.alcina.framework.entity.persistence.CommonPersistenceLocal;
import cc.alcina.framework.entity.projection.GraphProjection;

import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabInstanceProperties;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;

import java.util.Date;
import java.util.regex.Pattern;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.proxy.LazyInitializer;

@Stateless
public class MobilityLabCommonPersistence extends CommonPersistenceBase
		implements CommonPersistenceLocal {
	/**
	 * Both names come from the simple class name; MobilityLabBeanProvider appends LocalJNDIName to
	 * its global prefix.
	 */
	public static final String RemoteJNDIName = MobilityLabCommonPersistence.class
			.getSimpleName() + "/remote";

	public static final String LocalJNDIName = MobilityLabCommonPersistence.class
			.getSimpleName();

	@PersistenceContext
	private EntityManager entityManager;

	public MobilityLabCommonPersistence() {
	}

	/**
	 * this is to support testing
	 */
	public MobilityLabCommonPersistence(EntityManager em) {
		super(em);
	}

	@Override
	protected GraphProjection.InstantiateImplCallback createUserAndGroupInstantiator() {
		// Tells graph projection to instantiate a lazy proxy only when its persistent class is a
		// user or group type; every other proxy gives false.
		return new GraphProjection.InstantiateImplCallback<LazyInitializer>() {
			@Override
			public boolean instantiateLazyInitializer(
					LazyInitializer initializer,
					GraphProjection.GraphProjectionContext context) {
				Class persistentClass = initializer.getPersistentClass();
				if (IUser.class.isAssignableFrom(persistentClass)
						|| IGroup.class
								.isAssignableFrom(persistentClass)) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public EntityManager getEntityManager() {
		return this.entityManager;
	}

	@Override
	public long log(String message, String componentKey) {
		// The drop filter runs only for a non-null message while MobilityLabObjects reports
		// current objects; otherwise every message is stored.
		if (message != null && MobilityLabObjects.has()) {
			MobilityLabInstanceProperties instanceProperties = MobilityLabObjects.current()
					.getMobilityLabInstanceProperties();
			if (Ax.notBlank(instanceProperties
					.getPersistentLogDropIfMatchesRegex())) {
				// The pattern is compiled on every call. matches() needs the whole message to
				// match, and DOTALL lets . span newlines, so .*ping.* drops a multi-line message
				// that contains ping anywhere.
				Pattern pattern = Pattern.compile(instanceProperties
						.getPersistentLogDropIfMatchesRegex(),
						Pattern.DOTALL);
				if (pattern.matcher(message).matches()) {
					// we allow no further processing (such as admin logs etc)
					// - so no need for a pipeline-type structure
					return 0;
				}
			}
		}
		LogRecord l = new LogRecord();
		l.setCreatedOn(new Date());
		l.setComponentKey(componentKey);
		l.setText(message);
		return persistLogRecord(l);
	}

	@Override
	public <T extends ILogRecord> long persistLogRecord(T record) {
		// The cast means any record passed here must be this application's LogRecord; any other
		// ILogRecord type throws ClassCastException.
		LogRecord logRecord = (LogRecord) record;
		logRecord.setUser(MobilityLabUser.current());
		logRecord.setIpAddress(LooseContext.getString(
				CONTEXT_CLIENT_IP_ADDRESS));
		logRecord.setClientInstanceId((Long) LooseContext
				.get(CONTEXT_CLIENT_INSTANCE_ID));
		logRecord.setHost(EntityLayerUtils.getLocalHostName());
		getEntityManager().persist(logRecord);
		// Publishing comes after persist, so subscribers get a record already handed to the entity
		// manager.
		ILogRecord.topicPersistentLog.publish(logRecord);
		return logRecord.getId();
	}

	@Override
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}
}
