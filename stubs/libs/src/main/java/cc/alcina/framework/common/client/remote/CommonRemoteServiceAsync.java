// Stand-in for the alcina framework interface of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.remote;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gwt.user.client.rpc.AsyncCallback;

import cc.alcina.framework.common.client.actions.RemoteAction;
import cc.alcina.framework.common.client.csobjects.JobTracker;
import cc.alcina.framework.common.client.csobjects.LoginBean;
import cc.alcina.framework.common.client.csobjects.SearchResultsBase;
import cc.alcina.framework.common.client.gwittir.validator.ServerValidator;
import cc.alcina.framework.common.client.log.ILogRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformResponse;
import cc.alcina.framework.common.client.logic.domaintransform.DomainUpdate;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.search.SearchDefinition;

/**
 * Asynchronous form of CommonRemoteService: each call hands its result (or
 * failure) to the callback.
 */
public interface CommonRemoteServiceAsync {
	void getJobLog(long jobId, AsyncCallback<String> callback);

	void getLogsForAction(RemoteAction action, Integer count,
			AsyncCallback<List<JobTracker>> callback);

	void getPersistentLocators(Set<EntityLocator> locators,
			AsyncCallback<Map<EntityLocator, EntityLocator>> callback);

	void hello(AsyncCallback callback);

	void listRunningJobs(AsyncCallback<List<String>> callback);

	void log(ILogRecord remoteLogRecord, AsyncCallback<Long> callback);

	void logClientError(String message, AsyncCallback<Long> callback);

	void logClientError(String message, String stacks,
			AsyncCallback<Long> callback);

	void logClientRecords(String records, AsyncCallback<Void> callback);

	void login(LoginBean loginBean, AsyncCallback callback);

	void logout(AsyncCallback callback);

	void performAction(RemoteAction action, AsyncCallback<String> callback);

	void persistOfflineTransforms(List<DeltaApplicationRecord> records,
			AsyncCallback<Void> callback);

	void ping(AsyncCallback<Void> callback);

	void pollJobStatus(JobTracker.Request request,
			AsyncCallback<JobTracker.Response> callback);

	void pollJobStatus(String jobId, boolean detach,
			AsyncCallback<JobTracker> callback);

	void search(SearchDefinition def,
			AsyncCallback<SearchResultsBase> callback);

	void transform(DomainTransformRequest request,
			AsyncCallback<DomainTransformResponse> callback);

	void validateOnServer(List<ServerValidator> validators,
			AsyncCallback<List<ServerValidator>> callback);

	void waitForTransforms(DomainUpdate.DomainTransformCommitPosition position,
			AsyncCallback<DomainUpdate> callback);
}
