/*
 * Enumerates seven scope values, listed from Graph through StudyDataTransfer.
 */
package com.zalrito.mobilitylab.cs.export;

public enum GraphScope {
	Graph,
	Study,
	Subject,
	Session,
	Trial,
	StudyProtocol,
	StudyDataTransfer
}
