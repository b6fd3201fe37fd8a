// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client.logic.handshake.localstorage;

import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.gwt.client.logic.handshake.SetupAfterObjectsPlayer;
import cc.alcina.framework.gwt.persistence.client.KeyValueStore;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

/**
 * Set-up after the objects are loaded, for a client with a local store:
 * saveToLocalPersistenceAndStat records in the key-value store when the
 * objects were loaded and by which user (keys of this class's name).
 */
public class StandardWithPersistenceSetupAfterObjectsPlayer extends SetupAfterObjectsPlayer {
	public static final String KEY_LAST_LOAD = StandardWithPersistenceSetupAfterObjectsPlayer.class
			.getName() + ".lastLoad";

	public static final String KEY_LAST_USER_ID = StandardWithPersistenceSetupAfterObjectsPlayer.class
			.getName() + ".lastUserId";

	protected void saveToLocalPersistenceAndStat() {
		KeyValueStore store = KeyValueStore.get();
		if (LocalTransformPersistence.get() == null || store == null) {
			return;
		}
		store.put(KEY_LAST_LOAD, String.valueOf(System.currentTimeMillis()),
				new cc.alcina.framework.gwt.client.rpc.VoidCallback());
		store.put(KEY_LAST_USER_ID,
				String.valueOf(PermissionsManager.get().getUserId()),
				new cc.alcina.framework.gwt.client.rpc.VoidCallback());
	}
}
