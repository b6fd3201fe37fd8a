// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.logic;

import java.io.File;

/**
 * Process-wide objects of the entity layer: the data folder (where scans and caches are written).
 */
public class EntityLayerObjects {
	private static final EntityLayerObjects instance = new EntityLayerObjects();

	public static EntityLayerObjects get() {
		return instance;
	}

	private volatile File dataFolder;

	public File getDataFolder() {
		return this.dataFolder;
	}

	public void setDataFolder(File dataFolder) {
		this.dataFolder = dataFolder;
	}
}
