/*
 * Holds client-side session data: the current user, users and groups, studies, sites, subjects,
 * devices, metric definitions, instance and general properties, messages, timeout and application
 * version details. A static provider makes one holder reachable through current().
 * registerProvider or registerSelfAsProvider must run first, or current() throws.
 * registerableDomainObjects gathers the entities and property objects to register with the domain
 * layer. registerListeners and removeListeners attach this object to TransformManager
 * collection-modification events and detach it again. Nested classes carry extra configuration
 * flags and hosts, client name data, and a UserData view that prefers that client data over the
 * stored user.
 */
package com.zalrito.mobilitylab.cs.csobjects;

import cc.alcina.framework.common.client.logic.domaintransform.ClassRef;
import cc.alcina.framework.common.client.logic.domaintransform.CollectionModification;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelHolder;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelHolderProvider;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.dirndl.model.Model;
import cc.alcina.framework.gwt.client.entity.GeneralProperties;

import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricGroup;
import com.zalrito.mobilitylab.cs.persistent.HasDefaults;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabInstanceProperties;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.Subject;
import com.zalrito.mobilitylab.cs.persistent.device.Device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MobilityLabObjects implements Serializable, DomainModelHolder,
		CollectionModification.CollectionModificationListener, DomainModelHolderProvider<MobilityLabObjects> {
	/**
	 * Returns the provider's holder. It throws a RuntimeException when no provider is registered,
	 * and can still return null if the provider yields none, which has() detects.
	 */
	public static MobilityLabObjects current() {
		if (provider != null) {
			return provider.getDomainModelHolder();
		}
		throw new RuntimeException("No ML provider registered");
	}

	public static DomainModelHolderProvider<MobilityLabObjects> getProvider() {
		return provider;
	}

	/**
	 * True only when a provider is set and yields a non-null holder; calling this first avoids the
	 * exception from current().
	 */
	public static boolean has() {
		if (provider != null && provider.getDomainModelHolder() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Replaces any earlier provider; because the field is static, one holder is shared by every
	 * caller.
	 */
	public static void registerProvider(DomainModelHolderProvider<MobilityLabObjects> holderProvider) {
		provider = holderProvider;
	}

	private static DomainModelHolderProvider<MobilityLabObjects> provider;

	private static final long serialVersionUID = 1510817128917387027L;

	private List<MetricDefinition> metricDefinitions = null;

	private List<MetricGroup> metricGroups = null;

	private Map<String, Integer> analysisVersions = null;

	/**
	 * These collections start as empty LinkedHashSets that keep insertion order, while users, the
	 * metric lists and analysisVersions stay null until set.
	 */
	private Set<MobilityLabGroup> groups = new LinkedHashSet<>();

	private Set<MobilityLabUser> users;

	private String onetimeMessage;

	private MobilityLabUser currentUser;

	private Date serverDate;

	private String homepageHtml;

	private GeneralProperties generalProperties;

	private MobilityLabInstanceProperties instanceProperties;

	private Set<ClassRef> classRefs = new LinkedHashSet<>();

	private Set<Study> studies = new LinkedHashSet<>();

	private Set<Site> sites = new LinkedHashSet<>();

	private Set<Subject> subjects = new LinkedHashSet<>();

	private Set<Device> devices = new LinkedHashSet<>();

	private Map<String, String> messages;

	private String appTitle;

	private HasDefaults.DefaultValuesContainer defaultValuesContainer;

	private int idleTimeoutSecs;

	private String appVersion;

	/**
	 * Starts as a default instance, so the getter returns false flags and null strings rather than
	 * null until it is replaced.
	 */
	private ErtConfiguration ertConfiguration = new ErtConfiguration();

	private GssoClientData gssoClientData;

	private String appCommitHash;

	public void collectionModification(CollectionModification.CollectionModificationEvent evt) {
		if (evt.getSource().equals(TransformManager.get())) {
			evt.getCollectionClass();
		}
	}

	public Map<String, Integer> getAnalysisVersions() {
		return this.analysisVersions;
	}

	public String getAppCommitHash() {
		return this.appCommitHash;
	}

	public String getAppTitle() {
		return this.appTitle;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public Set<ClassRef> getClassRefs() {
		return this.classRefs;
	}

	public String getConfigurationPropertiesSerialized() {
		return null;
	}

	@Override
	public MobilityLabUser getCurrentUser() {
		return this.currentUser;
	}

	public HasDefaults.DefaultValuesContainer getDefaultValuesContainer() {
		return this.defaultValuesContainer;
	}

	public Set<Device> getDevices() {
		return this.devices;
	}

	/**
	 * The holder is its own provider, which is what lets registerSelfAsProvider pass this object
	 * to registerProvider.
	 */
	@Override
	public MobilityLabObjects getDomainModelHolder() {
		return this;
	}

	public ErtConfiguration getErtConfiguration() {
		return ertConfiguration;
	}

	public GeneralProperties getGeneralProperties() {
		return this.generalProperties;
	}

	public Set<MobilityLabGroup> getGroups() {
		return this.groups;
	}

	public GssoClientData getGssoClientData() {
		return this.gssoClientData;
	}

	public String getHomepageHtml() {
		return this.homepageHtml;
	}

	public int getIdleTimeoutSecs() {
		return this.idleTimeoutSecs;
	}

	public Map<String, String> getMessages() {
		return this.messages;
	}

	public List<MetricDefinition> getMetricDefinitions() {
		return this.metricDefinitions;
	}

	public List<MetricGroup> getMetricGroups() {
		return this.metricGroups;
	}

	public MobilityLabInstanceProperties getMobilityLabInstanceProperties() {
		return this.instanceProperties;
	}

	public String getOnetimeMessage() {
		return this.onetimeMessage;
	}

	public Date getServerDate() {
		return this.serverDate;
	}

	public Set<Site> getSites() {
		return sites;
	}

	public Set<Study> getStudies() {
		return this.studies;
	}

	public Set<Subject> getSubjects() {
		return this.subjects;
	}

	public Set<MobilityLabUser> getUsers() {
		return this.users;
	}

	/**
	 * Builds a new UserData on each call from the current client data and current user.
	 */
	public UserData provideUserData() {
		return new UserData(getGssoClientData(), getCurrentUser());
	}

	/**
	 * Returns a list whose first eight entries are, in order, groups, currentUser, classRefs,
	 * studies, subjects, users, sites and devices; each collection is one element and is not
	 * flattened. Entries can be null. Up to two property objects follow, so the list holds 8, 9 or
	 * 10 entries.
	 */
	public List<Object> registerableDomainObjects() {
		if (users != null) {
			// A null element is removed from the users set before registration, so no null user
			// reaches the list.
			users.remove(null);
		}
		List<Object> objects = new ArrayList<>();
		objects.addAll(
				Arrays.asList(groups, currentUser, classRefs, studies, subjects, users, sites, devices));
		// Each property object is added only when its properties holder is present.
		if (generalProperties != null) {
			objects.add(generalProperties.getUserPropertySupport().getProperty());
		}
		if (instanceProperties != null) {
			objects.add(instanceProperties.getUserPropertySupport().getProperty());
		}
		return objects;
	}

	/**
	 * The listener stays registered with TransformManager until removeListeners is called.
	 */
	public void registerListeners() {
		TransformManager.get().addCollectionModificationListener(this);
	}

	/**
	 * After this call, current() returns this instance.
	 */
	public void registerSelfAsProvider() {
		registerProvider(this);
	}

	public void removeListeners() {
		TransformManager.get().removeCollectionModificationListener(this);
	}

	public void setAnalysisVersions(Map<String, Integer> analysisVersions) {
		this.analysisVersions = analysisVersions;
	}

	public void setAppCommitHash(String appCommitHash) {
		this.appCommitHash = appCommitHash;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setClassRefs(Set<ClassRef> classRefs) {
		this.classRefs = classRefs;
	}

	public void setCurrentUser(MobilityLabUser currentUser) {
		this.currentUser = currentUser;
	}

	public void setDefaultValuesContainer(HasDefaults.DefaultValuesContainer defaultValuesContainer) {
		this.defaultValuesContainer = defaultValuesContainer;
	}

	public void setDevices(Set<Device> devices) {
		this.devices = devices;
	}

	public void setErtConfiguration(ErtConfiguration ertConfiguration) {
		this.ertConfiguration = ertConfiguration;
	}

	public void setGeneralProperties(GeneralProperties generalProperties) {
		this.generalProperties = generalProperties;
	}

	public void setGroups(Set<MobilityLabGroup> groups) {
		this.groups = groups;
	}

	public void setGssoClientData(GssoClientData gssoClientData) {
		this.gssoClientData = gssoClientData;
	}

	public void setHomepageHtml(String homepageHtml) {
		this.homepageHtml = homepageHtml;
	}

	public void setIdleTimeoutSecs(int idleTimeoutSecs) {
		this.idleTimeoutSecs = idleTimeoutSecs;
	}

	public void setMessages(Map<String, String> messages) {
		this.messages = messages;
	}

	public void setMetricDefinitions(List<MetricDefinition> metricDefinitions) {
		this.metricDefinitions = metricDefinitions;
	}

	public void setMetricGroups(List<MetricGroup> metricGroups) {
		this.metricGroups = metricGroups;
	}

	public void setMobilityLabInstanceProperties(MobilityLabInstanceProperties instanceProperties) {
		this.instanceProperties = instanceProperties;
	}

	public void setOnetimeMessage(String onetimeMessage) {
		this.onetimeMessage = onetimeMessage;
	}

	public void setServerDate(Date serverDate) {
		this.serverDate = serverDate;
	}

	public void setSites(Set<Site> sites) {
		this.sites = sites;
	}

	public void setStudies(Set<Study> studies) {
		this.studies = studies;
	}

	public void setSubjects(Set<Subject> subjects) {
		this.subjects = subjects;
	}

	public void setUsers(Set<MobilityLabUser> users) {
		this.users = users;
	}

	/**
	 * A serializable bean of flags and host strings; the flags default to false and the strings to
	 * null.
	 */
	public static class ErtConfiguration implements Serializable {
		private boolean authenticateWithErtGsso;

		private boolean embedInErtNavigator;

		private String odsRlpHost;

		private String odsGssoEnvironment;

		private boolean odsGssoDiffersFromMx;

		public String getOdsGssoEnvironment() {
			return odsGssoEnvironment;
		}

		public String getOdsRlpHost() {
			return odsRlpHost;
		}

		public boolean isAuthenticateWithErtGsso() {
			return authenticateWithErtGsso;
		}

		public boolean isEmbedInErtNavigator() {
			return embedInErtNavigator;
		}

		public boolean isOdsGssoDiffersFromMx() {
			return odsGssoDiffersFromMx;
		}

		public void setAuthenticateWithErtGsso(boolean authenticateWithErtGsso) {
			this.authenticateWithErtGsso = authenticateWithErtGsso;
		}

		public void setEmbedInErtNavigator(boolean embedInErtNavigator) {
			this.embedInErtNavigator = embedInErtNavigator;
		}

		public void setOdsGssoDiffersFromMx(boolean odsGssoDiffersFromMx) {
			this.odsGssoDiffersFromMx = odsGssoDiffersFromMx;
		}

		public void setOdsGssoEnvironment(String odsGssoEnvironment) {
			this.odsGssoEnvironment = odsGssoEnvironment;
		}

		public void setOdsRlpHost(String odsRlpHost) {
			this.odsRlpHost = odsRlpHost;
		}
	}

	/**
	 * A Model holding three name fields; its setters fire no change events.
	 */
	public static class GssoClientData extends Model {
		private String userName;

		private String firstName;

		private String lastName;

		public String getFirstName() {
			return this.firstName;
		}

		public String getLastName() {
			return this.lastName;
		}

		public String getUserName() {
			return this.userName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}
	}

	/**
	 * A read-only view of the signed-in person that takes names from the client data when present
	 * and otherwise from the stored user.
	 */
	@Bean
	public static class UserData {
		private GssoClientData gssoClientData;

		private MobilityLabUser mobilityLabUser;

		public UserData(GssoClientData gssoClientData, MobilityLabUser mobilityLabUser) {
			this.gssoClientData = gssoClientData;
			this.mobilityLabUser = mobilityLabUser;
		}

		public String getFirstName() {
			// When the client data is null, the user must be non-null; if both are null this
			// throws NullPointerException.
			return gssoClientData != null ? gssoClientData.getFirstName() : mobilityLabUser.getFirstName();
		}

		public String getLastName() {
			return gssoClientData != null ? gssoClientData.getLastName() : mobilityLabUser.getLastName();
		}

		public String getUserName() {
			// Without client data the user's email stands in for the user name.
			return gssoClientData != null ? gssoClientData.getUserName() : mobilityLabUser.getEmail();
		}

		public String provideName() {
			// With client data the name is first and last name joined by a space, for example "A"
			// and "B" give "A B"; otherwise the user's own provideName is used.
			return gssoClientData != null ? Ax.format("%s %s", gssoClientData.getFirstName(),
					gssoClientData.getLastName()) : mobilityLabUser.provideName();
		}
	}
}
