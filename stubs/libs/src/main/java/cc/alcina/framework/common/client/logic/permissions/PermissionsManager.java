// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.logic.permissions;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.reflection.Reflections;

/**
 * The current user, login state and permission checks.
 * <p>
 * A check of a Permissible (or @Permission) against an object:
 * <ol>
 * <li>root (setRoot(true), for system work) is always permitted;
 * <li>a non-empty rule naming a registered PermissionsExtensionForRule: that extension decides,
 * unless it answers null (the rules check admin rights etc. themselves);
 * <li>otherwise the access level: EVERYONE; LOGGED_IN; GROUP (admin, or member of the group
 * named by the rule, or of the object's owner group); ADMIN_OR_OWNER (admin, or the object's
 * owner); ADMIN (member of the Administrators group); DEVELOPER (member of the Developers
 * group); ROOT.
 * </ol>
 * Rule extensions are the PermissionsExtensionForRule subclasses in the Registry, keyed by
 * getRuleName() (of two with one name, the later registration wins).
 */
public class PermissionsManager implements
		cc.alcina.framework.common.client.logic.domaintransform.DomainTransformListener {
	/*
	 * Clients register the manager as a transform listener; permissions are
	 * checked when asked (isPermitted...), so a transform needs nothing here.
	 */
	@Override
	public void domainTransform(
			cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent evt) {
	}

	public static final String CONTEXT_CREATION_PARENT = PermissionsManager.class
			.getName() + ".CONTEXT_CREATION_PARENT";

	public static final String ADMINISTRATORS_GROUP_NAME = "Administrators";

	public static final String DEVELOPERS_GROUP_NAME = "Developers";

	public static final String ANONYMOUS_USER_NAME = "anonymous";

	private static PermissionsManager instance = new PermissionsManager();

	private static PermissionsExtension permissionsExtension = new RegistryPermissionsExtension();

	private static final cc.alcina.framework.common.client.util.Topic<ClientInstance> topicClientInstance = cc.alcina.framework.common.client.util.Topic
			.create();

	private static final cc.alcina.framework.common.client.util.Topic<LoginState> topicLoginState = cc.alcina.framework.common.client.util.Topic
			.create();

	private static final cc.alcina.framework.common.client.util.Topic<OnlineState> topicOnlineState = cc.alcina.framework.common.client.util.Topic
			.create();

	/**
	 * Published with the client instance each time it is set.
	 */
	public static cc.alcina.framework.common.client.util.Topic<ClientInstance> topicClientInstance() {
		return topicClientInstance;
	}

	/**
	 * Published with the new login state when it changes.
	 */
	public static cc.alcina.framework.common.client.util.Topic<LoginState> topicLoginState() {
		return topicLoginState;
	}

	/**
	 * Published with the new online state when it changes.
	 */
	public static cc.alcina.framework.common.client.util.Topic<OnlineState> topicOnlineState() {
		return topicOnlineState;
	}

	/**
	 * Adds (add true) or removes a listener of the older keyed form on the
	 * online state topic.
	 */
	public static void notifyOnlineStateListenerDelta(
			cc.alcina.framework.common.client.util.TopicPublisher.TopicListener<OnlineState> listener,
			boolean add) {
		topicOnlineState.delta(listener, add);
	}

	public static PermissionsManager get() {
		return instance;
	}

	public static String getAnonymousUserName() {
		return ANONYMOUS_USER_NAME;
	}

	public static PermissionsExtension getPermissionsExtension() {
		return permissionsExtension;
	}

	/*
	 * The user's primary and secondary groups and, transitively, the groups those are members
	 * of.
	 */
	public static Set<IGroup> getReachableGroups(IUser user) {
		Set<IGroup> result = new LinkedHashSet<>();
		if (user == null) {
			return result;
		}
		Deque<IGroup> pending = new ArrayDeque<>();
		if (user.getPrimaryGroup() != null) {
			pending.add(user.getPrimaryGroup());
		}
		addAll(pending, user.getSecondaryGroups());
		while (!pending.isEmpty()) {
			IGroup group = pending.removeFirst();
			if (result.add(group)) {
				addAll(pending, group.getMemberOfGroups());
			}
		}
		return result;
	}

	/*
	 * Whether the current user may read the object, by its class's @ObjectPermissions (the
	 * annotation's defaults if it has none).
	 */
	public static boolean hasReadPermission(Object o) {
		return o != null && get().isPermitted(o, objectPermissions(o).read());
	}

	public static boolean isOnline() {
		return get().getOnlineState() == OnlineState.ONLINE;
	}

	/*
	 * Evaluates the named rule alone: without a registered extension for it only root is
	 * permitted.
	 */
	public static boolean isPermitted(Object o, String ruleName) {
		return get().isPermitted(o, new SimplePermissible(AccessLevel.ROOT, ruleName));
	}

	public static void register(PermissionsManager permissionsManager) {
		instance = permissionsManager;
	}

	public static void setPermissionsExtension(PermissionsExtension extension) {
		permissionsExtension = extension;
	}

	private static ObjectPermissions objectPermissions(Object o) {
		ObjectPermissions permissions = Reflections.at(o.getClass())
				.annotation(ObjectPermissions.class);
		return permissions != null ? permissions
				: Reflections.at(DefaultObjectPermissions.class)
						.annotation(ObjectPermissions.class);
	}

	private static void addAll(Deque<IGroup> pending,
			Collection<? extends IGroup> groups) {
		if (groups != null) {
			groups.stream().filter(Objects::nonNull).forEach(pending::add);
		}
	}

	private volatile IUser user;

	private volatile LoginState loginState = LoginState.NOT_LOGGED_IN;

	private volatile OnlineState onlineState = OnlineState.ONLINE;

	private volatile boolean root;

	private volatile ClientInstance clientInstance;

	/**
	 * The id of the current client instance (null if none).
	 */
	public Long getClientInstanceId() {
		ClientInstance clientInstance = getClientInstance();
		return clientInstance == null ? null : clientInstance.getId();
	}

	public ClientInstance getClientInstance() {
		return clientInstance;
	}

	public LoginState getLoginState() {
		return loginState;
	}

	public OnlineState getOnlineState() {
		return onlineState;
	}

	public IUser getUser() {
		return user;
	}

	/**
	 * The groups the user reaches (directly or through parent groups), by group name.
	 */
	@SuppressWarnings("rawtypes")
	public Map getUserGroups() {
		Map<String, IGroup> byName = new LinkedHashMap<>();
		getReachableGroups(user).forEach(g -> byName.put(g.getName(), g));
		return byName;
	}

	public long getUserId() {
		return user == null ? 0 : user.getId();
	}

	public String getUserName() {
		return user == null ? null : user.getUserName();
	}

	public boolean isAdmin() {
		return isMemberOfGroup(ADMINISTRATORS_GROUP_NAME);
	}

	public boolean isDeveloper() {
		return isMemberOfGroup(DEVELOPERS_GROUP_NAME);
	}

	public boolean isLoggedIn() {
		return loginState == LoginState.LOGGED_IN;
	}

	public boolean isMemberOfGroup(String groupName) {
		return getReachableGroups(user).stream()
				.anyMatch(g -> Objects.equals(g.getName(), groupName));
	}

	public boolean isPermissible(Object o, Permission permission) {
		return isPermitted(o, permission);
	}

	public boolean isPermitted(Object o, Object assigningTo,
			Permissible permissible) {
		if (permissible == null || root) {
			return true;
		}
		String rule = permissible.rule();
		if (rule != null && !rule.isEmpty() && permissionsExtension != null) {
			Boolean permitted = permissionsExtension.isPermitted(o, assigningTo,
					permissible);
			if (permitted != null) {
				return permitted;
			}
		}
		return isPermittedByAccessLevel(o, permissible);
	}

	public boolean isPermitted(Object o, Object assigningTo,
			Permission permission) {
		return isPermitted(o, assigningTo, asPermissible(permission));
	}

	public boolean isPermitted(Permissible permissible) {
		return isPermitted(null, null, permissible);
	}

	/**
	 * Whether the user may use objects of o's class under the given
	 * permission.
	 */
	public boolean isPermittedClass(Object o, Permission permission) {
		return isPermitted(o, permission);
	}

	public boolean isPermitted(Object o, Permissible permissible) {
		return isPermitted(o, null, permissible);
	}

	public boolean isPermitted(Object o, Permission permission) {
		return isPermitted(o, null, asPermissible(permission));
	}

	public boolean isRoot() {
		return root;
	}

	public void setClientInstance(ClientInstance clientInstance) {
		this.clientInstance = clientInstance;
		topicClientInstance.publish(clientInstance);
	}

	public void setLoginState(LoginState loginState) {
		LoginState old = this.loginState;
		this.loginState = loginState;
		if (old != loginState) {
			topicLoginState.publish(loginState);
		}
	}

	public void setOnlineState(OnlineState onlineState) {
		OnlineState old = this.onlineState;
		this.onlineState = onlineState;
		if (old != onlineState) {
			topicOnlineState.publish(onlineState);
		}
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public void setUser(IUser user) {
		this.user = user;
	}

	private Permissible asPermissible(Permission permission) {
		return permission == null ? null
				: new SimplePermissible(permission.access(), permission.rule());
	}

	private boolean isOwner(Object o) {
		if (user == null || !(o instanceof HasOwner)) {
			return false;
		}
		IUser owner = ((HasOwner) o).getOwner();
		return owner != null && Objects.equals(owner, user);
	}

	private boolean isPermittedByAccessLevel(Object o, Permissible permissible) {
		AccessLevel accessLevel = permissible.accessLevel();
		if (accessLevel == null) {
			return false;
		}
		switch (accessLevel) {
		case EVERYONE:
			return true;
		case LOGGED_IN:
			return isLoggedIn();
		case GROUP: {
			if (isAdmin()) {
				return true;
			}
			String groupName = permissible.rule();
			if (groupName != null && !groupName.isEmpty()
					&& isMemberOfGroup(groupName)) {
				return true;
			}
			if (o instanceof IVersionableOwnable) {
				IGroup ownerGroup = ((IVersionableOwnable) o).getOwnerGroup();
				return ownerGroup != null && getUserGroups().containsValue(ownerGroup);
			}
			return false;
		}
		case ADMIN_OR_OWNER:
			return isAdmin() || isOwner(o);
		case ADMIN:
			return isAdmin();
		case DEVELOPER:
			return isDeveloper();
		case ROOT:
			return root;
		default:
			return false;
		}
	}

	@ObjectPermissions
	private static class DefaultObjectPermissions {
	}

	public enum LoginState {
		NOT_LOGGED_IN, LOGGED_IN
	}

	public enum OnlineState {
		ONLINE, OFFLINE
	}

	/*
	 * Answers the rule part of a permission check: true/false, or null for "no answer" (the
	 * access level then decides).
	 */
	public interface PermissionsExtension {
		Boolean isPermitted(Object o, Object assigningTo, Permissible permissible);
	}

	/*
	 * A named rule. Subclasses are registered in the Registry under this class (they inherit the
	 * registration, see Registration.Ensure).
	 */
	@Registration(PermissionsExtensionForRule.class)
	public abstract static class PermissionsExtensionForRule
			implements Registration.Ensure {
		public abstract String getRuleName();

		public Boolean isPermitted(Object o, Object assigningTo, Permissible p) {
			return isPermitted(o, p);
		}

		public abstract Boolean isPermitted(Object o, Permissible p);
	}

	/*
	 * Finds the extension for a rule among the PermissionsExtensionForRule registrations.
	 */
	public static class RegistryPermissionsExtension implements PermissionsExtension {
		private List<Class<?>> registrations;

		private Map<String, PermissionsExtensionForRule> byRuleName;

		@Override
		public Boolean isPermitted(Object o, Object assigningTo,
				Permissible permissible) {
			PermissionsExtensionForRule extension = extensionFor(
					permissible.rule());
			return extension == null ? null
					: extension.isPermitted(o, assigningTo, permissible);
		}

		private synchronized PermissionsExtensionForRule extensionFor(
				String ruleName) {
			List<Class<?>> current = Registry
					.query(PermissionsExtensionForRule.class).registrations()
					.collect(Collectors.toList());
			if (!current.equals(registrations)) {
				Map<String, PermissionsExtensionForRule> map = new LinkedHashMap<>();
				// registrations come latest first: keep the first of a name
				Registry.query(PermissionsExtensionForRule.class)
						.implementations()
						.forEach(e -> map.putIfAbsent(e.getRuleName(), e));
				byRuleName = map;
				registrations = current;
			}
			return byRuleName.get(ruleName);
		}
	}

	static class SimplePermissible implements Permissible {
		private final AccessLevel accessLevel;

		private final String rule;

		SimplePermissible(AccessLevel accessLevel, String rule) {
			this.accessLevel = accessLevel;
			this.rule = rule;
		}

		@Override
		public AccessLevel accessLevel() {
			return accessLevel;
		}

		@Override
		public String rule() {
			return rule;
		}
	}
}
