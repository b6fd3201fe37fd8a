// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.sourceprovider;

import java.util.Collections;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * Source provider of the state "researchReleaseState": "TRUE" when the application is
 * a research release, else "FALSE". Menu and command expressions of plugin.xml test it;
 * a change is announced to the workbench's listeners.
 */
public class ResearchReleaseState extends AbstractSourceProvider {
	public static final String STATE = "com.zalrito.motionstudio.sourceprovider.researchReleaseState";

	private String state = "FALSE";

	@Override
	public void dispose() {
	}

	@Override
	public Map<String, String> getCurrentState() {
		return Collections.singletonMap(STATE, state);
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { STATE };
	}

	public void setResearchReleaseState(String state) {
		this.state = "TRUE".equals(state) ? "TRUE" : "FALSE";
		fireSourceChanged(ISources.WORKBENCH, STATE, this.state);
	}
}
