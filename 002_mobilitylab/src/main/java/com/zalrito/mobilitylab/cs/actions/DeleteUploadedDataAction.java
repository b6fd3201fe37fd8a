/*
 * Defines the delete-uploaded-data action with a fixed label and no text lookup.
 */
package com.zalrito.mobilitylab.cs.actions;

import cc.alcina.framework.common.client.actions.instances.NonstandardObjectAction;

public class DeleteUploadedDataAction extends NonstandardObjectAction {
	@Override
	public String getActionName() {
		return "Delete uploaded data";
	}
}
