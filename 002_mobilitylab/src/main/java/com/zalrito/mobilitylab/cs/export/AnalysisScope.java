/*
 * The five scopes an analysis can take, from Graph to Trial.
 */
package com.zalrito.mobilitylab.cs.export;

public enum AnalysisScope {

	Graph, Study, Subject, Session, Trial;

}
