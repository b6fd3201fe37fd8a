// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.transform;

import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;

/**
 * The server's transform manager. LooseContext CONTEXT_LOADING_FOR_TRANSFORM is set while objects
 * are loaded to apply transforms to them (TransformPersister).
 */
public class ThreadlocalTransformManager extends TransformManager {
	public static final String CONTEXT_LOADING_FOR_TRANSFORM = ThreadlocalTransformManager.class
			.getName() + ".CONTEXT_LOADING_FOR_TRANSFORM";
}
