// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Problems found in the data of a recording (e.g. dropped samples); empty
 * when the data is whole.
 */
public class DataIntegrityStatus {
	private final List<String> problems = new ArrayList<>();

	public void addProblem(String problem) {
		problems.add(problem);
	}

	public List<String> getProblems() {
		return problems;
	}

	public boolean isEmpty() {
		return problems.isEmpty();
	}

	@Override
	public String toString() {
		return isEmpty() ? "Data integrity: OK" : "Data integrity problems: " + String.join("; ", problems);
	}
}
