/*
 * Implements the MobilityLab remote service interface with no network access. Most methods have
 * empty bodies and never call their callback. checkForSchemaMismatch, hello, ping and transform
 * each start a new thread that reports a failure. persistOfflineTransforms fails at once on the
 * caller's thread. The message "not impl" is one of the cases that
 * MobilityLabRcpLoadObjectsHelloPlayer.onFailure maps to the OFFLINE state.
 */
package com.zalrito.mobilitylab.handshake;

import cc.alcina.framework.common.client.actions.RemoteAction;
import cc.alcina.framework.common.client.csobjects.JobTracker;
import cc.alcina.framework.common.client.csobjects.LoadObjectsRequest;
import cc.alcina.framework.common.client.csobjects.LoginBean;
import cc.alcina.framework.common.client.csobjects.SearchResultsBase;
import cc.alcina.framework.common.client.gwittir.validator.ServerValidator;
import cc.alcina.framework.common.client.log.ILogRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformResponse;
import cc.alcina.framework.common.client.logic.domaintransform.DomainUpdate;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.domaintransform.ObjectRef;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;
import cc.alcina.framework.common.client.publication.request.PublicationResult;
import cc.alcina.framework.common.client.search.SearchDefinition;

import com.zalrito.mobilitylab.cs.csobjects.ChangePasswordModel;
import com.zalrito.mobilitylab.cs.csobjects.ResetPasswordModel;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceDataFileHandler;
import com.zalrito.mobilitylab.cs.models.RcpLoginBean;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.zalrito.mobilitylab.cs.persistent.device.DevicesStatus;
import com.zalrito.mobilitylab.cs.place.DeviceDataFilePlace;
import com.zalrito.mobilitylab.cs.remote.MobilityLabRemoteServiceAsync;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.InvocationException;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no fields, so calls share no state; each method works only on its arguments.
 */
public class MobilityLabRcpRemoteServiceAsyncLocal implements MobilityLabRemoteServiceAsync {

	/**
	 * Like every empty method here, this never calls the callback, so the caller receives neither
	 * onSuccess nor onFailure.
	 */
	@Override
	public void analyzeData(ObjectRef objectRef, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void changePassword(ChangePasswordModel pcm, AsyncCallback<Void> callback) {
		// intentionally not implemented
	}

	@Override
	public void checkForSchemaMismatch(String schemaVersion, AsyncCallback callback) {
		// The failure is reported from a new thread, never from inside this call, so its timing
		// relative to the caller's next statements is not fixed.
		new Thread() {

			public void run() {

				// Every call fails the same way, so a caller cannot tell a schema mismatch from an
				// unreachable service by the message alone.
				callback.onFailure(new RuntimeException("not impl"));
			}
		}.start();
		
	}

	@Override
	public void createDeviceAllocationGroup(DeviceAllocationGroup dag, boolean force,
			AsyncCallback<DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse> callback) {
		// intentionally not implemented
	}

	@Override
	public void dataIntegrityReport(ObjectRef objectRef, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void dataQualityReport(ObjectRef objectRef, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void forceAnalyzeData(ObjectRef objectRef, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void generateReport(ObjectRef objectRef, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void getCurrentDeviceStatus(long lastDeltaTimestamp, AsyncCallback<DevicesStatus> callback) {
		// intentionally not implemented
	}

	@Override
	public void getDeviceAllocationGroup(long id, long localId, AsyncCallback<DeviceAllocationGroup> callback) {
		// intentionally not implemented
	}

	@Override
	public void getDomainModelDelta(AsyncCallback<DomainModelDelta> callback) {
		// intentionally not implemented
	}

	@Override
	public void getJobLog(long jobId, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void getLogsForAction(RemoteAction action, Integer count, AsyncCallback<List<JobTracker>> callback) {
		// intentionally not implemented
	}

	@Override
	public void getMetrics(long trialId, AsyncCallback<Set<Metric>> callback) {
		// intentionally not implemented
	}

	@Override
	public void getMetricsForTrials(Set<Long> idSet, AsyncCallback<Map<Long, Set<Metric>>> callback) {
		// intentionally not implemented
	}

	@Override
	public void getPersistentLocators(Set<EntityLocator> locators,
			AsyncCallback<Map<EntityLocator, EntityLocator>> callback) {
		// intentionally not implemented
	}

	@Override
	public void getProjectDesignSpecification(long studyId, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void getTrialOversightReport(long studyId, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void hello(AsyncCallback callback) {
		// Like checkForSchemaMismatch, this fails on its own new thread for each call, so repeated
		// hellos start one thread each.
		new Thread() {

			public void run() {

				// The "not impl" text is matched exactly by
				// MobilityLabRcpLoadObjectsHelloPlayer.onFailure, which then sets OFFLINE and
				// signals false instead of using the inherited failure path.
				callback.onFailure(new RuntimeException("not impl"));
			}
		}.start();
	}

	@Override
	public void listRunningJobs(AsyncCallback<List<String>> callback) {
		// intentionally not implemented
	}

	/**
	 * loadInitial takes a raw callback like hello, but, unlike hello, it never answers.
	 */
	@Override
	public void loadInitial(LoadObjectsRequest request, AsyncCallback callback) {
		// intentionally not implemented
	}

	@Override
	public void log(ILogRecord remoteLogRecord, AsyncCallback<Long> callback) {
		// intentionally not implemented
	}

	@Override
	public void logClientError(String exceptionToString, AsyncCallback<Long> callback) {
		// intentionally not implemented
	}

	@Override
	public void logClientError(String exceptionToString, String exceptionType, AsyncCallback<Long> callback) {
		// intentionally not implemented
	}

	@Override
	public void logClientRecords(String serializedLogRecords, AsyncCallback<Void> callback) {
		// intentionally not implemented
	}

	@Override
	public void login(LoginBean loginBean, AsyncCallback callback) {
		// intentionally not implemented
	}

	@Override
	public void logout(AsyncCallback callback) {
		// intentionally not implemented
	}

	@Override
	public void performAction(RemoteAction action, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void persistOfflineTransforms(List<DeltaApplicationRecord> uncommitted, AsyncCallback<Void> callback) {
		// This is the only failing method that calls back on the caller's thread before returning;
		// it uses GWT's InvocationException, the type GWT RPC reports for a failed call.
		callback.onFailure(new InvocationException("IOException while sending RPC request"));
	}

	@Override
	public void ping(AsyncCallback<Void> callback) {
		// Same message as persistOfflineTransforms, but wrapped in a plain RuntimeException and
		// delivered from a new thread, so code that checks for InvocationException treats the two
		// differently.
		new Thread() {

			public void run() {

				callback.onFailure(new RuntimeException("IOException while sending RPC request"));
			}
		}.start();
	}

	@Override
	public void pollJobStatus(JobTracker.Request request, AsyncCallback<JobTracker.Response> callback) {
		// intentionally not implemented
	}

	@Override
	public void pollJobStatus(String id, boolean cancel, AsyncCallback<JobTracker> callback) {
		// intentionally not implemented
	}

	@Override
	public void publish(ContentRequestBase<? extends ContentDefinition> cr,
			AsyncCallback<PublicationResult> callback) {
		// intentionally not implemented
	}

	@Override
	public void rcpLogin(RcpLoginBean loginBean, AsyncCallback callback) {
		// intentionally not implemented
	}

	@Override
	public void resetPassword(ResetPasswordModel model, AsyncCallback<ResetPasswordModel> callback) {
		// intentionally not implemented
	}

	@Override
	public void search(SearchDefinition def, AsyncCallback<SearchResultsBase> callback) {
		// intentionally not implemented
	}

	@Override
	public void setDeviceAllocationGroupStatus(long id, long localId, DeviceAllocationGroupStatus status,
			AsyncCallback<DeviceAllocationGroup> callback) {
		// intentionally not implemented
	}

	@Override
	public void transform(final DomainTransformRequest request, final AsyncCallback<DomainTransformResponse> callback) {

		// The request and callback parameters are final so the anonymous Runnable can capture
		// them.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// This changes the caller's own request object before the failure is reported, so
				// code inside the callback already sees prior requests as null.
				request.setPriorRequestsWithoutResponse(null);
				// The RuntimeException has no message, so message-based checks such as the "not
				// impl" comparison do not match it.
				callback.onFailure(new RuntimeException());
			}

		};

		// Each transform call starts its own thread; nothing bounds how many run at once.
		new Thread(r).start();
	}

	@Override
	public void updateTrials(ObjectRef objectRef, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void validateOnServer(List<ServerValidator> validators, AsyncCallback<List<ServerValidator>> callback) {
		// intentionally not implemented
	}

	/**
	 * Never answering means a caller waiting for a commit position here gets no DomainUpdate.
	 */
	@Override
	public void waitForTransforms(DomainUpdate.DomainTransformCommitPosition position, AsyncCallback<DomainUpdate> callback) {
		// intentionally not implemented
	}

	@Override
	public void deleteFileContents(DeviceDataFilePlace place, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void downloadAssociatedDataFile(ObjectRef objectRef, AsyncCallback<String> callback) {
		// intentionally not implemented
	}

	@Override
	public void getAllDeviceAllocationGroups(long id, long localId, AsyncCallback<List<DeviceAllocationGroup>> callback) {
		// intentionally not implemented
	}

	@Override
	public void setDeviceAllocationGroupToDate(long id, long localId, Date date,
			AsyncCallback<List<DeviceAllocationGroup>> callback) {
		// intentionally not implemented
	}

	@Override
	public void setDeviceAllocationGroupToDateToNow(long id, long localId,
			AsyncCallback<List<DeviceAllocationGroup>> callback) {
		// intentionally not implemented
	}

	@Override
	public void getConvertibleRecordings(AsyncCallback<List<DeviceDataFileHandler.DeviceDataFileHandlerResponse>> callback) {
		// intentionally not implemented
	}

	@Override
	public void deleteUploadedData(EntityLocator entityLocator, AsyncCallback<Void> callback) {
		// intentionally not implemented
	}

	@Override
	public void getTrialWithDate(Date trialDate, AsyncCallback<EntityLocator> callback) {
		// intentionally not implemented
	}

}
