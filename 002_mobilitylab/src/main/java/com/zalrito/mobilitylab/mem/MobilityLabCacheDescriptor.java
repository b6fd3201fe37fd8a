/*
 * Configures the in-memory cache for the listed persistent classes and adds a lookup from an
 * upload's id to the trials that reference it. The constructor registers the classes and then the
 * trial item descriptor with its lookup. getTrial reads that lookup and resolves one trial id
 * through the global mem cache.
 */
package com.zalrito.mobilitylab.mem;

import cc.alcina.framework.common.client.cache.CacheDescriptor;
import cc.alcina.framework.common.client.cache.CacheItemDescriptor;
import cc.alcina.framework.common.client.cache.CacheLookup;
import cc.alcina.framework.common.client.cache.CacheLookupDescriptor;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.entity.entityaccess.cache.AlcinaMemCache;

import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Subject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.persistent.VideoRecording;

import java.util.Set;

public class MobilityLabCacheDescriptor extends CacheDescriptor {
	/**
	 * Kept so getTrial can reach the upload-id lookup registered in the constructor.
	 */
	private TrialCacheDescriptor trialCacheDescriptor;

	@Override
	public Class<? extends IUser> getIUserClass() {
		return MobilityLabUser.class;
	}

	/**
	 * Every class the cache is set up to hold, MobilityLabUser included, matching getIUserClass.
	 */
	public static final Class[] MEM_CACHE_CLASSES = { DataUpload.class, Metric.class, MobilityLabGroup.class,
			MobilityLabUser.class, ProtocolDefinition.class, Session.class, Study.class, StudyMembership.class,
			StudySubject.class, Subject.class, TestDefinition.class, Trial.class, VideoRecording.class,
			StudyProperty.class, TrialAnnotation.class, Site.class, StudyRole.class };

	public MobilityLabCacheDescriptor() {
		this.addClasses(MEM_CACHE_CLASSES);
		trialCacheDescriptor = new TrialCacheDescriptor();
		this.addItemDescriptor(trialCacheDescriptor);
	}

	public Trial getTrial(DataUpload dataUpload) {
		// A null upload short-circuits before any lookup.
		if (dataUpload == null) {
			return null;
		}
		CacheLookup lookup = trialCacheDescriptor.byDataUploadIdDescriptor.getLookup();
		// Maps an upload id to the set of trial ids whose dataUpload.id equals it.
		Set<Long> trialIds = lookup.get(dataUpload.getId());
		// A missing key (null) and an empty set both mean no trial.
		if (trialIds == null || trialIds.isEmpty()) {
			return null;
		}
		// If several trials share the upload, the id the set's iterator yields first decides which
		// one is returned.
		return AlcinaMemCache.get().findRaw(Trial.class, trialIds.iterator().next());
	}

	static class TrialCacheDescriptor extends CacheItemDescriptor {
		/**
		 * Indexes trials by the property path dataUpload.id, which is the key getTrial queries.
		 */
		CacheLookupDescriptor byDataUploadIdDescriptor = new CacheLookupDescriptor(Trial.class, "dataUpload.id");

		public TrialCacheDescriptor() {
			super(Trial.class);
			addLookup(byDataUploadIdDescriptor);
		}
	}
}
