/*
 * Persistent user account mapped to the "users" table, with its identity, login and password
 * fields, group membership and links to study memberships and trials. Each getter carries the
 * mapping, display and permission annotations, and each setter fires a property-change event with
 * the old and new value. The derived "provide" methods compute values on demand. They give the
 * email and display name, with a linked SSO user taking precedence when it holds a token. They
 * also work out site user qualification by walking from a study membership to its study's test
 * sequences, then to the kept sessions of the membership's study subject. The static helpers look
 * users up through Domain, UserlandProvider and PermissionsManager.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.ChangePasswordClientAction;
import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.gwittir.validator.EmailAddressValidator;
import cc.alcina.framework.common.client.logic.domaintransform.PersistentImpl;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.lookup.LiSet;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.IGroup;
import cc.alcina.framework.common.client.logic.permissions.IUser;
import cc.alcina.framework.common.client.logic.permissions.IVersionableOwnable;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.permissions.UserWith2FA;
import cc.alcina.framework.common.client.logic.permissions.UserlandProvider;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.AlcinaTransient;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.ModalDisplay;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.PropertyPermissions;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.Validator;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;
import cc.alcina.framework.common.client.util.AlcinaCollectors;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.common.client.util.FormatBuilder;
import cc.alcina.framework.common.client.util.HasDisplayName;
import cc.alcina.framework.gwt.client.gwittir.customiser.DateBoxCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ListCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ModelPlaceCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.OneToManyCustomiser;

import com.zalrito.mobilitylab.cs.csobjects.ClusterRoleValidator;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition.RecordingContext;
import com.google.gwt.user.client.rpc.GwtTransient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

/**
 * Only admins may create or delete users, while reading and writing are open to an admin or the
 * user who owns the record, each with a named rule. The change-password action is likewise limited
 * to admin or owner.
 */
@Entity
@Table(name = "users")
@SequenceGenerator(name = "users_id_seq", sequenceName = "users_id_seq", allocationSize = 1)
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class),
	@Action(actionClass = EditAction.class), @Action(actionClass = CreateAction.class),
	@Action(actionClass = DeleteAction.class),
	@Action(actionClass = ChangePasswordClientAction.class, permission = @Permission(access = AccessLevel.ADMIN_OR_OWNER)) })
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_USER_CREATE"),
	read = @Permission(access = AccessLevel.ADMIN_OR_OWNER, rule = "RULE_USER_READ"),
	write = @Permission(access = AccessLevel.ADMIN_OR_OWNER, rule = "RULE_USER_WRITE"),
	delete = @Permission(access = AccessLevel.ADMIN))
@ModalDisplay.RequireSpecified(ModalDisplay.Mode.MULTIPLE_ANY)
@Registration({ PersistentImpl.class, IUser.class })
public class MobilityLabUser extends MxEntity<MobilityLabUser> implements IUser, Comparable<MobilityLabUser>,
	IVersionableOwnable, UserWith2FA, HasDisplayName, SearchResult {
	// Marked GWT-transient so it is left out of GWT serialization; its getter is also
	// client-transient and readable and writable only at ROOT level.
	@GwtTransient
	private String authenticationSecret;

	private String userName;

	// Exposed twice: through getPassword and through getPasswordHash, which returns the same
	// value.
	private String password;

	private String firstName;

	// Nullable flag; only DEVELOPER access may write it.
	private Boolean system;

	private String salt;

	private String lastName;

	private Date lastLogin;

	private Date passwordLastModified;

	// Outcome of the qualification check in provideSiteUserQualificationStatus, which assigns
	// exactly one of these constants per call.
	public enum SiteUserQualificationStatus {
		/**
		 * Site user qualification done
		 */
		DONE, NOT_STARTED, INCOMPLETE,
		/**
		 * Doesn't have site user qualification role or disabled
		 */
		NOT_REQUIRED,
		/**
		 * The latest site user qualification session has invalid trials
		 */
		INVALID;
		/**
		 * Treats NOT_REQUIRED the same as DONE, so a user who needs no qualification reports as
		 * done in generateJsonMap. The default branch is reached only if a constant is added
		 * without being placed in one of the cases.
		 */
		public boolean isQuoteUnquoteDone() {
			switch (this) {
			case DONE:
			case NOT_REQUIRED:
				return true;
			case NOT_STARTED:
			case INCOMPLETE:
			case INVALID:
				return false;
			default:
				throw new UnsupportedOperationException();
			}
		}
	}

	// Stored by constant name (EnumType.STRING on its getter), so renaming a constant changes the
	// value written to the column.
	@Reflected
	public enum MustChangePassword {
		YES, NO, FIRST_TIME
	}

	// Used as the filterClass of the secondary-groups list editor, so the "anonymous" and "system"
	// groups are never offered for selection; a null group passes the filter.
	@Reflected
	public static class GroupFilter implements Predicate<MobilityLabGroup> {

		@Override
		public boolean test(MobilityLabGroup t) {
			if (t == null) {
				return true;
			}
			switch (t.getGroupName()) {
			case "anonymous":
			case "system":
				return false;
			}
			return true;
		}
		
	}

	// Looks the user up by persistent id in the Domain store.
	public static MobilityLabUser byId(long id) {
		return Domain.find(MobilityLabUser.class, id);
	}

	// Casts whatever the userland provider returns, so the provider must be backed by this class.
	public static MobilityLabUser byUserName(String userName) {
		return (MobilityLabUser) UserlandProvider.get().getUserByName(userName);
	}

	public static MobilityLabUser create() {
		return Domain.create(MobilityLabUser.class);
	}

	// The logged-in user as held by PermissionsManager, cast to this class.
	public static MobilityLabUser current() {
		return (MobilityLabUser) PermissionsManager.get().getUser();
	}

	public static Stream<MobilityLabUser> stream() {
		return Domain.stream(MobilityLabUser.class);
	}

	// New accounts start at FIRST_TIME rather than NO.
	private MustChangePassword changePasswordStatus = MustChangePassword.FIRST_TIME;

	private String passwordRecovery;

	private String rememberMeCookie;

	private MobilityLabGroup primaryGroup;

	private String mobilityLabWebUserOptionsJson;

	// Starts as an empty LiSet; the setter replaces the reference rather than copying into it.
	private Set<StudyMembership> studyMemberships = new LiSet<>();

	private Boolean accountDisabled;

	// Primitive, so it reads false until a successful login sets it.
	private boolean hasSuccessfullyLoggedIn;
	
	private Date dateOfTraining;
	// Optional SSO account; when it is set and has a JWT token, it supplies the email and name in
	// provideEmail and provideName.
	private ErtGssoUser ertGssoUser;

	private Set<MobilityLabGroup> secondaryGroups = new LiSet<>();

	private Set<Trial> trials = new LiSet<>();

	// Zero on an instance made by the no-arg constructor until it is set or generated from
	// users_id_seq on persist.
	protected long id;

	public MobilityLabUser() {
	}

	public MobilityLabUser(long id) {
		this.id = id;
	}

	@Override
	public int compareTo(MobilityLabUser o) {
		return _compareTo(o);
	}

	// Case-insensitive key built from the user name, or null when no user name is set.
	protected String comparisonString() {
		return getUserName() == null ? null : getUserName().toLowerCase();
	}

	@Override
	public String displayName() {
		// Goes through provideEmail, so a linked SSO user with a token shows its own email instead
		// of the user name.
		return provideEmail();
	}

	public Map<String, Object> generateJsonMap() {
		// keep user info small, nothing large like options json and trials, just
		// states
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		// The persistent id is sent together with the client-instance local id that
		// TransformManager holds for this object's domain identity.
		jsonMap.put("id", id);
		jsonMap.put("localId",
				TransformManager.get().getLocalIdForClientInstance((MobilityLabUser) domainIdentity()));
		jsonMap.put("userName", Util.stringToStringSafe(userName));
		jsonMap.put("firstName", Util.stringToStringSafe(firstName));
		jsonMap.put("lastName", Util.stringToStringSafe(lastName));
		jsonMap.put("lastModified", Util.dateToStringSafe(getLastModificationDate(), DateFormats.sdf));
		jsonMap.put("passwordLastModified",
				Util.dateToStringSafe(getPasswordLastModified(), DateFormats.sdf));
		// The enum itself is stored, not its name string.
		jsonMap.put("changePasswordStatus", changePasswordStatus);
		// Both flags are recomputed on every call by walking memberships, test sequences and
		// sessions, using the clinic and virtual recording contexts respectively.
		jsonMap.put("clinicSiteUserQualificationDone", provideClinicSiteUserQualificationDone());
		jsonMap.put("virtualSiteUserQualificationDone", provideVirtualSiteUserQualificationDone());
		return jsonMap;
	}

	@Display(name = "Account disabled", orderingHint = 720)
	public Boolean getAccountDisabled() {
		return this.accountDisabled;
	}

	@PropertyPermissions(read = @Permission(access = AccessLevel.ROOT), write = @Permission(access = AccessLevel.ROOT))
	@AlcinaTransient(AlcinaTransient.TransienceContext.CLIENT)
	public String getAuthenticationSecret() {
		return this.authenticationSecret;
	}

	@Enumerated(EnumType.STRING)
	@Display(name = "Must change password", orderingHint = 1000)
	public MustChangePassword getChangePasswordStatus() {
		return this.changePasswordStatus;
	}

	@Display(name = "Date of Training (yyyy-mm-dd)", orderingHint = 95)
	@Custom(customiserClass = DateBoxCustomiser.class, parameters = {
		@NamedParameter(name = "UTC", booleanValue = true) })
	public Date getDateOfTraining() {
		return dateOfTraining;
	}

	@Override
	@Transient
	public String getEmail() {
		String un = getUserName();
		if (un != null && !un.contains("@")) {
			return un + "@users.example";
		}
		return un;
	}

	@ManyToOne(targetEntity = ErtGssoUser.class)
	public ErtGssoUser getErtGssoUser() {
		return this.ertGssoUser;
	}

	@Column(name = "first_name")
	@Display(name = "First name", orderingHint = 40)
	public String getFirstName() {
		return this.firstName;
	}

	// Generated from users_id_seq with allocationSize 1, so each insert draws one sequence value.
	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "users_id_seq")
	@XmlElement(name = "id")
	public long getId() {
		return this.id;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "last_login", length = 29)
	@Display(name = "Last login", orderingHint = 710)
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN_OR_OWNER), write = @Permission(access = AccessLevel.ADMIN))
	public Date getLastLogin() {
		return this.lastLogin;
	}

	@Column(name = "last_name")
	@Display(name = "Last name", orderingHint = 50)
	public String getLastName() {
		return this.lastName;
	}

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN_OR_OWNER), write = @Permission(access = AccessLevel.ADMIN))
	public String getMobilityLabWebUserOptionsJson() {
		return this.mobilityLabWebUserOptionsJson;
	}

	@Transient
	@XmlTransient
	public IUser getOwner() {
		return (IUser) this.domainIdentity();
	}

	@Transient
	@XmlTransient
	public IGroup getOwnerGroup() {
		return null;
	}

	@Column(name = "password")
	@Display(name = "Password")
	@PropertyPermissions(read = @Permission(access = AccessLevel.ROOT), write = @Permission(access = AccessLevel.ROOT, rule = "RULE_USER_WRITE_PASSWORD"))
	public String getPassword() {
		return this.password;
	}

	// Transient alias that returns the stored password column.
	@Transient
	public String getPasswordHash() {
		return getPassword();
	}

	// Readable by everyone but writable only by an admin or the owner, unlike the password itself,
	// which is ROOT-only.
	@Display(name = "Password last modified", orderingHint = 999, displayMask = 5)
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN_OR_OWNER))
	public Date getPasswordLastModified() {
		return passwordLastModified;
	}
	
	@Column(name = "password_recovery")
	public String getPasswordRecovery() {
		return this.passwordRecovery;
	}

	// Lazily loaded; held as MobilityLabGroup although exposed through the IGroup interface.
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = MobilityLabGroup.class)
	@JoinColumn(name = "primary_group_id")
	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN), write = @Permission(access = AccessLevel.ADMIN))
	@XmlTransient
	public IGroup getPrimaryGroup() {
		return this.primaryGroup;
	}

	@Column(name = "remember_me_cookie")
	public String getRememberMeCookie() {
		return this.rememberMeCookie;
	}

	public String getSalt() {
		return this.salt;
	}

	// Inverse side of MobilityLabGroup.memberUsers (mappedBy), so the group side owns the join.
	// The editor allows up to 9999 selections, hides groups rejected by GroupFilter, and checks
	// entries with ClusterRoleValidator.
	@ManyToMany(mappedBy = "memberUsers", targetEntity = MobilityLabGroup.class)
	@Display(name = "Groups", orderingHint = 96)
	@Association(implementationClass = MobilityLabGroup.class, propertyName = "memberUsers")
	@Custom(customiserClass = ListCustomiser.class, parameters = { @NamedParameter(name = "maxSelectedItems", intValue = 9999),
							@NamedParameter(name = "filterClass", classValue = GroupFilter.class) })
	@XmlTransient
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	@Validator(ClusterRoleValidator.class)
	public Set<MobilityLabGroup> getSecondaryGroups() {
		return secondaryGroups;
	}

	// Removing a user cascades the removal to its study memberships, both in JPA and through the
	// Association's cascadeDeletes.
	@OneToMany(cascade = { CascadeType.REMOVE }, fetch = FetchType.LAZY, mappedBy = "mobilityLabUser")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_USER_READ"))
	@Association(implementationClass = StudyMembership.class, propertyName = "mobilityLabUser", cascadeDeletes = true)
	@Display(name = "Study memberships", orderingHint = 90)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = StudyMembership.class)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public Set<StudyMembership> getStudyMemberships() {
		return this.studyMemberships;
	}

	@Display(name = "System", orderingHint = 1010)
	@PropertyPermissions(write = @Permission(access = AccessLevel.DEVELOPER))
	public Boolean getSystem() {
		return this.system;
	}

	// Trials follow the same cascade rule as study memberships: removing the user removes them.
	@OneToMany(cascade = { CascadeType.REMOVE }, fetch = FetchType.LAZY, mappedBy = "mobilityLabUser")
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_USER_READ"))
	@Association(implementationClass = Trial.class, propertyName = "mobilityLabUser", cascadeDeletes = true)
	@Display(name = "Trials", orderingHint = 93)
	@Custom(customiserClass = OneToManyCustomiser.class)
	@OneToManyCustomiser.Args(entityClass = Trial.class)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ))
	public Set<Trial> getTrials() {
		return this.trials;
	}

	// The user name doubles as the email and is checked with EmailAddressValidator, though
	// getEmail still handles names without "@".
	@Override
	@Column(name = "username")
	@Display(name = "User name (Email)", orderingHint = 1, focus = true)
	@PropertyPermissions(read = @Permission(access = AccessLevel.EVERYONE))
	@Validator(EmailAddressValidator.class)
	@ModalDisplay(@ModalDisplay.Modal(mode = ModalDisplay.Mode.MULTIPLE_READ, custom = @Custom(customiserClass = ModelPlaceCustomiser.class)))
	public String getUserName() {
		return this.userName;
	}

	@PropertyPermissions(read = @Permission(access = AccessLevel.ADMIN), write = @Permission(access = AccessLevel.ADMIN))
	public boolean isHasSuccessfullyLoggedIn() {
		return hasSuccessfullyLoggedIn;
	}

	// Collapses the nullable flag into a primitive through CommonUtils.bv.
	public boolean provideAccountDisabled() {
		return CommonUtils.bv(getAccountDisabled());
	}

	// Uses the deprecated overload, which picks the first membership whose role grants the site
	// validation permission, checked in the clinic context.
	public boolean provideClinicSiteUserQualificationDone() {
		return provideSiteUserQualificationStatus(RecordingContext.CLINIC).status.isQuoteUnquoteDone();
	}

	// The SSO email is used only when an SSO user is linked and that user has a JWT token;
	// otherwise it falls back to getEmail.
	public String provideEmail() {
		if (getErtGssoUser() != null && getErtGssoUser().getJwtToken() != null) {
			return getErtGssoUser().provideEmail();
		}
		return getEmail();
	}

	// Always false for users.
	public boolean provideIsInvalid() {
		return false;
	}

	// Builds the first and last name joined by a space, skipping blank parts; for example, "Ann"
	// and null give "Ann". When both are blank it gives "No first/last name". A linked SSO user
	// with a token overrides this, and the built string is then discarded.
	public String provideName() {
		FormatBuilder fb = new FormatBuilder();
		fb.separator(" ");
		fb.appendIfNotBlank(firstName, lastName);
		fb.appendIfBuilderEmpty("No first/last name");
		if (getErtGssoUser() != null && getErtGssoUser().getJwtToken() != null) {
			return getErtGssoUser().provideName();
		}
		return fb.toString();
	}

	public String provideSearchString() {
		return Ax.format("%s :: %s [%s]", userName, provideName(), id).replace(' ', '\u00A0');
	}

	// The first non-null site among the non-deleted memberships, in set iteration order; null when
	// there is none.
	public Site provideSite() {
		return provideStudyMemberships().stream().map(StudyMembership::getSite).filter(Objects::nonNull).findFirst()
				.orElse(null);
	}
	

	// Picks the first non-deleted membership whose role lists PERFORM_SITE_VALIDATION_SEQUENCE.
	// When none matches, the null membership yields NOT_REQUIRED.
	@Deprecated
	public SiteUserQualificationResult provideSiteUserQualificationStatus(RecordingContext recordingContext) {
		StudyMembership membership = provideStudyMemberships().stream().filter(m -> {
			if (m.getStudyRole() != null && m.getStudyRole().getStudyPermissions().stream()
					.anyMatch(p -> p.equals(StudyPermission.PERFORM_SITE_VALIDATION_SEQUENCE))) {
				return true;
			}
			return false;
		}).findFirst().orElse(null);
		return provideSiteUserQualificationStatus(recordingContext, membership);
	}

	public SiteUserQualificationResult
			provideSiteUserQualificationStatus(RecordingContext recordingContext, Study study) {
		// Matches the membership by study equality; a user with no membership in that study gets
		// NOT_REQUIRED.
		StudyMembership membership = provideStudyMemberships().stream()
				.filter(m -> m.getStudy() != null && m.getStudy().equals(study))
				.findFirst().orElse(null);
		return provideSiteUserQualificationStatus(recordingContext, membership);
	}

	public SiteUserQualificationResult
			provideSiteUserQualificationStatus(RecordingContext recordingContext, StudyMembership membership) {
		SiteUserQualificationResult result = new SiteUserQualificationResult();
		// Returns at the first check that settles the status. The chain runs: no membership, no
		// permission, study absent or not requiring qualification, or no matching qualification
		// protocol gives NOT_REQUIRED; no subject or no matching session gives NOT_STARTED;
		// otherwise the latest session decides.
		if (membership == null) {
			result.status = SiteUserQualificationStatus.NOT_REQUIRED;
			return result;
		}
		result.membership = membership;
		// The permission is checked on the membership itself, even when the caller already
		// filtered memberships by role.
		if (!membership.hasPermission(StudyPermission.PERFORM_SITE_VALIDATION_SEQUENCE)) {
			result.status = SiteUserQualificationStatus.NOT_REQUIRED;
			return result;
		}
		if (membership.provideStudy() == null || !membership.provideStudy().isRequireSiteUserQualification()) {
			result.status = SiteUserQualificationStatus.NOT_REQUIRED;
			return result;
		}
		// A qualification protocol must exist among the study's test sequences for the requested
		// recording context; otherwise nothing is required.
		boolean hasProtocol = TestSequenceUtil.getTestSequences(membership.provideStudy()).stream().anyMatch(s -> {
			RecordingContext context = s.provideRecordingContext();
			if (s.provideIsSiteUserQualification() && context.matches(recordingContext)) {
					return true;
			}
			return false;
		});
		if (!hasProtocol) {
			result.status = SiteUserQualificationStatus.NOT_REQUIRED;
			return result;
		}
		// A required qualification with no study subject yet counts as not started.
		if (membership.getStudySubject() == null) {
			result.status = SiteUserQualificationStatus.NOT_STARTED;
			return result;
		}
		//latest kept if more than one
		Optional<Session> siteQualification = membership.getStudySubject().provideKeptSessions().stream()
				.filter(s -> s.provideIsSiteUserQualification()
						&& s.provideProtocolDefinition().provideRecordingContext().matches(recordingContext))
				.sorted(cc.alcina.framework.common.client.logic.domain.Entity.EntityComparator.REVERSED_INSTANCE)
				.findFirst();
		// No kept qualification session in the matching recording context also counts as not
		// started.
		if (!siteQualification.isPresent()) {
			result.status = SiteUserQualificationStatus.NOT_STARTED;
			return result;
		}
		result.membership = membership;
		result.session = siteQualification.get();
		// Completion takes precedence over validity. An incomplete session is INVALID only when
		// its protocol status reports invalid_trials, and INCOMPLETE otherwise. For example, a
		// complete session that also has invalid trials still gives DONE.
		if (siteQualification.get().provideProtocolComplete()) {
			result.status = SiteUserQualificationStatus.DONE;
		} else if (result.session.provideProtocolStatus()
				.getValidity() == Session.VisitValidity.invalid_trials) {
			result.status = SiteUserQualificationStatus.INVALID;
		} else {
			result.status = SiteUserQualificationStatus.INCOMPLETE;
		}
		return result;
	}
	
	// The first non-null study among the non-deleted memberships, or null when there is none.
	public Study provideStudy() {
		return provideStudyMemberships().stream().map(StudyMembership::getStudy).filter(Objects::nonNull).findFirst()
				.orElse(null);
	}

	// Returns a new LinkedHashSet that keeps iteration order and excludes deleted memberships, so
	// changes to the result do not touch the stored set.
	public Set<StudyMembership> provideStudyMemberships() {
		return studyMemberships.stream().filter(MxEntity::provideNotDeleted)
				.collect(AlcinaCollectors.toLinkedHashSet());
	}

	public boolean provideVirtualSiteUserQualificationDone() {
		return provideSiteUserQualificationStatus(RecordingContext.VIRTUAL).status.isQuoteUnquoteDone();
	}

	// Each setter stores the new value before firing the change event, so listeners reading the
	// property see the new value. The event carries the property name and the old and new values.
	public void setAccountDisabled(Boolean accountDisabled) {
		Boolean old_accountDisabled = this.accountDisabled;
		this.accountDisabled = accountDisabled;
		propertyChangeSupport().firePropertyChange("accountDisabled", old_accountDisabled, accountDisabled);
	}

	public void setAuthenticationSecret(String authenticationSecret) {
		String old_authenticationSecret = this.authenticationSecret;
		this.authenticationSecret = authenticationSecret;
		propertyChangeSupport().firePropertyChange("authenticationSecret", old_authenticationSecret,
				authenticationSecret);
	}

	public void setChangePasswordStatus(MustChangePassword changePasswordStatus) {
		MustChangePassword old_changePasswordStatus = this.changePasswordStatus;
		this.changePasswordStatus = changePasswordStatus;
		propertyChangeSupport().firePropertyChange("changePasswordStatus", old_changePasswordStatus,
				changePasswordStatus);
	}

	public void setDateOfTraining(Date dateOfTraining) {
		Date old_dateOfTraining = this.dateOfTraining;
		this.dateOfTraining = dateOfTraining;
		propertyChangeSupport().firePropertyChange("dateOfTraining", old_dateOfTraining, dateOfTraining);
	}

	public void setErtGssoUser(ErtGssoUser ertGssoUser) {
		ErtGssoUser old_ertGssoUser = this.ertGssoUser;
		this.ertGssoUser = ertGssoUser;
		propertyChangeSupport().firePropertyChange("ertGssoUser", old_ertGssoUser, ertGssoUser);
	}

	public void setFirstName(String firstName) {
		String old_firstName = this.firstName;
		this.firstName = firstName;
		propertyChangeSupport().firePropertyChange("firstName", old_firstName, firstName);
	}

	public void setHasSuccessfullyLoggedIn(boolean hasSuccessfullyLoggedIn) {
		boolean old_hasSuccessfullyLoggedIn = this.hasSuccessfullyLoggedIn;
		this.hasSuccessfullyLoggedIn = hasSuccessfullyLoggedIn;
		propertyChangeSupport().firePropertyChange("hasSuccessfullyLoggedIn", old_hasSuccessfullyLoggedIn,
				hasSuccessfullyLoggedIn);
	}

	// Unlike the other setters, this one fires no property-change event.
	public void setId(long id) {
		this.id = id;
	}

	public void setLastLogin(Date lastLogin) {
		Date old_lastLogin = this.lastLogin;
		this.lastLogin = lastLogin;
		propertyChangeSupport().firePropertyChange("lastLogin", old_lastLogin, lastLogin);
	}

	public void setLastName(String lastName) {
		String old_lastName = this.lastName;
		this.lastName = lastName;
		propertyChangeSupport().firePropertyChange("lastName", old_lastName, lastName);
	}

	public void setMobilityLabWebUserOptionsJson(String mobilityLabWebUserOptionsJson) {
		String old_mobilityLabWebUserOptionsJson = this.mobilityLabWebUserOptionsJson;
		this.mobilityLabWebUserOptionsJson = mobilityLabWebUserOptionsJson;
		propertyChangeSupport().firePropertyChange("mobilityLabWebUserOptionsJson", old_mobilityLabWebUserOptionsJson,
				mobilityLabWebUserOptionsJson);
	}

	// Both owner setters ignore their argument: the owner is derived from identity and the owner
	// group is always null.
	public void setOwner(IUser owner) {
	}

	public void setOwnerGroup(IGroup ownerGroup) {
	}

	public void setPassword(String password) {
		String old_password = this.password;
		this.password = password;
		propertyChangeSupport().firePropertyChange("password", old_password, password);
	}

	public void setPasswordLastModified(Date passwordLastModified) {
		Date old_passwordLastModified = this.passwordLastModified;
		this.passwordLastModified = passwordLastModified;
		propertyChangeSupport().firePropertyChange("passwordLastModified", old_passwordLastModified, passwordLastModified);
	}

	public void setPasswordRecovery(String passwordRecovery) {
		String old_passwordRecovery = this.passwordRecovery;
		this.passwordRecovery = passwordRecovery;
		propertyChangeSupport().firePropertyChange("passwordRecovery", old_passwordRecovery, passwordRecovery);
	}

	// The cast means any IGroup that is not a MobilityLabGroup fails with ClassCastException; null
	// passes.
	@SuppressWarnings("unchecked")
	public void setPrimaryGroup(IGroup primaryGroup) {
		IGroup old_primaryGroup = this.primaryGroup;
		this.primaryGroup = (MobilityLabGroup) primaryGroup;
		propertyChangeSupport().firePropertyChange("primaryGroup", old_primaryGroup, primaryGroup);
	}

	public void setRememberMeCookie(String rememberMeCookie) {
		String old_rememberMeCookie = this.rememberMeCookie;
		this.rememberMeCookie = rememberMeCookie;
		propertyChangeSupport().firePropertyChange("rememberMeCookie", old_rememberMeCookie, rememberMeCookie);
	}

	public void setSalt(String salt) {
		String old_salt = this.salt;
		this.salt = salt;
		propertyChangeSupport().firePropertyChange("salt", old_salt, salt);
	}

	// The incoming set is stored by reference under an unchecked cast, so its element types are
	// not checked at runtime.
	@SuppressWarnings("unchecked")
	public void setSecondaryGroups(Set<? extends IGroup> secondaryGroups) {
		Set<? extends IGroup> old_secondaryGroups = this.secondaryGroups;
		this.secondaryGroups = (Set<MobilityLabGroup>) secondaryGroups;
		propertyChangeSupport().firePropertyChange("secondaryGroups", old_secondaryGroups, secondaryGroups);
	}

	public void setStudyMemberships(Set<StudyMembership> studyMemberships) {
		Set<StudyMembership> old_studyMemberships = this.studyMemberships;
		this.studyMemberships = studyMemberships;
		propertyChangeSupport().firePropertyChange("studyMemberships", old_studyMemberships, studyMemberships);
	}

	public void setSystem(Boolean system) {
		Boolean old_system = this.system;
		this.system = system;
		propertyChangeSupport().firePropertyChange("system", old_system, system);
	}

	public void setTrials(Set<Trial> trials) {
		Set<Trial> old_trials = this.trials;
		this.trials = trials;
		propertyChangeSupport().firePropertyChange("trials", old_trials, trials);
	}

	public void setUserName(String userName) {
		String old_userName = this.userName;
		this.userName = userName;
		propertyChangeSupport().firePropertyChange("userName", old_userName, userName);
	}

	@Override
	public String toString() {
		// Returns the raw user name, which may be null.
		return userName;
	}

	// Result of a qualification check. The membership is set whenever one was examined, and the
	// session only when a qualifying session was found. For the early NOT_REQUIRED returns, both
	// stay null.
	public static class SiteUserQualificationResult {
		public SiteUserQualificationStatus status;

		public Session session;

		public StudyMembership membership;

		/**
		 * Builds a result carrying only a status, with the session and membership left null.
		 */
		static SiteUserQualificationResult of(SiteUserQualificationStatus status) {
			SiteUserQualificationResult result = new SiteUserQualificationResult();
			result.status = status;
			return result;
		}
	}

	/**
	 * Does this match a deleted user? (strips the deletion marker from the user
	 * name before comparing)
	 */
	public boolean matchesUserNamePreDelete(String email) {
		String predeletionUserName = userName.replaceFirst("(.+)-deleted-.+(@.+)", "$1$2");
		return predeletionUserName.equalsIgnoreCase(email);
	}

	public interface StudyMembershipsCustomiserMarker {
	}
}
