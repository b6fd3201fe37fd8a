/*
 * Builds an in-memory graph of study entities and runs role-based permission scenarios against it.
 * setupTestObjects creates and cross-links the objects held in the protected fields, and it must
 * run before any scenario method. Each scenario sets the current user through PermissionsManager
 * and rewrites the shared studyRole's permissions, its membership links and the study's site
 * usage. It then calls testCRUD once per entity with the expected create, read, modify and delete
 * outcomes. Scenarios change the shared graph in place, so a scenario's results depend on what
 * earlier calls left behind unless setup is rerun. Subclasses supply the seven-argument testCRUD
 * that performs the actual checks.
 */
package com.zalrito.mobilitylab.testsupport;

import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domain.VersionableEntity;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;

import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyPermission;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.persistent.StudyRole;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.persistent.VideoRecording;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class TestPermissionsCommon {

	protected Study study;

	/**
	 * Its only membership belongs to otherUser, so user has no membership in this study;
	 * setupTestObjects also marks it as using sites.
	 */
	protected Study otherStudyAmNotAMemberOf;

	/**
	 * Shared role attached to membership; every scenario rewrites its permissions or links, so its
	 * state at any moment is whatever the last scenario left.
	 */
	protected StudyRole studyRole;

	protected StudyRole otherStudyRole;

	protected Site site;

	protected Site otherSite;

	protected TestDefinition testDefinition;

	protected ProtocolDefinition protocolDefinition;

	/**
	 * Member of study at site through membership; this is the current user in every scenario
	 * except testStudyAdminOnOtherStudy.
	 */
	protected MobilityLabUser user;

	/**
	 * Member only of otherStudyAmNotAMemberOf at otherSite through otherMembership.
	 */
	protected MobilityLabUser otherUser;

	protected StudyMembership membership;
	
	protected StudyMembership otherMembership;

	/**
	 * Belongs to study at site, the same study and site as user's membership; it is also the
	 * parent of session.
	 */
	protected StudySubject studySubject;

	/**
	 * Belongs to study but sits at otherSite, which distinguishes in-site permissions from
	 * all-sites permissions.
	 */
	protected StudySubject studySubjectSameStudyOtherSite;

	/**
	 * Belongs to otherStudyAmNotAMemberOf at site; every scenario expects no access to it, so a
	 * matching site alone never grants rights.
	 */
	protected StudySubject studySubjectOtherStudySameSite;

	/**
	 * Belongs to study and is never given a site by setupTestObjects.
	 */
	protected StudySubject studySubjectSameStudyNoSite;

	protected Session session;

	protected Trial trial;

	protected DataUpload dataUpload;

	protected Metric metric;

	protected TrialAnnotation trialAnnotation;

	protected VideoRecording videoRecording;

	protected StudyProperty studyProperty;

	/**
	 * Fixed-size list built by Arrays.asList holding all twenty-two created entities except user;
	 * elements can be replaced but not added or removed.
	 */
	protected List<VersionableEntity> allObjects;

	/**
	 * Each scenario stores its own method name here before its first testCRUD call, so the
	 * subclass's testCRUD can tell which scenario it is checking.
	 */
	protected String testGroupName;

	/**
	 * Every link is set on both sides, for example setStudy on the child plus an add to the
	 * parent's collection, so the graph can be walked in either direction. Calling this again
	 * replaces all fields with a new graph, which undoes changes that scenarios made.
	 */
	public void setupTestObjects() {
		user = new MobilityLabUser();
		user.setUserName("user");
		otherUser = new MobilityLabUser();
		otherUser.setUserName("other user");
		study = new Study();
		study.setName("Study");
		otherStudyAmNotAMemberOf = new Study();
		otherStudyAmNotAMemberOf.setName("Other study am a member of");
		otherStudyAmNotAMemberOf.setUsesSites(true);
		site = new Site();
		site.setName("site");
		otherSite = new Site();
		otherSite.setName("other site");
		// The study property is attached to study only, so it inherits whatever rights the user
		// has on study.
		studyProperty = new StudyProperty();
		study.getStudyProperties().add(studyProperty);
		studyProperty.setStudy(study);
		// user reaches study at site through membership, and otherUser reaches the other study at
		// otherSite through otherMembership; user has no path to the other study.
		membership = new StudyMembership();
		membership.setSite(site);
		membership.setStudy(study);
		otherMembership = new StudyMembership();
		otherMembership.setSite(otherSite);
		otherMembership.setStudy(otherStudyAmNotAMemberOf);
		study.getMembers().add(membership);
		membership.setMobilityLabUser(user);
		user.getStudyMemberships().add(membership);
		otherStudyAmNotAMemberOf.getMembers().add(otherMembership);
		otherMembership.setMobilityLabUser(otherUser);
		otherUser.getStudyMemberships().add(otherMembership);
		// Each membership gets its own role, and this method adds no permissions to either role;
		// scenarios add permissions to studyRole.
		studyRole = new StudyRole();
		membership.setStudyRole(studyRole);
		studyRole.getStudyMemberships().add(membership);
		otherStudyRole = new StudyRole();
		otherMembership.setStudyRole(otherStudyRole);
		otherStudyRole.getStudyMemberships().add(otherMembership);
		testDefinition = new TestDefinition();
		testDefinition.setStudy(study);
		study.getTestDefinitions().add(testDefinition);
		protocolDefinition = new ProtocolDefinition();
		protocolDefinition.setStudy(study);
		study.getProtocolDefinitions().add(protocolDefinition);
		// Subjects get their study and publicID first and their sites afterwards, starting at the
		// setSite calls below.
		studySubject = new StudySubject();
		studySubject.setStudy(study);
		studySubject.setPublicID("studySubject");
		study.getStudySubjects().add(studySubject);
		studySubjectSameStudyNoSite = new StudySubject();
		studySubjectSameStudyNoSite.setStudy(study);
		studySubjectSameStudyNoSite.setPublicID("studySubjectSameStudyNoSite");
		study.getStudySubjects().add(studySubjectSameStudyNoSite);
		studySubjectSameStudyOtherSite = new StudySubject();
		studySubjectSameStudyOtherSite.setStudy(study);
		studySubjectSameStudyOtherSite
				.setPublicID("studySubjectSameStudyOtherSite");
		study.getStudySubjects().add(studySubjectSameStudyOtherSite);
		studySubjectOtherStudySameSite = new StudySubject();
		studySubjectOtherStudySameSite.setStudy(otherStudyAmNotAMemberOf);
		studySubjectOtherStudySameSite
				.setPublicID("studySubjectOtherStudySameSite");
		otherStudyAmNotAMemberOf.getStudySubjects().add(
				studySubjectOtherStudySameSite);
		// site holds subjects from two different studies, studySubject and
		// studySubjectOtherStudySameSite, while otherSite holds only the same-study subject.
		studySubject.setSite(site);
		site.getStudySubjects().add(studySubject);
		studySubjectSameStudyOtherSite.setSite(otherSite);
		otherSite.getStudySubjects().add(studySubjectSameStudyOtherSite);
		studySubjectOtherStudySameSite.setSite(site);
		site.getStudySubjects().add(studySubjectOtherStudySameSite);
		// The chain studySubject to session to trial, with dataUpload, metric, annotation and
		// video under trial, matches the parent arguments passed to testCRUD in the scenarios.
		session = new Session();
		studySubject.getSessions().add(session);
		session.setStudySubject(studySubject);
		trial = new Trial();
		session.getTrials().add(trial);
		trial.setSession(session);
		dataUpload = new DataUpload();
		trial.setDataUpload(dataUpload);
		metric = new Metric();
		// If provideMetrics throws, the stack trace is printed and setup carries on; setTrial
		// still runs, but metric is then missing from the trial's metric collection.
		try {
			trial.provideMetrics().add(metric);
		} catch (Exception e) {
			e.printStackTrace();
		}
		metric.setTrial(trial);
		trialAnnotation = new TrialAnnotation();
		trial.getAnnotations().add(trialAnnotation);
		trialAnnotation.setTrial(trial);
		videoRecording = new VideoRecording();
		trial.getVideoRecordings().add(videoRecording);
		videoRecording.setTrial(trial);
		allObjects = Arrays.asList(study, otherStudyAmNotAMemberOf,
				dataUpload, membership, metric, otherMembership,
				otherSite, otherStudyRole, otherUser, protocolDefinition, session, site,
				studyProperty, studyRole, studySubject,
				studySubjectSameStudyOtherSite, testDefinition, trial,
				trialAnnotation, videoRecording, studySubjectOtherStudySameSite, studySubjectSameStudyNoSite);
	}

	/**
	 * Convenience overload that passes an empty immutable override map to the abstract version.
	 */
	protected void testCRUD(Entity entity, Entity parentEntity,
			boolean createPermission, boolean readPermission,
			boolean modifyPermission, boolean deletePermission) {
		testCRUD(entity, parentEntity, createPermission, readPermission, modifyPermission, deletePermission, Collections.<String, Boolean>emptyMap());
	}

	/**
	 * Implemented by subclasses, which receive the entity, its owning parent (null for study and
	 * site here), and the four expected outcomes. overrides is keyed by strings; the only keyed
	 * use in this class is "study" mapped to false, paired with create expected false for
	 * same-study subjects.
	 */
	protected abstract void testCRUD(Entity entity, Entity parentEntity,
			boolean createPermission, boolean readPermission,
			boolean modifyPermission, boolean deletePermission, Map<String, Boolean> overrides);

	/**
	 * Grants modify and view on subjects at all sites. Study configuration is expected to be
	 * read-only, and both same-study subjects plus their whole session and trial tree get full
	 * CRUD. The subject in the other study stays inaccessible.
	 */
	public void testDataCollectorRoleAllSites() {
		testGroupName = "testDataCollectorRoleAllSites";
		PermissionsManager.get().setUser(user);
		// The role is shared across scenarios, so its permissions are cleared before new ones are
		// added; otherwise permissions from an earlier scenario would leak in.
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(
				StudyPermission.MODIFY_SUBJECTS_ALL_SITES);
		studyRole.getStudyPermissions().add(
				StudyPermission.VIEW_SUBJECTS_ALL_SITES);
		// Re-links membership and studyRole in both directions because other scenarios set the
		// membership's role to null, clear the role's memberships, or point the role at another
		// study.
		membership.setStudyRole(studyRole);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(true);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		testCRUD(site, null, false, true, false, false);
		testCRUD(membership, study, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubject, study, true, true, true, true);
		testCRUD(studySubjectSameStudyOtherSite, study, true, true, true, true);
		// Same site as user's membership but a different study, so no access even with all-sites
		// permissions.
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, true, true, true, true);
		testCRUD(trial, session, true, true, true, true);
		testCRUD(dataUpload, trial, true, true, true, true);
		testCRUD(metric, trial, true, true, true, true);
		testCRUD(trialAnnotation, trial, true, true, true, true);
		testCRUD(videoRecording, trial, true, true, true, true);
	}
	
	/**
	 * Uses the same role setup as testDataCollectorRoleAllSites and checks a subset of its
	 * expectations: study-level entities plus the other-site and other-study subjects.
	 */
	public void testDataCollectorRoleAllSitesTrialUploaded() {
		testGroupName = "testDataCollectorRoleAllSitesTrialUploaded";
		PermissionsManager.get().setUser(user);
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(
				StudyPermission.MODIFY_SUBJECTS_ALL_SITES);
		studyRole.getStudyPermissions().add(
				StudyPermission.VIEW_SUBJECTS_ALL_SITES);
		membership.setStudyRole(studyRole);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(true);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		testCRUD(site, null, false, true, false, false);
		testCRUD(membership, study, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubjectSameStudyOtherSite, study, true, true, true, true);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
	}

	/**
	 * Modify and view limited to the member's own site. studySubject at site gets full CRUD, while
	 * the same-study subject at otherSite may be created but not read, modified or deleted.
	 */
	public void testDataCollectorRoleInSite() {
		testGroupName = "testDataCollectorRoleInSite";
		PermissionsManager.get().setUser(user);
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(
				StudyPermission.MODIFY_SUBJECTS_IN_SITE);
		studyRole.getStudyPermissions().add(
				StudyPermission.VIEW_SUBJECTS_IN_SITE);
		membership.setStudyRole(studyRole);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(true);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		testCRUD(site, null, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubject, study, true, true, true, true);
		// Create stays true here even though read, modify and delete are refused for a subject
		// outside the member's site.
		testCRUD(studySubjectSameStudyOtherSite, study, true, false, false,
				false);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, true, true, true, true);
		testCRUD(trial, session, true, true, true, true);
		testCRUD(dataUpload, trial, true, true, true, true);
		testCRUD(metric, trial, true, true, true, true);
		testCRUD(trialAnnotation, trial, true, true, true, true);
		testCRUD(videoRecording, trial, true, true, true, true);
		// When the study stops using sites, the in-site permissions no longer grant anything, so
		// studySubject is expected to be fully inaccessible. usesSites is left false after this
		// method returns.
		study.setUsesSites(false);
		testCRUD(studySubject, study, false, false, false, false);
	}

	/**
	 * Study without sites and a membership without a site, using the all-sites permissions. It
	 * permanently nulls the sites of the membership and three subjects, so later scenarios see a
	 * changed graph unless setup is rerun.
	 */
	public void testDataCollectorRoleNoSites() {
		testGroupName = "testDataCollectorRoleNoSites";
		PermissionsManager.get().setUser(user);
		// clear memberships from the user
		user.getStudyMemberships().clear();
		// Only the user's side of the membership link is cleared. membership is still in study's
		// member list and still points to user, and it is re-linked to the role below.
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(
				StudyPermission.MODIFY_SUBJECTS_ALL_SITES);
		studyRole.getStudyPermissions().add(
				StudyPermission.VIEW_SUBJECTS_ALL_SITES);
		membership.setStudyRole(studyRole);
		membership.setSite(null);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(false);
		// With every subject's site removed, the subjects are reached through study alone;
		// studySubjectOtherStudySameSite is not checked in this scenario.
		studySubject.setSite(null);
		studySubjectSameStudyOtherSite.setSite(null);
		studySubjectOtherStudySameSite.setSite(null);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		// Unlike every other scenario that checks site, site is expected to be unreadable here,
		// after the membership and subjects lost their site links.
		testCRUD(site, null, false, false, false, false);
		testCRUD(membership, study, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubject, study, true, true, true, true);
		testCRUD(studySubjectSameStudyOtherSite, study, true, true, true, true);
		testCRUD(session, studySubject, true, true, true, true);
		testCRUD(trial, session, true, true, true, true);
		testCRUD(dataUpload, trial, true, true, true, true);
		testCRUD(metric, trial, true, true, true, true);
		testCRUD(trialAnnotation, trial, true, true, true, true);
		testCRUD(videoRecording, trial, true, true, true, true);
	}

	/**
	 * View-only on subjects at all sites. Everything in study is readable, and nothing can be
	 * created, modified or deleted.
	 */
	public void testDataMonitorRoleAllSites() {
		testGroupName = "testDataMonitorRoleAllSites";
		PermissionsManager.get().setUser(user);
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(
				StudyPermission.VIEW_SUBJECTS_ALL_SITES);
		membership.setStudyRole(studyRole);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(true);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		testCRUD(site, null, false, true, false, false);
		testCRUD(membership, study, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubject, study, false, true, false, false);
		testCRUD(studySubjectSameStudyOtherSite, study, false, true, false,
				false);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, false, true, false, false);
		testCRUD(trial, session, false, true, false, false);
		testCRUD(dataUpload, trial, false, true, false, false);
		testCRUD(metric, trial, false, true, false, false);
		testCRUD(trialAnnotation, trial, false, true, false, false);
		testCRUD(videoRecording, trial, false, true, false, false);
	}

	/**
	 * View-only limited to the member's site, so the same-study subject at otherSite is unreadable
	 * while studySubject and its tree are readable.
	 */
	public void testDataMonitorRoleInSite() {
		testGroupName = "testDataMonitorRoleInSite";
		PermissionsManager.get().setUser(user);
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(
				StudyPermission.VIEW_SUBJECTS_IN_SITE);
		membership.setStudyRole(studyRole);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(true);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		testCRUD(site, null, false, true, false, false);
		testCRUD(membership, study, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubject, study, false, true, false, false);
		testCRUD(studySubjectSameStudyOtherSite, study, false, false, false,
				false);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, false, true, false, false);
		testCRUD(trial, session, false, true, false, false);
		testCRUD(dataUpload, trial, false, true, false, false);
		testCRUD(metric, trial, false, true, false, false);
		testCRUD(trialAnnotation, trial, false, true, false, false);
		testCRUD(videoRecording, trial, false, true, false, false);
	}

	/**
	 * Same permission as testDataMonitorRoleAllSites with usesSites false. The membership keeps
	 * its site here, and the expectations match the all-sites case.
	 */
	public void testDataMonitorRoleNoSites() {
		testGroupName = "testDataMonitorRoleNoSites";
		PermissionsManager.get().setUser(user);
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(
				StudyPermission.VIEW_SUBJECTS_ALL_SITES);
		membership.setStudyRole(studyRole);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(false);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		testCRUD(site, null, false, true, false, false);
		testCRUD(membership, study, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubject, study, false, true, false, false);
		testCRUD(studySubjectSameStudyOtherSite, study, false, true, false,
				false);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, false, true, false, false);
		testCRUD(trial, session, false, true, false, false);
		testCRUD(dataUpload, trial, false, true, false, false);
		testCRUD(metric, trial, false, true, false, false);
		testCRUD(trialAnnotation, trial, false, true, false, false);
		testCRUD(videoRecording, trial, false, true, false, false);
	}

	/**
	 * Runs as otherUser, whose only membership is in the other study, and user's membership loses
	 * its role. Every study entity is expected to be inaccessible. The other study's subject is
	 * also refused, because setupTestObjects adds no permissions to otherStudyRole.
	 */
	public void testStudyAdminOnOtherStudy() {
		testGroupName = "testStudyAdminOnOtherStudy";
		PermissionsManager.get().setUser(otherUser);
		// Only the membership side is nulled; the role still lists membership after the next two
		// lines.
		membership.setStudyRole(null);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(false);
		testCRUD(studyProperty, study, false, false, false, false);
		testCRUD(site, null, false, false, false, false);
		testCRUD(studyRole, study, false, false, false, false);
		testCRUD(membership, study, false, false, false, false);
		testCRUD(testDefinition, study, false, false, false, false);
		testCRUD(protocolDefinition, study, false, false, false, false);
		testCRUD(studySubject, study, false, false, false, false);
		testCRUD(studySubjectSameStudyOtherSite, study, false, false, false,
				false);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, false, false, false, false);
		testCRUD(trial, session, false, false, false, false);
		testCRUD(dataUpload, trial, false, false, false, false);
		testCRUD(metric, trial, false, false, false, false);
		testCRUD(trialAnnotation, trial, false, false, false, false);
		testCRUD(videoRecording, trial, false, false, false, false);
	}

	/**
	 * STUDY_ADMIN with a membership that has no site, in a study that uses sites. Study may be
	 * read, modified and deleted but not created. Configuration entities get full CRUD and site
	 * stays read-only.
	 */
	public void testStudyAdminRoleNoSiteAssignedToMembership() {
		testGroupName = "testStudyAdminRoleNoSiteAssignedToMembership";
		PermissionsManager.get().setUser(user);
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(StudyPermission.STUDY_ADMIN);
		membership.setStudyRole(studyRole);
		membership.setSite(null);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(true);
		testCRUD(study, null, false, true, true, true);
		testCRUD(studyProperty, study, true, true, true, true);
		testCRUD(site, null, false, true, false, false);
		testCRUD(studyRole, study, true, true, true, true);
		testCRUD(membership, study, true, true, true, true);
		testCRUD(testDefinition, study, true, true, true, true);
		testCRUD(protocolDefinition, study, true, true, true, true);
		// Same-study subjects cannot be created in this case but can be read, modified and
		// deleted; the "study" override is passed only for these two calls.
		testCRUD(studySubject, study, false, true, true, true, Collections.singletonMap("study", false));
		testCRUD(studySubjectSameStudyOtherSite, study, false, true, true,
				true, Collections.singletonMap("study", false));
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		// Sessions and everything under them still get full CRUD, even though the parent subject
		// itself could not be created.
		testCRUD(session, studySubject, true, true, true, true);
		testCRUD(trial, session, true, true, true, true);
		testCRUD(dataUpload, trial, true, true, true, true);
		testCRUD(metric, trial, true, true, true, true);
		testCRUD(trialAnnotation, trial, true, true, true, true);
		testCRUD(videoRecording, trial, true, true, true, true);
	}

	/**
	 * STUDY_ADMIN with no membership site and a study that does not use sites; unlike the sited
	 * case, both same-study subjects get full CRUD including create.
	 */
	public void testStudyAdminRoleStudyDoesNotUseSites() {
		testGroupName = "testStudyAdminRoleStudyDoesNotUseSites";
		PermissionsManager.get().setUser(user);
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(StudyPermission.STUDY_ADMIN);
		membership.setStudyRole(studyRole);
		membership.setSite(null);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(false);
		testCRUD(study, null, false, true, true, true);
		testCRUD(studyProperty, study, true, true, true, true);
		testCRUD(site, null, false, true, false, false);
		testCRUD(studyRole, study, true, true, true, true);
		testCRUD(membership, study, true, true, true, true);
		testCRUD(testDefinition, study, true, true, true, true);
		testCRUD(protocolDefinition, study, true, true, true, true);
		testCRUD(studySubject, study, true, true, true, true);
		testCRUD(studySubjectSameStudyOtherSite, study, true, true, true, true);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, true, true, true, true);
		testCRUD(trial, session, true, true, true, true);
		testCRUD(dataUpload, trial, true, true, true, true);
		testCRUD(metric, trial, true, true, true, true);
		testCRUD(trialAnnotation, trial, true, true, true, true);
		testCRUD(videoRecording, trial, true, true, true, true);
	}

	/**
	 * STUDY_ADMIN keeping the membership's site, in a study that uses sites; full CRUD on both
	 * same-study subjects and their trees, read-only site, and no create on study.
	 */
	public void testStudyAdminRoleStudyUsesSites() {
		testGroupName = "testStudyAdminRoleStudyUsesSites";
		PermissionsManager.get().setUser(user);
		studyRole.getStudyPermissions().clear();
		studyRole.getStudyPermissions().add(StudyPermission.STUDY_ADMIN);
		membership.setStudyRole(studyRole);
		studyRole.getStudyMemberships().clear();
		studyRole.getStudyMemberships().add(membership);
		studyRole.setStudy(study);
		study.setUsesSites(true);
		testCRUD(study, null, false, true, true, true);
		testCRUD(studyProperty, study, true, true, true, true);
		testCRUD(site, null, false, true, false, false);
		testCRUD(studyRole, study, true, true, true, true);
		testCRUD(membership, study, true, true, true, true);
		testCRUD(testDefinition, study, true, true, true, true);
		testCRUD(protocolDefinition, study, true, true, true, true);
		testCRUD(studySubject, study, true, true, true, true);
		testCRUD(studySubjectSameStudyOtherSite, study, true, true, true, true);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, true, true, true, true);
		testCRUD(trial, session, true, true, true, true);
		testCRUD(dataUpload, trial, true, true, true, true);
		testCRUD(metric, trial, true, true, true, true);
		testCRUD(trialAnnotation, trial, true, true, true, true);
		testCRUD(videoRecording, trial, true, true, true, true);
	}

	/**
	 * user is still a member of study but the membership has no role, and studyRole is moved to
	 * the other study with no memberships. Study-level configuration, including the membership
	 * itself, stays readable, but the role and all subject data are refused.
	 */
	public void testUnspecifiedRoleInSite() {
		testGroupName = "testUnspecifiedRoleInSite";
		PermissionsManager.get().setUser(user);
		membership.setStudyRole(null);
		// The role's membership list is emptied without re-adding membership, so nothing links
		// studyRole back to user.
		studyRole.getStudyMemberships().clear();
		studyRole.setStudy(otherStudyAmNotAMemberOf);
		study.setUsesSites(true);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		testCRUD(site, null, false, true, false, false);
		testCRUD(studyRole, study, false, false, false, false);
		testCRUD(membership, study, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubject, study, false, false, false, false);
		testCRUD(studySubjectSameStudyOtherSite, study, false, false, false,
				false);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, false, false, false, false);
		testCRUD(trial, session, false, false, false, false);
		testCRUD(dataUpload, trial, false, false, false, false);
		testCRUD(metric, trial, false, false, false, false);
		testCRUD(trialAnnotation, trial, false, false, false, false);
		testCRUD(videoRecording, trial, false, false, false, false);
	}

	/**
	 * Same setup as testUnspecifiedRoleInSite with usesSites false; the expectations are
	 * identical, so site usage does not change the outcome when no role is assigned.
	 */
	public void testUnspecifiedRoleNoSites() {
		testGroupName = "testUnspecifiedRoleNoSites";
		PermissionsManager.get().setUser(user);
		membership.setStudyRole(null);
		studyRole.getStudyMemberships().clear();
		studyRole.setStudy(otherStudyAmNotAMemberOf);
		study.setUsesSites(false);
		testCRUD(study, null, false, true, false, false);
		testCRUD(studyProperty, study, false, true, false, false);
		testCRUD(site, null, false, true, false, false);
		testCRUD(studyRole, study, false, false, false, false);
		testCRUD(membership, study, false, true, false, false);
		testCRUD(testDefinition, study, false, true, false, false);
		testCRUD(protocolDefinition, study, false, true, false, false);
		testCRUD(studySubject, study, false, false, false, false);
		testCRUD(studySubjectSameStudyOtherSite, study, false, false, false,
				false);
		testCRUD(studySubjectOtherStudySameSite, otherStudyAmNotAMemberOf, false, false, false, false);
		testCRUD(session, studySubject, false, false, false, false);
		testCRUD(trial, session, false, false, false, false);
		testCRUD(dataUpload, trial, false, false, false, false);
		testCRUD(metric, trial, false, false, false, false);
		testCRUD(trialAnnotation, trial, false, false, false, false);
		testCRUD(videoRecording, trial, false, false, false, false);
	}
}
