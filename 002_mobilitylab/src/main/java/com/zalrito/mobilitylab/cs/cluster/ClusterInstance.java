/*
 * Holds a status snapshot of one cluster instance. The snapshot covers record counts, app version
 * and hash, startup and current times, a commit position, database connection settings and
 * summaries of three kinds of recent job, all moved through plain getters and setters.
 * provideBuild turns the app version string into a Build, and that resolved build drives
 * provideHasHeartbeat and provideIgnoreableSchemaFields. The stored build field counts only when
 * no version is set. Connection settings and job summaries are kept out of GWT RPC transfer by
 * their field markers, and out of client-context serialization by their getter markers.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.csobjects.JobTracker;
import cc.alcina.framework.common.client.job.Task;
import cc.alcina.framework.common.client.logic.domaintransform.DomainUpdate;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.serializer.TreeSerializable;
import cc.alcina.framework.common.client.serializer.TypeSerialization;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.dirndl.model.Model;
import cc.alcina.framework.gwt.client.dirndl.model.Status;

import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.google.gwt.user.client.rpc.GwtTransient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
@ObjectPermissions(
	read = @Permission(
		access = AccessLevel.EVERYONE)	)
@Registration(
	{
		TreeSerializable.class }
)
@TypeSerialization(reflectiveSerializable = false)
public class ClusterInstance extends ClusterModel implements TreeSerializable {


	@Reflected
	public enum Build {
		/**
		 * Declaration order matters: provideHasHeartbeat uses compareTo, which compares ordinals,
		 * so a new build has to sit in its release position for that comparison to hold.
		 */
		_2020_2, _2021_1, _2021_2, _2021_2_1, _2022_1, _2022_1_1, _2022_1_2, _2022_2, _2022_3, 
		_2022_3_1, _2022_3_2, _2022_3_3, _2023_1_0, _2023_2_0, _2023_2_1, _2023_2_2, _2023_2_3, 
		_2023_2_4, _3_0_0, _3_0_1, _3_1_0, _3_2_0;
	}

	private long studyCount;

	private long siteCount;

	private long studySubjectCount;

	private long userCount;

	private long trialCount;

	private String appVersion;

	private String appHash;

	private Date startupTime;

	private DomainUpdate.DomainTransformCommitPosition userlandCurrent;

	private Date currentTime;

	// Kept out of GWT RPC transfer, like the username and password below.
	@GwtTransient
	private String postgresUrl;

	@GwtTransient
	private String postgresUsername;

	@GwtTransient
	private String postgresPassword;

	// Comma-separated field names for this instance only; provideIgnoreableSchemaFields merges
	// them after the version-derived names.
	private String ignoreableSchemaFields;

	// Used only as a fallback: provideBuild returns this value, possibly null, when appVersion is
	// blank.
	private Build build = null;

	private boolean tunnelToPg;

	private boolean heartless;

	// The three summaries start empty rather than null, so their status methods work on a fresh
	// instance; a setter can still replace them with null.
	private @GwtTransient RecentJobSummary recentCctsJobs = new RecentJobSummary();

	private @GwtTransient RecentJobSummary recentOdsJobs = new RecentJobSummary();

	private @GwtTransient RecentJobSummary recentMdmJobs = new RecentJobSummary();

	private Date mostRecentTransformDate;

	// Pairs a task class with its job trackers; every derived value reads only the first element
	// of the list, which is treated as the job to report.
	public static class RecentJobSummary extends Model implements TreeSerializable {
		private Class<? extends Task> taskClass;

		private List<JobTracker> jobs = new ArrayList<>();

		public RecentJobSummary() {
		}

		/**
		 * Keeps the given list itself, so later changes made by the caller show up here.
		 */
		public RecentJobSummary(Class<? extends Task> taskClass, List<JobTracker> jobs) {
			this.taskClass = taskClass;
			this.jobs = jobs;
		}

		/**
		 * An empty list gives missingStatus, no date text and "No jobs recorded". Otherwise the
		 * status comes from the first job's result, and both text arguments get "<end time> ::
		 * <result>".
		 */
		public Status.StatusReason asDateReason(Status missingStatus) {
			if (this.jobs.isEmpty()) {
				return new Status.StatusReason(missingStatus, null, "No jobs recorded");
			}
			JobTracker job = this.jobs.get(0);
			String dateReason = Ax.format("%s :: %s", job.getEndTime(), job.getJobResult());
			return new Status.StatusReason(job.asResultStatusReason().getStatus(), dateReason, dateReason);
		}

		/**
		 * A missing job history counts as ERROR by default.
		 */
		public Status.StatusReason asStatusReason() {
			return asStatusReason(Status.ERROR);
		}

		public Status.StatusReason asStatusReason(Status missingStatus) {
			return jobs.isEmpty() ? new Status.StatusReason(missingStatus, null, "No jobs recorded")
					: this.jobs.get(0).asResultStatusReason();
		}

		public List<JobTracker> getJobs() {
			return this.jobs;
		}

		public Class<? extends Task> getTaskClass() {
			return this.taskClass;
		}

		/**
		 * Returns null both when the list is empty and when the first job has no end time, because
		 * an Optional map to null yields empty.
		 */
		public Date provideMostRecentJobDate() {
			return jobs.stream().findFirst().map(JobTracker::getEndTime).orElse(null);
		}

		public void setJobs(List<JobTracker> jobs) {
			this.jobs = jobs;
		}

		public void setTaskClass(Class<? extends Task> taskClass) {
			this.taskClass = taskClass;
		}
	}

	public ClusterInstance() {
	}

	public ClusterInstance(String name) {
		setInstanceName(name);
	}

	@Override
	public Class<? extends MxEntity> entityClass() {
		return null;
	}

	public String getAppHash() {
		return this.appHash;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	
	@Display(name = "Build", orderingHint = 20)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public Build getBuild() {
		return this.build;
	}

	public Date getCurrentTime() {
		return this.currentTime;
	}

	public String getIgnoreableSchemaFields() {
		return this.ignoreableSchemaFields;
	}

	@Display(name = "Instance", orderingHint = 10)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	@Override
	public String getInstanceName() {
		return super.getInstanceName();
	}

	public Date getMostRecentTransformDate() {
		return this.mostRecentTransformDate;
	}

	@AlcinaTransient(value = AlcinaTransient.TransienceContext.CLIENT)
	public String getPostgresPassword() {
		return this.postgresPassword;
	}

	@AlcinaTransient(value = AlcinaTransient.TransienceContext.CLIENT)
	public String getPostgresUrl() {
		return this.postgresUrl;
	}

	@AlcinaTransient(value = AlcinaTransient.TransienceContext.CLIENT)
	public String getPostgresUsername() {
		return this.postgresUsername;
	}

	@AlcinaTransient(value = AlcinaTransient.TransienceContext.CLIENT)
	public RecentJobSummary getRecentCctsJobs() {
		return this.recentCctsJobs;
	}

	@AlcinaTransient(value = AlcinaTransient.TransienceContext.CLIENT)
	public RecentJobSummary getRecentMdmJobs() {
		return this.recentMdmJobs;
	}

	@AlcinaTransient(value = AlcinaTransient.TransienceContext.CLIENT)
	public RecentJobSummary getRecentOdsJobs() {
		return this.recentOdsJobs;
	}

	public long getSiteCount() {
		return this.siteCount;
	}

	public Date getStartupTime() {
		return this.startupTime;
	}

	public long getStudyCount() {
		return this.studyCount;
	}

	public long getStudySubjectCount() {
		return this.studySubjectCount;
	}

	public long getTrialCount() {
		return this.trialCount;
	}

	public long getUserCount() {
		return this.userCount;
	}

	public DomainUpdate.DomainTransformCommitPosition getUserlandCurrent() {
		return this.userlandCurrent;
	}

	public boolean isHeartless() {
		return this.heartless;
	}

	public boolean isTunnelToPg() {
		return this.tunnelToPg;
	}

	// Only null becomes "Unknown"; an empty string is returned as it is.
	public String provideAppVersion() {
		return appVersion == null ? "Unknown" : appVersion;
	}

	// A blank version falls back to the stored build. Listed strings map to their build, and any
	// other string maps to _2021_2. For example, "3.1.0" gives _3_1_0, while "2022.1" and "2021.2"
	// both reach the default.
	public Build provideBuild() {
		if (Ax.isBlank(appVersion)) {
			return build;
		}
		switch (appVersion) {
		case "2020.2":
			return Build._2020_2;
		case "2021.2.1":
			return Build._2021_2;
		case "2022.1.1":
			return Build._2022_1_1;
		case "2022.1.2":
			return Build._2022_1_2;
		case "2022.2":
			return Build._2022_2;
		case "2022.3":
			return Build._2022_3;
		case "2022.3.1":
			return Build._2022_3_1;
		case "2022.3.2":
			return Build._2022_3_2;
		case "2022.3.3":
			return Build._2022_3_3;
		case "2023.1.0":
			return Build._2023_1_0;
		case "2023.2.0":
			return Build._2023_2_0;
		case "2023.2.1":
			return Build._2023_2_1;
		case "2023.2.2":
			return Build._2023_2_2;
		case "2023.2.3":
			return Build._2023_2_3;
		case "2023.2.4":
			return Build._2023_2_4;
		case "3.0.0":
			return Build._3_0_0;
		case "3.0.1":
			return Build._3_0_1;
		case "3.1.0":
			return Build._3_1_0;
		case "3.2.0":
			return Build._3_2_0;
		default:
			return Build._2021_2;
		}
	}

	public boolean provideHasHeartbeat() {
		Build resolvedBuild = provideBuild();
		// True only for a resolved build at or after _2022_2 that is not flagged heartless. For
		// example, "2022.1.2" resolves to _2022_1_2, which orders before _2022_2, so the result is
		// false. A blank version with no stored build gives null and also false.
		return resolvedBuild != null && resolvedBuild.compareTo(Build._2022_2) >= 0 && !isHeartless();
	}

	@SuppressWarnings("fallthrough")
	public Stream<String> provideIgnoreableSchemaFields() {
		List<String> ignoreableVersionFields = new ArrayList<>();
		Build resolvedBuild = this.provideBuild();
		// older builds lack every field added since, so each group falls through; an unknown build
		// adds nothing from the version
		if (resolvedBuild != null) switch (resolvedBuild) {
		case _2020_2:
		case _2021_1:
		case _2021_2:
		case _2021_2_1:
		case _2022_1:
		case _2022_1_1:
		case _2022_1_2:
			ignoreableVersionFields.add("AuthenticationSessionImpl.email");
			ignoreableVersionFields.add("AuthenticationSessionImpl.gssoUserId");
			ignoreableVersionFields.add("AuthenticationSessionImpl.gssoUser");
			ignoreableVersionFields.add("AuthenticationSessionImpl.app");
			ignoreableVersionFields.add("AuthenticationSessionImpl.gssoSession");
			ignoreableVersionFields.add("AuthenticationSessionImpl.idToken");
			// fall through
		case _2022_2:
			ignoreableVersionFields.add("Site.testSite");
			// fall through
		case _2022_3:
		case _2022_3_1:
		case _2022_3_2:
		case _2022_3_3:
			ignoreableVersionFields.add("DeviceAllocationGroup.study");
			// fall through
		case _2023_1_0:
		case _2023_2_0:
			ignoreableVersionFields.add("Device.forceUploadAllDeviceFiles");
			// fall through
		case _2023_2_1:
		case _2023_2_2:
		case _2023_2_3:
			ignoreableVersionFields.add("StudySubject.isSiteQualificationSubject");
			ignoreableVersionFields.add("Device.disabled");
			break;
		// _2023_2_4 and every 3.x build land here and add no version fields.
		default:
			break;
		}
		// Splits on bare commas without trimming, so "a, b" yields "a" and " b"; a blank value
		// adds nothing.
		Stream<String> instanceSchemaFields = Ax.isBlank(ignoreableSchemaFields) ? Stream.empty()
				: Arrays.stream(ignoreableSchemaFields.split(","));
		// distinct drops names that appear in both sources, keeping the version-derived copy's
		// position first.
		return Stream.concat(ignoreableVersionFields.stream(), instanceSchemaFields).distinct();
	}

	public void setAppHash(String appHash) {
		this.appHash = appHash;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setBuild(Build build) {
		this.build = build;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	public void setHeartless(boolean heartless) {
		this.heartless = heartless;
	}

	public void setIgnoreableSchemaFields(String ignoreableColumns) {
		this.ignoreableSchemaFields = ignoreableColumns;
	}

	public void setMostRecentTransformDate(Date mostRecentTransformDate) {
		this.mostRecentTransformDate = mostRecentTransformDate;
	}

	public void setPostgresPassword(String postgresPassword) {
		this.postgresPassword = postgresPassword;
	}

	public void setPostgresUrl(String postgresUrl) {
		this.postgresUrl = postgresUrl;
	}

	public void setPostgresUsername(String postgresUsername) {
		this.postgresUsername = postgresUsername;
	}

	public void setRecentCctsJobs(RecentJobSummary recentCctsJobs) {
		this.recentCctsJobs = recentCctsJobs;
	}

	public void setRecentMdmJobs(RecentJobSummary recentMdmJobs) {
		this.recentMdmJobs = recentMdmJobs;
	}

	public void setRecentOdsJobs(RecentJobSummary recentOdsJobs) {
		this.recentOdsJobs = recentOdsJobs;
	}

	public void setSiteCount(long siteCount) {
		this.siteCount = siteCount;
	}

	public void setStartupTime(Date startupTime) {
		this.startupTime = startupTime;
	}

	public void setStudyCount(long studyCount) {
		this.studyCount = studyCount;
	}

	public void setStudySubjectCount(long studySubjectCount) {
		this.studySubjectCount = studySubjectCount;
	}

	public void setTrialCount(long trialCount) {
		this.trialCount = trialCount;
	}

	public void setTunnelToPg(boolean tunnelToPg) {
		this.tunnelToPg = tunnelToPg;
	}

	public void setUserCount(long userCount) {
		this.userCount = userCount;
	}

	public void setUserlandCurrent(DomainUpdate.DomainTransformCommitPosition userlandCurrent) {
		this.userlandCurrent = userlandCurrent;
	}

	@Override
	public String toString() {
		return getInstanceName();
	}


}
