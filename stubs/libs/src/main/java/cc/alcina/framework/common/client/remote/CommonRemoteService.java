// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gwt.user.client.rpc.RemoteService;

import cc.alcina.framework.common.client.actions.RemoteAction;
import cc.alcina.framework.common.client.csobjects.JobTracker;
import cc.alcina.framework.common.client.csobjects.LoginBean;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.csobjects.SearchResultsBase;
import cc.alcina.framework.common.client.csobjects.WebException;
import cc.alcina.framework.common.client.gwittir.validator.ServerValidator;
import cc.alcina.framework.common.client.log.ILogRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformResponse;
import cc.alcina.framework.common.client.logic.domaintransform.DomainUpdate;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.permissions.PermissionsException;
import cc.alcina.framework.common.client.search.SearchDefinition;

/**
 * The GWT-RPC calls every application server offers: login, transforms,
 * searches, actions and jobs, client logging. (Counterpart of
 * CommonRemoteServiceAsync.)
 */
public interface CommonRemoteService extends RemoteService {
	String getJobLog(long jobId);

	List<JobTracker> getLogsForAction(RemoteAction action, Integer count);

	Map<EntityLocator, EntityLocator>
			getPersistentLocators(Set<EntityLocator> locators);

	LoginResponse hello();

	List<String> listRunningJobs();

	Long log(ILogRecord remoteLogRecord);

	Long logClientError(String message);

	Long logClientError(String message, String stacks);

	void logClientRecords(String records);

	LoginResponse login(LoginBean loginBean);

	void logout();

	String performAction(RemoteAction action);

	void persistOfflineTransforms(List<DeltaApplicationRecord> records)
			throws WebException;

	void ping();

	JobTracker.Response pollJobStatus(JobTracker.Request request);

	JobTracker pollJobStatus(String jobId, boolean detach);

	SearchResultsBase search(SearchDefinition def);

	DomainTransformResponse transform(DomainTransformRequest request)
			throws DomainTransformException, DomainTransformRequestException;

	List<ServerValidator> validateOnServer(List<ServerValidator> validators)
			throws WebException;

	DomainUpdate waitForTransforms(
			DomainUpdate.DomainTransformCommitPosition position)
			throws PermissionsException;
}
