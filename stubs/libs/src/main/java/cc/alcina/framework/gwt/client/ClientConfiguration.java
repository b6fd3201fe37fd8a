// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.gwt.client;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.logic.domain.DomainHandlerClient;
import cc.alcina.framework.common.client.logic.domaintransform.ClientTransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;

/**
 * Sets up a client's services, in this order (initServices): notifications,
 * exception handling, the common client (transform manager, domain handler,
 * transform listeners with the commit-to-storage listener), the app's extra
 * configuration, CSS, debug settings. An app overrides the steps it does
 * otherwise.
 */
public class ClientConfiguration {
	public void initServices() {
		initNotifications();
		initExceptionHandling();
		initCommonClient();
		extraConfiguration();
		initCss();
		prepareDebugFromHistory();
	}

	protected CommitToStorageTransformListener createStorageTransformListener() {
		return new CommitToStorageTransformListener();
	}

	protected ClientTransformManager createTransformManager() {
		return new ClientTransformManager();
	}

	protected void extraConfiguration() {
	}

	protected void initCommonClient() {
		TransformManager.register(createTransformManager());
		Domain.registerHandler(new DomainHandlerClient());
		ClientTransformManager.cast().setupClientListeners();
		TransformManager.get()
				.addDomainTransformListener(PermissionsManager.get());
		CommitToStorageTransformListener storageTransformListener = createStorageTransformListener();
		Registry.register().singleton(CommitToStorageTransformListener.class,
				storageTransformListener);
		TransformManager.get().addDomainTransformListener(storageTransformListener);
	}

	protected void initCss() {
	}

	protected void initExceptionHandling() {
	}

	protected void initNotifications() {
	}

	protected void prepareDebugFromHistory() {
	}
}
