/*
 * Tells the domain store which entity classes to hold and how to index them. The constructor
 * registers plain classes, classes given property names, lazy classes, job and publication
 * configuration, and the deleted-object filter. Two custom descriptors add a unique,
 * case-insensitive username projection, read by MobilityLabDomain, and a Trial lookup by data
 * upload id, read by getTrial. After warmup, the job and publication domains are notified in turn.
 */
package com.zalrito.mobilitylab.domain;

import cc.alcina.framework.common.client.domain.BaseProjection;
import cc.alcina.framework.common.client.domain.DomainClassDescriptor;
import cc.alcina.framework.common.client.domain.DomainLookup;
import cc.alcina.framework.common.client.domain.DomainStoreLookupDescriptor;
import cc.alcina.framework.common.client.logic.domaintransform.ClassRef;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.util.PropertyPath;
import cc.alcina.framework.entity.persistence.domain.DomainStore;
import cc.alcina.framework.entity.persistence.domain.DomainStoreDescriptor;
import cc.alcina.framework.entity.persistence.domain.descriptor.JobDomain;
import cc.alcina.framework.entity.persistence.domain.descriptor.PublicationDomain;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;

import com.zalrito.mobilitylab.cs.persistent.AuthenticationSessionAttributeImpl;
import com.zalrito.mobilitylab.cs.persistent.AuthenticationSessionImpl;
import com.zalrito.mobilitylab.cs.persistent.ClassRefImpl;
import com.zalrito.mobilitylab.cs.persistent.ClientInstanceImpl;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.ErtGssoUser;
import com.zalrito.mobilitylab.cs.persistent.IidImpl;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.LoginAttemptImpl;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.PublicationImpl;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Subject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.TestDefinitionOrderedReference;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.persistent.UserPropertyImpl;
import com.zalrito.mobilitylab.cs.persistent.VideoRecording;
import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfiguration;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationConfigurationElement;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataChunk;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceDataFile;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceLogMessage;
import com.zalrito.mobilitylab.entityaccess.LocalDbProperty;
import com.zalrito.mobilitylab.j2seentities.DomainTransformEventPersistentImpl;
import com.zalrito.mobilitylab.j2seentities.DomainTransformRequestPersistentImpl;

import java.util.NoSuchElementException;
import java.util.Set;

public class MobilityLabDomainDescriptor extends DomainStoreDescriptor {
	/**
	 * Added through addClasses, with no property names, unlike the classes registered one by one
	 * in the constructor.
	 */
	public static final Class[] DOMAIN_CLASSES = new Class[] { DataUpload.class, Metric.class,
			MobilityLabGroup.class, ProtocolDefinition.class, Session.class, Study.class,
			StudyMembership.class, StudySubject.class, Subject.class, TestDefinition.class,
			VideoRecording.class, StudyProperty.class, TrialAnnotation.class, Site.class,
			StudyRole.class, IntegrityConstraint.class, ErtGssoUser.class, ClassRefImpl.class,
			Device.class, DeviceLogMessage.class, DeviceAllocation.class, LocalDbProperty.class,
			DeviceAllocationGroup.class, DeviceAllocationConfiguration.class,
			DeviceAllocationConfigurationElement.class, DeviceDataChunk.class,
			TestDefinitionOrderedReference.class };

	/**
	 * Package-private so MobilityLabDomain can reach its byUsernameProjection.
	 */
	MobilityLabUserDescriptor userDomainDescriptor;

	/**
	 * Kept so getTrial can reach its data-upload lookup.
	 */
	private TrialDescriptor trialCacheDescriptor;

	public MobilityLabDomainDescriptor() {
		addClasses(DOMAIN_CLASSES);
		addClassDescriptor(LoginAttemptImpl.class, "userNameLowerCase");
		trialCacheDescriptor = new TrialDescriptor();
		addClassDescriptor(trialCacheDescriptor);
		userDomainDescriptor = new MobilityLabUserDescriptor();
		addClassDescriptor(userDomainDescriptor);
		addClassDescriptor(DeviceDataFile.class, "device");
		// For this and the other descriptors marked here, the lazy flag is set on the descriptor
		// that addClassDescriptor returns.
		addClassDescriptor(IidImpl.class, "instanceId").lazy = true;
		addClassDescriptor(AuthenticationSessionImpl.class, "sessionId", "gssoSession").lazy = true;
		addClassDescriptor(ClientInstanceImpl.class, "iid").lazy = true;
		addClassDescriptor(AuthenticationSessionAttributeImpl.class,
				new String[] {}).lazy = true;
		addClassDescriptor(UserPropertyImpl.class, "user", "key");
		addClassDescriptor(PublicationImpl.class, new String[] {}).lazy = true;
		JobDomain.get().configureDescriptor(this);
		PublicationDomain.get().configureDescriptor(this);
		// A null class is passed; filter and wrap test each object with instanceof MxEntity rather
		// than relying on that class.
		preProvideTasks.add(new FilterDeletedLoadTask<>(null));
	}

	public Class<? extends DomainTransformRequestPersistent>
			getDomainTransformRequestPersistentClass() {
		return DomainTransformRequestPersistentImpl.class;
	}

	public Class<? extends ClassRef> getShadowClassRefClass() {
		return ClassRefImpl.class;
	}

	public Class<? extends DomainTransformEvent> getShadowDomainTransformEventPersistentClass() {
		return (Class<? extends DomainTransformEvent>) (Class) DomainTransformEventPersistentImpl.class;
	}

	/**
	 * A null upload returns null without a lookup. If several trials share an upload, the one
	 * returned follows the set's iteration order.
	 */
	public Trial getTrial(DataUpload dataUpload) {
		if (dataUpload == null) {
			return null;
		}
		// The lookup is keyed by Long, as TrialLookupDescriptor declares, so the upload's id
		// matches directly.
		DomainLookup lookup = trialCacheDescriptor.byDataUploadIdDescriptor.getLookup();
		Set<Trial> trials = lookup.get(dataUpload.getId());
		if (trials == null || trials.isEmpty()) {
			return null;
		} else {
			// An empty iterator here is caught, its stack trace printed, and treated as no trial.
			try {
				return trials.iterator().next();
			} catch (NoSuchElementException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public void onWarmupComplete(DomainStore domainStore) {
		// The base warmup handling runs first, then the job domain gets the store's persistence
		// events, then the publication domain gets the store.
		super.onWarmupComplete(domainStore);
		JobDomain.get().onDomainWarmupComplete(domainStore.getPersistenceEvents());
		PublicationDomain.get().onWarmupComplete(domainStore);
	}

	/**
	 * Maps each lowercased user name to its user, so "Bob.Smith" is stored under "bob.smith".
	 * Because isUnique returns true, there is one user per key. A user with a null name yields
	 * null from project, so it is left out.
	 */
	static class MobilityLabUserByUsernameCaseInsensitveProjection
			extends BaseProjection<MobilityLabUser> {
		public MobilityLabUserByUsernameCaseInsensitveProjection() {
			super(String.class);
		}

		protected int getDepth() {
			return 1;
		}

		public Class<MobilityLabUser> getListenedClass() {
			return MobilityLabUser.class;
		}

		public boolean isUnique() {
			return true;
		}

		@Override
		protected Object[] project(MobilityLabUser user) {
			return user.getUserName() == null ? null
					: new Object[] { user.getUserName().toLowerCase(), user };
		}
	}

	/**
	 * Registers MobilityLabUser with the property name "email". The username projection only
	 * exists after initialise runs, so byUsernameProjection is null until then.
	 */
	static class MobilityLabUserDescriptor extends DomainClassDescriptor {
		MobilityLabUserByUsernameCaseInsensitveProjection byUsernameProjection;

		public MobilityLabUserDescriptor() {
			super(MobilityLabUser.class, "email");
		}

		@Override
		public void initialise() {
			// The base initialisation runs before the projection is created and added to
			// projections.
			super.initialise();
			byUsernameProjection = new MobilityLabUserByUsernameCaseInsensitveProjection();
			this.projections.add(byUsernameProjection);
		}
	}

	/**
	 * Adds a lookup on the path "dataUpload.id", so trials can be found from their upload.
	 */
	static class TrialDescriptor extends DomainClassDescriptor {
		DomainStoreLookupDescriptor byDataUploadIdDescriptor;

		public TrialDescriptor() {
			super(Trial.class);
			byDataUploadIdDescriptor = new TrialLookupDescriptor(Trial.class, "dataUpload.id");
			addLookup(byDataUploadIdDescriptor);
		}

		private final class TrialLookupDescriptor extends DomainStoreLookupDescriptor {
			private TrialLookupDescriptor(Class clazz, String propertyPath) {
				super(clazz, propertyPath);
			}

			/**
			 * Fixes the index key type to Long for every path, matching the id passed in getTrial.
			 */
			public Class getLookupIndexClass(PropertyPath propertyPath) {
				return Long.class;
			}
		}
	}
}
