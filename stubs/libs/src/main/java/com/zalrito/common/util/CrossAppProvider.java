// Stand-in for the maker's library class com.zalrito.common.util.CrossAppProvider (not published): written from its callers in this project.
package com.zalrito.common.util;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;

/**
 * What the running application tells the shared code about itself: its product name (used in
 * export file names), set through the host's Activator.setProductName. Empty until then.
 */
@Registration.Singleton
public class CrossAppProvider {
	public static CrossAppProvider getInstance() {
		return Registry.impl(CrossAppProvider.class);
	}

	private String productName = "";

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName == null ? "" : productName;
	}
}
