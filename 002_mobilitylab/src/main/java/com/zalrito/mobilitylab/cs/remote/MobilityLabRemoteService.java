/*
 * Declares the GWT RPC contract the client uses for this application's server work: trial metrics,
 * device allocation groups, domain transforms, reports and analysis runs, login and password
 * handling, job polling and client logging. The annotation on the interface fixes the path the
 * generated proxy posts to. Most methods carry a WebMethod annotation naming the access level
 * their call is declared to need: ADMIN, LOGGED_IN or EVERYONE. GWT builds the client proxy by
 * matching each method here to an asynchronous partner with the same name and parameter types plus
 * a callback.
 */
package com.zalrito.mobilitylab.cs.remote;

import cc.alcina.framework.common.client.actions.RemoteAction;
import cc.alcina.framework.common.client.csobjects.JobTracker;
import cc.alcina.framework.common.client.csobjects.LoadObjectsRequest;
import cc.alcina.framework.common.client.csobjects.LoadObjectsResponse;
import cc.alcina.framework.common.client.csobjects.LoginBean;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.csobjects.WebException;
import cc.alcina.framework.common.client.gwittir.validator.ServerValidator;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DomainModelDelta;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformResponse;
import cc.alcina.framework.common.client.logic.domaintransform.DomainUpdate;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.domaintransform.ObjectRef;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.PermissionsException;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.publication.ContentDefinition;
import cc.alcina.framework.common.client.publication.request.ContentRequestBase;
import cc.alcina.framework.common.client.publication.request.PublicationResult;
import cc.alcina.framework.common.client.remote.CommonRemoteService;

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
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The path is resolved relative to the GWT module base URL, so the server servlet has to be mapped
 * at that same relative path or every call fails in transport.
 */
@RemoteServiceRelativePath ( "mobilityLabService")
public interface MobilityLabRemoteService extends CommonRemoteService, DeviceAllocationGroupHandler, DeviceDataFileHandler 
{
	// Restated from DeviceAllocationGroupHandler, which this interface extends;
	// CreateDeviceAllocationGroupResponse resolves unqualified because member types of a
	// superinterface are inherited, whereas the async interface must write it out in full.
	@Override
	public CreateDeviceAllocationGroupResponse createDeviceAllocationGroup ( DeviceAllocationGroup daGroup, 
			boolean createAsImportedGroup);
	
	// This and the next restated method keep their signatures checked by @Override, so the
	// compiler rejects them if they drift from DeviceAllocationGroupHandler.
	@Override
	public DeviceAllocationGroup getDeviceAllocationGroup ( long trialId, long daGroupId);
	
	@Override
	public DeviceAllocationGroup setDeviceAllocationGroupStatus (long trialId, long deviceAllocationGroupId, DeviceAllocationGroupStatus status);
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.LOGGED_IN),
			comment = "Permissions OK - metrics are projected before return")
	Set<Metric> getMetrics(long trialId);
	
	@WebMethod (
			customPermission = @Permission(
					access = AccessLevel.ADMIN),
			comment = "Not used - server call throws an exception")
	DomainModelDelta getDomainModelDelta ();

	// Because both exceptions are declared, GWT RPC can return them to the client's onFailure as
	// those types rather than as a generic failure.
	@WebMethod(
	customPermission = @Permission(
			access = AccessLevel.LOGGED_IN))
	public DomainTransformResponse transform (DomainTransformRequest request) 
	throws DomainTransformException, DomainTransformRequestException;
	
	// Takes a commit position, a type nested in DomainUpdate, and returns a DomainUpdate; the
	// declared PermissionsException lets the client tell a permissions refusal apart from other
	// failures.
	@WebMethod(
	customPermission = @Permission(
			access = AccessLevel.LOGGED_IN))
	DomainUpdate waitForTransforms (DomainUpdate.DomainTransformCommitPosition position)
	throws PermissionsException;

	// Batch form of getMetrics: one round trip covers a whole set of ids, and the result maps each
	// Long key to a metric set, so callers need not make one getMetrics call per id.
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.LOGGED_IN),
			comment = "Permissions OK - metrics are projected before return")
	Map<Long,Set<Metric>> getMetricsForTrials ( final Set<Long> trialIds );
	
	@WebMethod (
			customPermission = @Permission(
					access = AccessLevel.ADMIN))
	DevicesStatus getCurrentDeviceStatus (long trialId);
	
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.ADMIN))
	String generateReport ( ObjectRef reportObjectRef );
	
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.EVERYONE),
			comment = "Checked in code (permissions on the action itself)")
	String performAction (final RemoteAction action);
	
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.LOGGED_IN),
			comment = "Permissions OK - study to be analysed is first projected")
	String analyzeData ( ObjectRef studyObjectRef );
	
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.LOGGED_IN),
			comment = "Permissions OK - calls through to analyseData")
	String forceAnalyzeData ( ObjectRef studyObjectRef );
	
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.ADMIN))
	String updateTrials ( ObjectRef trialObjectRef );
	
	@WebMethod (
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	Boolean checkForSchemaMismatch ( String version );
	
	// hello, login and rcpLogin each return a LoginResponse and are open to EVERYONE, since they
	// have to be callable before any session is logged in.
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	LoginResponse hello();
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	LoginResponse login(LoginBean loginBean);
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	LoginResponse rcpLogin(RcpLoginBean loginBean);
	
	// The two overloads differ only by the extra stacks string; GWT RPC tells them apart by
	// parameter types, so the async side needs a matching pair.
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	Long logClientError(String message);
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	Long logClientError(String message, String stacks);
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	void ping();
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	void logClientRecords(String records);
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	void logout();

	// resetPassword is open to EVERYONE and hands back a ResetPasswordModel, while changePassword
	// below needs LOGGED_IN and returns nothing, so its client callback is typed Void.
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	ResetPasswordModel resetPassword( ResetPasswordModel md);
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.LOGGED_IN))
	void changePassword(ChangePasswordModel md) throws WebException;
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	LoadObjectsResponse loadInitial(final LoadObjectsRequest request);
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.ADMIN))
	PublicationResult publish(ContentRequestBase<? extends ContentDefinition> rq) throws WebException;
	
	// listRunningJobs returns plain strings, and pollJobStatus takes a string job id plus a detach
	// flag and returns a JobTracker; both are ADMIN-only.
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.ADMIN))
		List<String> listRunningJobs();
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.ADMIN))
	JobTracker pollJobStatus(String jobId, boolean detach);
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.EVERYONE))
	String dataQualityReport ( ObjectRef trial );

	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.ADMIN))
	String downloadAssociatedDataFile( ObjectRef dataFileObjectRef );
	
	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.ADMIN))
	String dataIntegrityReport ( ObjectRef trial );

	@WebMethod(
			customPermission = @Permission(
					access = AccessLevel.ADMIN))
	String deleteFileContents ( DeviceDataFilePlace place );
	
	// Takes a whole list of DeltaApplicationRecord in one call; a WebException thrown on the
	// server reaches the client as that type.
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.EVERYONE))
	void persistOfflineTransforms ( List<DeltaApplicationRecord> records )
	throws WebException;
	
	// Both report calls take only a trial id and return a String; MxRemoteService restates them
	// with @Override.
	public String getProjectDesignSpecification(long trialId);
	
	public String getTrialOversightReport(long trialId);
	
	// Takes a list of ServerValidator and returns a list of the same type, so several validators
	// go to the server in one round trip.
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.ADMIN))
	public List<ServerValidator> validateOnServer (List<ServerValidator> validators)
			throws WebException;
	
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.ADMIN))
	void deleteUploadedData(EntityLocator recordingFileLocator);
	
	@WebMethod (
			customPermission = @Permission (
					access = AccessLevel.ADMIN))
	public EntityLocator getTrialWithDate (final Date date);

}
