// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.entity.persistence;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;

import cc.alcina.framework.common.client.log.ILogRecord;
import cc.alcina.framework.entity.transform.DomainTransformRequestPersistent;

/**
 * The common persistence bean (logging, stored transform requests) as looked up by the
 * application.
 */
public interface CommonPersistenceLocal {
	/**
	 * Stores a log message; returns the id of the stored record (0 if it was dropped).
	 */
	long log(String message, String componentKey);

	<T extends ILogRecord> long persistLogRecord(T record);

	/**
	 * Stored transform requests with fromId <= id < toId (and, if specificIds is not null, an id
	 * in it), ascending by id; with mostRecentOnly only the request of the highest id. With
	 * populateTransformSourceObjects the events get the objects they changed as source.
	 */
	List<DomainTransformRequestPersistent> getPersistentTransformRequests(long fromId,
			long toId, Collection<Long> specificIds, boolean mostRecentOnly,
			boolean populateTransformSourceObjects, Logger logger);

	void ensurePublicationCounters();
}
