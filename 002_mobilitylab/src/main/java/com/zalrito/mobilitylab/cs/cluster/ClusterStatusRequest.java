/*
 * Content request for publishing cluster status under the fixed publication type "cluster-status".
 * The constructor installs a fresh definition, so the definition is present by default, and its
 * single flag controls inlining of CSS.
 */
package com.zalrito.mobilitylab.cs.cluster;

import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;

import java.io.Serializable;

public class ClusterStatusRequest
		extends
		ContentRequestBase<ClusterStatusRequest.ClusterStatusContentDefinition> {
	public ClusterStatusRequest() {
		setContentDefinition(new ClusterStatusContentDefinition());
	}

	@Override
	public ClusterStatusContentDefinition getContentDefinition() {
		// Narrows the inherited field with a cast; setContentDefinition only accepts this type, so
		// the cast holds for values set through it.
		return (ClusterStatusContentDefinition) contentDefinition;
	}

	@Override
	public void setContentDefinition(
			ClusterStatusContentDefinition contentDefinition) {
		this.contentDefinition = contentDefinition;
	}

	public static class ClusterStatusContentDefinition
			implements
			ContentDefinition, Serializable {
		private boolean inlineErtCss;

		public String getPublicationType() {
			return "cluster-status";
		}

		public boolean isInlineErtCss() {
			return this.inlineErtCss;
		}

		public void setInlineErtCss(boolean inlineErtCss) {
			this.inlineErtCss = inlineErtCss;
		}
	}
}
