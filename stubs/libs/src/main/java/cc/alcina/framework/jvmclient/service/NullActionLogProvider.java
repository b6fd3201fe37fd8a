// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.jvmclient.service;

import cc.alcina.framework.common.client.actions.ActionLogProvider;

/**
 * The ActionLogProvider of a client that keeps no action logs.
 */
public class NullActionLogProvider implements ActionLogProvider {
}
