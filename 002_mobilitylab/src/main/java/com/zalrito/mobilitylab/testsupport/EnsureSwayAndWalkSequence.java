/*
 * Ensures a Sway-then-Walk test sequence attached to the currently selected study and makes it
 * visible.
 */
package com.zalrito.mobilitylab.testsupport;

import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.util.Ax;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;

public class EnsureSwayAndWalkSequence {
	public static final String SWAY_AND_WALK_SEQ_NAME = "Sway and Walk";
	
	public static ProtocolDefinition ensure() {
		ProtocolDefinition seq = Domain.ensure(ProtocolDefinition.class, "name", SWAY_AND_WALK_SEQ_NAME);
		// Uses whatever study is selected, normally set by EnsureStudy.ensure earlier.
		seq.setStudy(ModelProvider.getInstance().getSelectedStudy());
		// Both strings hold two entries separated by "::", matched by position: Sway with "Feet
		// Apart, Eyes Open, Firm Surface" and Walk with "Open Ended".
		seq.setTestNames("Sway::Walk");
		seq.setTestConditions("Feet Apart, Eyes Open, Firm Surface::Open Ended");
		seq.setVisible(true);
		Log.getInstance()
		.logInfo(Ax.format("Test sequence created: %s", seq.getName()));
return seq;
	}
}
