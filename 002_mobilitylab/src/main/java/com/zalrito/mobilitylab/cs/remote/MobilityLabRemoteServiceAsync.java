/*
 * Mirrors MobilityLabRemoteService in the asynchronous form GWT requires on the client: every
 * method returns void and takes the synchronous parameters followed by an AsyncCallback typed with
 * the synchronous return type. GWT pairs each async method with its synchronous one by name and
 * parameter types, so a signature change on one side has to be repeated on the other or proxy
 * generation fails. Methods marked @Override restate ones from DeviceAllocationGroupHandlerAsync
 * or DeviceDataFileHandlerAsync, which this interface extends.
 */
package com.zalrito.mobilitylab.cs.remote;

import cc.alcina.framework.common.client.csobjects.LoadObjectsRequest;
import cc.alcina.framework.common.client.csobjects.LoadObjectsResponse;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.domaintransform.ObjectRef;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;
import cc.alcina.framework.common.client.publication.request.PublicationResult;
import cc.alcina.framework.common.client.remote.CommonRemoteServiceAsync;

import com.zalrito.mobilitylab.cs.csobjects.ChangePasswordModel;
import com.zalrito.mobilitylab.cs.csobjects.ResetPasswordModel;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceAllocationGroupHandlerAsync;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceDataFileHandler;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceDataFileHandlerAsync;
import com.zalrito.mobilitylab.cs.models.RcpLoginBean;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.zalrito.mobilitylab.cs.persistent.device.DevicesStatus;
import com.zalrito.mobilitylab.cs.place.DeviceDataFilePlace;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MobilityLabRemoteServiceAsync extends CommonRemoteServiceAsync, DeviceAllocationGroupHandlerAsync, DeviceDataFileHandlerAsync 
{
	/**
	 * The response type is written as
	 * DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse because this interface does
	 * not extend DeviceAllocationGroupHandler and so does not inherit its member types.
	 */
	@Override
	public void createDeviceAllocationGroup (DeviceAllocationGroup daGroup,	boolean createAsImportedGroup, 
			AsyncCallback<DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse> callback);
	public void getDomainModelDelta (AsyncCallback<DomainModelDelta> callback );
	@Override
	public void getDeviceAllocationGroup ( long trialId, long daGroupId, AsyncCallback<DeviceAllocationGroup> callback);
	
	@Override
	public void setDeviceAllocationGroupStatus (long trialId, long deviceAllocationGroupId, DeviceAllocationGroupStatus status, 
			AsyncCallback<DeviceAllocationGroup> callback);
	
	/**
	 * Parameter names need not match the synchronous side, studyId here and trialId there, because
	 * GWT compares only method names and parameter types.
	 */
	public void getMetrics(long studyId, AsyncCallback<Set<Metric>> callback);
	public void getMetricsForTrials(final Set<Long> studyIds, AsyncCallback<Map<Long,Set<Metric>>> callback);
	
	public void getCurrentDeviceStatus ( long trialId, AsyncCallback<DevicesStatus> callback);

	public void generateReport(ObjectRef reportTile, AsyncCallback<String> callback);
	
	public void analyzeData(ObjectRef studyObjectRef, AsyncCallback<String> callaback );
	
	public void forceAnalyzeData(ObjectRef studyObjectRef, AsyncCallback<String> callback);
	
	public void updateTrials(ObjectRef studyObjectRef, AsyncCallback<String> callaback );
	
	/**
	 * The callback is raw, so the result arrives as an Object that the caller has to cast to the
	 * Boolean the server method returns.
	 */
	public void checkForSchemaMismatch ( String version, AsyncCallback callback );
	
	public void resetPassword( ResetPasswordModel md, AsyncCallback<ResetPasswordModel> callback);
	
	/**
	 * A void server method pairs with AsyncCallback<Void>, whose onSuccess receives null; a
	 * declared WebException arrives through onFailure instead.
	 */
	public void changePassword( ChangePasswordModel md, AsyncCallback<Void> callback);
	
	public void loadInitial(final LoadObjectsRequest request,
			AsyncCallback<LoadObjectsResponse> callback);
	
	public void publish(ContentRequestBase<? extends ContentDefinition> rq, AsyncCallback<PublicationResult> callback );
	
	/**
	 * The callback parameter is named outputObjectRef here and below, but it is an ordinary
	 * callback that receives the report String.
	 */
	public void dataQualityReport(ObjectRef studyObjectRef, AsyncCallback<String> outputObjectRef);
	
	public void downloadAssociatedDataFile( ObjectRef dataFileObjectRef, AsyncCallback<String> outputObjectRef);
	
	public void dataIntegrityReport(ObjectRef studyObjectRef, AsyncCallback<String> outputObjectRef);

	/**
	 * Also a raw callback: the LoginResponse from the server method is delivered as an untyped
	 * Object.
	 */
	public void rcpLogin(RcpLoginBean loginBean, AsyncCallback callback);
	public void deleteFileContents(DeviceDataFilePlace place, AsyncCallback<String> callback);
	@Override
	public void getAllDeviceAllocationGroups (long trialId, long subjectId, AsyncCallback<List<DeviceAllocationGroup>> callback);
	@Override
	public void setDeviceAllocationGroupToDate (long trialId, long deviceAllocationGroupId, Date date, AsyncCallback<List<DeviceAllocationGroup>> callback);
	@Override
	public void setDeviceAllocationGroupToDateToNow (long trialId, long deviceAllocationGroupId, AsyncCallback<List<DeviceAllocationGroup>> callback);
	
	@Override
	public void getConvertibleRecordings(AsyncCallback<List<DeviceDataFileHandler.DeviceDataFileHandlerResponse>> callback);
	public void getProjectDesignSpecification(long trialId, AsyncCallback<String> callback);
	
	public void getTrialOversightReport(long trialId, AsyncCallback<String> callback);
	public void deleteUploadedData(EntityLocator recordingFileLocator, AsyncCallback<Void> callback);
	
	/**
	 * The final modifiers on these parameters have no effect on an interface method or on the RPC
	 * contract.
	 */
	public void getTrialWithDate (final Date date, final AsyncCallback<EntityLocator> callback);

}
