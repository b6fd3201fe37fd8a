// Stand-in for the exchange server's remote service (not here): the calls of MxRemoteService the program makes.
package com.zalrito.mobilitylab.exchangeserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import com.sun.net.httpserver.HttpExchange;
import com.zalrito.mobilitylab.cs.csobjects.ChangePasswordModel;
import com.zalrito.mobilitylab.cs.csobjects.MobilityLabObjects;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceAllocationGroupHandler.CreateDeviceAllocationGroupResponse;
import com.zalrito.mobilitylab.cs.modelproviders.DeviceDataFileHandler.DeviceDataFileHandlerResponse;
import com.zalrito.mobilitylab.cs.modelproviders.LocalDeviceAllocationGroupHandler;
import com.zalrito.mobilitylab.cs.modelproviders.LocalDeviceDataFileHandler;
import com.zalrito.mobilitylab.cs.models.RcpLoginBean;
import com.zalrito.mobilitylab.cs.persistent.AuthenticationSessionImpl;
import com.zalrito.mobilitylab.cs.persistent.ClientInstanceImpl;
import com.zalrito.mobilitylab.cs.persistent.DataUpload;
import com.zalrito.mobilitylab.cs.persistent.LogMessageTypeMx;
import com.zalrito.mobilitylab.cs.persistent.LogRecord;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabGroup;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.Subject;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroup;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocationGroupStatus;
import com.zalrito.mobilitylab.cs.remote.MxRemoteService;
import com.gdevelop.gwt.syncrpc.RemoteServiceInvocationHandler;

import cc.alcina.framework.common.client.csobjects.LoadObjectsRequest;
import cc.alcina.framework.common.client.csobjects.LoadObjectsResponse;
import cc.alcina.framework.common.client.csobjects.LoginBean;
import cc.alcina.framework.common.client.csobjects.LoginResponse;
import cc.alcina.framework.common.client.csobjects.WebException;
import cc.alcina.framework.common.client.domain.Domain;
import cc.alcina.framework.common.client.log.ILogRecord;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.domaintransform.DeltaApplicationRecord;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequest;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformRequestException;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformResponse;
import cc.alcina.framework.common.client.logic.domaintransform.EntityLocator;
import cc.alcina.framework.common.client.logic.domaintransform.HolderDomainModelDelta;
import cc.alcina.framework.common.client.logic.domaintransform.MapObjectStore;
import cc.alcina.framework.common.client.logic.domaintransform.TransformManager;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.permissions.PermissionsException;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.logic.permissions.WebMethod;
import cc.alcina.framework.common.client.util.LooseContext;
import cc.alcina.framework.entity.logic.permissions.ThreadedPermissionsManager;
import cc.alcina.framework.entity.persistence.CommonPersistenceBase;
import cc.alcina.framework.entity.persistence.transform.TransformCommit;
import cc.alcina.framework.entity.projection.GraphProjections;
import cc.alcina.framework.entity.transform.DomainTransformLayerWrapper;
import cc.alcina.framework.entity.transform.ThreadlocalTransformManager;
import cc.alcina.framework.entity.transform.TransformPersistenceToken;
import cc.alcina.framework.entity.util.UnixCrypt;

/**
 * Carries out a remote service call: the user is that of the client instance the request's
 * X-ALCINA-CLIENT-INSTANCE-ID/-AUTH headers name, else that of the login session of its
 * session cookie (set by a login, ended by logout), else anonymous (a named client instance
 * that is not one of this server's, or with another auth, is answered with the header
 * X-ALCINA-CLIENT-INSTANCE-EXPIRED); the access level of the service method's @WebMethod
 * (LOGGED_IN where it has none) is checked; then the method of this class with the call's name
 * and parameter types runs, in a transaction of the container. Objects handed back are
 * detached copies (projections). The device allocation group and convertible recording calls
 * run 002's logic (LocalDeviceAllocationGroupHandler, LocalDeviceDataFileHandler) on the
 * server's domain (onDomain).
 */
public class RemoteCalls {
	private static final SecureRandom random = new SecureRandom();

	private static final String SESSION_COOKIE = "EXCHANGESESSION";

	private static final Map<String, Class<?>> PRIMITIVES = Map.of("boolean", boolean.class,
			"byte", byte.class, "char", char.class, "short", short.class, "int", int.class,
			"long", long.class, "float", float.class, "double", double.class);

	/**
	 * Login sessions: session cookie value to client instance id.
	 */
	private final Map<String, Long> sessions = new ConcurrentHashMap<>();

	private HttpExchange exchange;

	private final ServerContainer container;

	private final LocalDeviceAllocationGroupHandler deviceAllocationGroups =
			new LocalDeviceAllocationGroupHandler();

	public RemoteCalls(ServerContainer container) {
		this.container = container;
		TransformManager.register(new ThreadlocalTransformManager());
		TransformManager.get().setObjectStore(new DomainObjects());
	}

	public Object invoke(RemoteServiceInvocationHandler.Call call, HttpExchange exchange)
			throws Throwable {
		Class<?>[] types = new Class<?>[call.parameterTypeNames.length];
		for (int i = 0; i < types.length; i++) {
			String name = call.parameterTypeNames[i];
			types[i] = PRIMITIVES.containsKey(name) ? PRIMITIVES.get(name) : Class.forName(name);
		}
		Method method;
		try {
			method = RemoteCalls.class.getMethod(call.methodName, types);
		} catch (NoSuchMethodException e) {
			throw new UnsupportedOperationException(
					"Not offered by this server: " + call.methodName);
		}
		String ipAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
		String clientInstanceId = exchange.getRequestHeaders()
				.getFirst("X-ALCINA-CLIENT-INSTANCE-ID");
		String clientInstanceAuth = exchange.getRequestHeaders()
				.getFirst("X-ALCINA-CLIENT-INSTANCE-AUTH");
		String sessionCookie = sessionCookie(exchange);
		try {
			return container.inTransaction(() -> {
				LooseContext.push();
				this.exchange = exchange;
				try {
					enterSession(clientInstanceId, clientInstanceAuth, sessionCookie);
					LooseContext.set(CommonPersistenceBase.CONTEXT_CLIENT_IP_ADDRESS, ipAddress);
					LooseContext.set(CommonPersistenceBase.CONTEXT_CLIENT_INSTANCE_ID,
							PermissionsManager.get().getClientInstanceId());
					checkAccess(call.methodName, types);
					return method.invoke(this, call.arguments);
				} finally {
					this.exchange = null;
					LooseContext.pop();
				}
			});
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// --- the calls ---
	public void changePassword(ChangePasswordModel model) throws WebException {
		MobilityLabUser user = em().find(MobilityLabUser.class, currentUser().getId());
		if (!passwordMatches(user, model.getCurrentPassword())) {
			throw new WebException("Current password incorrect");
		}
		if (model.getNewPassword() == null || model.getNewPassword().isEmpty()) {
			throw new WebException("No new password");
		}
		if (model.getNewPassword2() != null
				&& !model.getNewPassword2().equals(model.getNewPassword())) {
			throw new WebException("The new passwords differ");
		}
		user.setPassword(UnixCrypt.crypt(user.getSalt(), model.getNewPassword()));
		user.setPasswordLastModified(new Date());
	}

	public Boolean checkForSchemaMismatch(String version) {
		return schemaVersion().equals(version);
	}

	/**
	 * The group's study, subject and configuration sent by the client are taken as the
	 * domain's objects.
	 */
	public CreateDeviceAllocationGroupResponse createDeviceAllocationGroup(
			DeviceAllocationGroup dag, boolean force) throws Exception {
		dag.setStudy(domainObject(dag.getStudy()));
		dag.setStudySubject(domainObject(dag.getStudySubject()));
		dag.setDeviceAllocationConfiguration(domainObject(dag.getDeviceAllocationConfiguration()));
		return onDomain(() -> deviceAllocationGroups.createDeviceAllocationGroup(dag, force));
	}

	public List<DeviceAllocationGroup> getAllDeviceAllocationGroups(long id, long localId)
			throws Exception {
		return onDomain(() -> deviceAllocationGroups.getAllDeviceAllocationGroups(id, localId));
	}

	public List<DeviceDataFileHandlerResponse> getConvertibleRecordings() throws Exception {
		return onDomain(() -> new LocalDeviceDataFileHandler().getConvertibleRecordings());
	}

	public DeviceAllocationGroup getDeviceAllocationGroup(long id, long localId)
			throws Exception {
		return onDomain(() -> deviceAllocationGroups.getDeviceAllocationGroup(id, localId));
	}

	public Map<Long, Set<Metric>> getMetricsForTrials(Set<Long> trialIds) {
		Map<Long, Set<Metric>> metrics = new LinkedHashMap<>();
		for (Long trialId : trialIds) {
			Trial trial = em().find(Trial.class, trialId);
			if (trial != null && PermissionsManager.hasReadPermission(trial)) {
				metrics.put(trialId, project(new LinkedHashSet<>(trial.getMetrics())));
			}
		}
		return metrics;
	}

	/**
	 * The study's name and description and the tests its trials were recorded with (HTML).
	 */
	public String getProjectDesignSpecification(long studyId) {
		Study study = readableStudy(studyId);
		StringBuilder html = new StringBuilder();
		html.append("<h2>").append(escape(study.getName())).append("</h2><p>")
				.append(escape(study.getDescription())).append("</p><table><tr><th>Test</th>"
						+ "<th>Condition</th><th>Trials</th></tr>");
		trialsOf(study).stream()
				.collect(Collectors.groupingBy(
						t -> t.getTestName() + "\t" + t.getConditionName(), TreeMap::new,
						Collectors.counting()))
				.forEach((test, count) -> {
					String[] parts = test.split("\t", -1);
					html.append("<tr><td>").append(escape(parts[0])).append("</td><td>")
							.append(escape(parts[1])).append("</td><td>").append(count)
							.append("</td></tr>");
				});
		return html.append("</table>").toString();
	}

	/**
	 * The trial recorded at that date (null for none).
	 */
	public EntityLocator getTrialWithDate(Date date) {
		return em().createQuery("from Trial where date = ?1 order by id", Trial.class)
				.setParameter(1, date).setMaxResults(1).getResultList().stream()
				.map(t -> new EntityLocator(Trial.class, t.getId(), 0)).findFirst().orElse(null);
	}

	/**
	 * The study's trials: date, subject, test, status and whether their data is uploaded (HTML).
	 */
	public String getTrialOversightReport(long studyId) {
		Study study = readableStudy(studyId);
		StringBuilder html = new StringBuilder();
		html.append("<h2>").append(escape(study.getName())).append("</h2><table><tr>"
				+ "<th>Date</th><th>Subject</th><th>Test</th><th>Status</th><th>Uploaded</th></tr>");
		for (Trial trial : trialsOf(study)) {
			html.append("<tr><td>").append(trial.getDate() == null ? "" : trial.getDate())
					.append("</td><td>")
					.append(trial.getStudySubject() == null ? ""
							: escape(trial.getStudySubject().getPublicID()))
					.append("</td><td>").append(escape(trial.getTestName())).append("</td><td>")
					.append(trial.getStatus() == null ? "" : trial.getStatus())
					.append("</td><td>")
					.append(trial.getDataUpload() != null
							&& Boolean.TRUE.equals(trial.getDataUpload().getUploaded()) ? "yes" : "no")
					.append("</td></tr>");
		}
		return html.append("</table>").toString();
	}

	public String getUploadStatusHtml() {
		List<DataUpload> uploads = em()
				.createQuery("from DataUpload order by id", DataUpload.class).getResultList();
		long uploaded = uploads.stream().filter(u -> Boolean.TRUE.equals(u.getUploaded()))
				.count();
		StringBuilder html = new StringBuilder();
		html.append("<table><tr><th>File</th><th>Uploaded</th><th>Date</th></tr>");
		for (DataUpload upload : uploads) {
			html.append("<tr><td>").append(escape(upload.getFileName())).append("</td><td>")
					.append(Boolean.TRUE.equals(upload.getUploaded()) ? "yes" : "no")
					.append("</td><td>")
					.append(upload.getUploadDate() == null ? "" : upload.getUploadDate())
					.append("</td></tr>");
		}
		html.append("</table><p>").append(uploaded).append(" of ").append(uploads.size())
				.append(" recordings uploaded</p>");
		return html.toString();
	}

	public LoginResponse hello() {
		LoginResponse response = new LoginResponse();
		response.setOk(PermissionsManager.get().isLoggedIn());
		response.setUser(project(currentUser()));
		response.setClientInstance(project(PermissionsManager.get().getClientInstance()));
		return response;
	}

	/**
	 * The user's objects: the studies the user is a member of (all, for an administrator), their
	 * subjects, the groups, sites and devices (projected as the system user).
	 */
	public LoadObjectsResponse loadInitial(LoadObjectsRequest request) {
		MobilityLabUser user = currentUser();
		MobilityLabObjects objects = new MobilityLabObjects();
		objects.setCurrentUser(user);
		objects.setServerDate(new Date());
		if (PermissionsManager.get().isLoggedIn()) {
			List<Study> studies = PermissionsManager.get().isAdmin()
					? em().createQuery("from Study", Study.class).getResultList()
					: em().createQuery("select distinct m.study from StudyMembership m"
							+ " where m.mobilityLabUser.id = ?1", Study.class)
							.setParameter(1, user.getId()).getResultList();
			studies.removeIf(Study::provideDeleted);
			objects.getStudies().addAll(studies);
			for (Study study : studies) {
				for (StudySubject studySubject : study.getStudySubjects()) {
					if (studySubject.getSubject() != null) {
						objects.getSubjects().add(studySubject.getSubject());
					}
				}
			}
			objects.getGroups().addAll(em()
					.createQuery("from MobilityLabGroup", MobilityLabGroup.class).getResultList());
			objects.getSites().addAll(em().createQuery("from Site", Site.class).getResultList());
			objects.getDevices().addAll(em().createQuery("from Device", Device.class).getResultList());
		}
		LoadObjectsResponse response = new LoadObjectsResponse();
		ThreadedPermissionsManager.cast().pushSystemUser();
		try {
			response.getDeltas().add(new HolderDomainModelDelta(project(objects)));
		} finally {
			ThreadedPermissionsManager.cast().popSystemUser();
		}
		return response;
	}

	public Long log(ILogRecord record) {
		return container.getCommonPersistence().persistLogRecord((LogRecord) record);
	}

	public Long logClientError(String message) {
		return container.getCommonPersistence().log(message,
				LogMessageTypeMx.CLIENT_EXCEPTION.toString());
	}

	public Long logClientError(String message, String stacks) {
		return container.getCommonPersistence().log(
				stacks == null ? message : message + "\n" + stacks,
				LogMessageTypeMx.CLIENT_EXCEPTION.toString());
	}

	public LoginResponse login(LoginBean loginBean) {
		return login(loginBean, null);
	}

	public void logout() {
		ClientInstanceImpl clientInstance = (ClientInstanceImpl) PermissionsManager.get()
				.getClientInstance();
		if (clientInstance != null) {
			container.getCommonPersistence().log(
					"Logout as " + currentUser().getUserName(),
					LogMessageTypeMx.LOGOUT.toString());
		}
		String cookie = sessionCookie(exchange);
		if (cookie != null) {
			sessions.remove(cookie);
			exchange.getResponseHeaders().add("Set-Cookie",
					SESSION_COOKIE + "=; Path=/; Max-Age=0");
		}
	}

	/**
	 * Each record is persisted as made by its client instance (and that instance's user) where
	 * its id and auth are those of a client instance of this server, else as made by the
	 * session's; objects are found by the local ids of earlier records of the call too.
	 */
	public void persistOfflineTransforms(List<DeltaApplicationRecord> records)
			throws WebException {
		Map<String, Long> created = new LinkedHashMap<>();
		PermissionsManager permissions = PermissionsManager.get();
		ClientInstanceImpl sessionInstance = sessionClientInstance();
		MobilityLabUser sessionUser = currentUser();
		try {
			for (DeltaApplicationRecord record : records) {
				ClientInstanceImpl madeBy = em().find(ClientInstanceImpl.class,
						record.getClientInstanceId());
				if (madeBy != null && madeBy.getAuth() != null
						&& madeBy.getAuth() == record.getClientInstanceAuth()
						&& madeBy.getAuthenticationSession() != null) {
					permissions.setUser(madeBy.getAuthenticationSession().getUser());
					permissions.setClientInstance(madeBy);
				} else {
					madeBy = sessionInstance;
				}
				commit(DomainTransformRequest.fromString(record.getText(),
						record.getChunkUuidString()), record.getRequestId(), madeBy, created);
				permissions.setUser(sessionUser);
				permissions.setClientInstance(sessionInstance);
			}
		} catch (DomainTransformRequestException e) {
			throw new WebException(e);
		}
	}

	public void ping() {
	}

	public LoginResponse rcpLogin(RcpLoginBean loginBean) {
		return login(loginBean, loginBean.getSchemaVersion());
	}

	public DeviceAllocationGroup setDeviceAllocationGroupStatus(long id, long localId,
			DeviceAllocationGroupStatus status) throws Exception {
		return onDomain(
				() -> deviceAllocationGroups.setDeviceAllocationGroupStatus(id, localId, status));
	}

	public List<DeviceAllocationGroup> setDeviceAllocationGroupToDate(long id, long localId,
			Date toDate) throws Exception {
		return onDomain(
				() -> deviceAllocationGroups.setDeviceAllocationGroupToDate(id, localId, toDate));
	}

	public List<DeviceAllocationGroup> setDeviceAllocationGroupToDateToNow(long id,
			long localId) throws Exception {
		return onDomain(
				() -> deviceAllocationGroups.setDeviceAllocationGroupToDateToNow(id, localId));
	}

	/**
	 * Persists the request (and the earlier ones it names as unanswered); a failure is answered
	 * with a DomainTransformRequestException holding the response for the request.
	 */
	public DomainTransformResponse transform(DomainTransformRequest request)
			throws DomainTransformRequestException {
		int processed = 0;
		DomainTransformResponse response = new DomainTransformResponse();
		response.setRequestId(request.getRequestId());
		response.setRequest(request);
		try {
			if (request.getPriorRequestsWithoutResponse() != null) {
				for (DomainTransformRequest prior : request.getPriorRequestsWithoutResponse()) {
					processed += commit(prior, prior.getRequestId(), sessionClientInstance(),
							new LinkedHashMap<>());
				}
			}
			processed += commit(request, request.getRequestId(), sessionClientInstance(),
					new LinkedHashMap<>());
		} catch (DomainTransformRequestException e) {
			if (e.getDomainTransformResponse() != null) {
				throw e;
			}
			DomainTransformRequestException withResponse = new DomainTransformRequestException(
					response);
			withResponse.initCause(e);
			throw withResponse;
		}
		response.setTransformsProcessed(processed);
		return response;
	}

	// --- helpers ---
	private void checkAccess(String methodName, Class<?>[] types) throws PermissionsException {
		AccessLevel access = AccessLevel.LOGGED_IN;
		try {
			WebMethod webMethod = MxRemoteService.class.getMethod(methodName, types)
					.getAnnotation(WebMethod.class);
			if (webMethod != null) {
				access = webMethod.customPermission().access();
			}
		} catch (NoSuchMethodException e) {
			// a call of the common service: logged in
		}
		PermissionsManager permissions = PermissionsManager.get();
		boolean permitted = access == AccessLevel.EVERYONE
				|| (access == AccessLevel.ADMIN ? permissions.isAdmin()
						: permissions.isLoggedIn());
		if (!permitted) {
			throw new PermissionsException(
					"Access denied: " + methodName + " needs " + access);
		}
	}

	/**
	 * Persists a transform request made by the client instance (once: a request whose chunk
	 * uuid - or, without one, whose client instance and request id - is stored already is
	 * skipped) through the registered TransformCommit. Events naming
	 * an object by a local id get its id: from the objects created by earlier requests of the
	 * same call (created: class and local id to id, added to here), else from the stored
	 * creation of earlier requests of this client instance. The number of events persisted.
	 */
	private int commit(DomainTransformRequest request, int requestId,
			ClientInstanceImpl clientInstance, Map<String, Long> created)
			throws DomainTransformRequestException {
		String chunkUuid = request.getChunkUuidString();
		if (chunkUuid != null ? !em().createQuery(
				"select r.id from DomainTransformRequestPersistentImpl r where r.chunkUuidString = ?1")
				.setParameter(1, chunkUuid).getResultList().isEmpty()
				: clientInstance != null && !em().createQuery(
						"select r.id from DomainTransformRequestPersistentImpl r"
								+ " where r.clientInstance.id = ?1 and r.requestId = ?2")
						.setParameter(1, clientInstance.getId()).setParameter(2, requestId)
						.getResultList().isEmpty()) {
			return 0;
		}
		Set<String> createdHere = new LinkedHashSet<>();
		for (DomainTransformEvent event : request.getEvents()) {
			if (event.getTransformType() == TransformType.CREATE_OBJECT) {
				createdHere.add(event.getObjectClassName() + ":" + event.getObjectLocalId());
				continue;
			}
			if (event.getObjectId() == 0 && event.getObjectLocalId() != 0 && !createdHere
					.contains(event.getObjectClassName() + ":" + event.getObjectLocalId())) {
				event.setObjectId(earlierId(event.getObjectClassName(),
						event.getObjectLocalId(), clientInstance, created));
			}
			if (event.getValueId() == 0 && event.getValueLocalId() != 0
					&& event.getValueClassName() != null && !createdHere
							.contains(event.getValueClassName() + ":" + event.getValueLocalId())) {
				event.setValueId(earlierId(event.getValueClassName(),
						event.getValueLocalId(), clientInstance, created));
			}
		}
		TransformPersistenceToken token = new TransformPersistenceToken(request.getEvents(),
				clientInstance, requestId, chunkUuid, em());
		DomainTransformLayerWrapper wrapper = TransformCommit.get().commit(token);
		container.transformsPersisted(wrapper);
		for (DomainTransformEvent event : request.getEvents()) {
			if (event.getTransformType() == TransformType.CREATE_OBJECT) {
				created.put(event.getObjectClassName() + ":" + event.getObjectLocalId(),
						event.getObjectId());
			}
		}
		return wrapper.remoteEventsPersisted.size();
	}

	private long earlierId(String className, long localId, ClientInstanceImpl clientInstance,
			Map<String, Long> created) {
		Long createdInCall = created.get(className + ":" + localId);
		if (createdInCall != null) {
			return createdInCall;
		}
		if (clientInstance == null) {
			return 0;
		}
		List<Long> ids = em().createQuery(
				"select e.objectId from DomainTransformEventPersistentImpl e where e.objectLocalId = ?1"
						+ " and e.transformType = ?2 and e.objectClassRef.refClassName = ?3"
						+ " and e.domainTransformRequestPersistent.clientInstance.id = ?4"
						+ " order by e.id desc",
				Long.class).setParameter(1, localId)
				.setParameter(2, TransformType.CREATE_OBJECT).setParameter(3, className)
				.setParameter(4, clientInstance.getId()).setMaxResults(1).getResultList();
		return ids.isEmpty() ? 0 : ids.get(0);
	}

	/**
	 * Runs the work on the server's domain, as the server layer does: the transform manager
	 * records what it changes (objects created through Domain, property changes of the domain's
	 * objects), which is committed as a request of the session's client instance (objects created
	 * get their ids); the result is projected.
	 */
	private <T> T onDomain(Callable<T> work) throws Exception {
		TransformManager transformManager = TransformManager.get();
		transformManager.clearTransforms();
		transformManager.getObjectStore().clear();
		T result = work.call();
		List<DomainTransformEvent> events = transformManager.getTransforms();
		transformManager.clearTransforms();
		if (!events.isEmpty()) {
			// sent as a client's events: by class and ids (the persister sets those of new objects)
			List<Entity> sources = new ArrayList<>();
			events.forEach(event -> {
				sources.add(event.getSource());
				event.setSource(null);
			});
			DomainTransformRequest request = new DomainTransformRequest();
			request.setChunkUuidString(UUID.randomUUID().toString());
			request.setEvents(events);
			commit(request, 0, sessionClientInstance(), new LinkedHashMap<>());
			for (int i = 0; i < events.size(); i++) {
				if (events.get(i).getTransformType() == TransformType.CREATE_OBJECT) {
					transformManager.setPersistentId(sources.get(i), events.get(i).getObjectId());
				}
			}
		}
		return project(result);
	}

	@SuppressWarnings("unchecked")
	private <T extends Entity> T domainObject(T entity) {
		return entity == null ? null
				: (T) TransformManager.get().getObjectStore().getObject(entity.entityClass(),
						entity.getId(), entity.getLocalId());
	}

	private Study readableStudy(long studyId) {
		Study study = em().find(Study.class, studyId);
		if (study == null || !PermissionsManager.hasReadPermission(study)) {
			throw new IllegalArgumentException("No study " + studyId);
		}
		return study;
	}

	private List<Trial> trialsOf(Study study) {
		return em().createQuery(
				"from Trial where session.studySubject.study = ?1 order by date", Trial.class)
				.setParameter(1, study).getResultList();
	}

	private ClientInstanceImpl sessionClientInstance() {
		return (ClientInstanceImpl) PermissionsManager.get().getClientInstance();
	}

	private MobilityLabUser currentUser() {
		return (MobilityLabUser) PermissionsManager.get().getUser();
	}

	private EntityManager em() {
		return container.getEntityManager();
	}

	private void enterSession(String clientInstanceId, String clientInstanceAuth,
			String sessionCookie) {
		ClientInstanceImpl clientInstance = null;
		if (clientInstanceId != null && clientInstanceId.matches("\\d+")) {
			clientInstance = em().find(ClientInstanceImpl.class, Long.parseLong(clientInstanceId));
			if (clientInstance == null || clientInstance.getAuth() == null
					|| !String.valueOf(clientInstance.getAuth()).equals(clientInstanceAuth)) {
				clientInstance = null;
				exchange.getResponseHeaders().set("X-ALCINA-CLIENT-INSTANCE-EXPIRED", "true");
			}
		}
		if (clientInstance == null && sessionCookie != null
				&& sessions.containsKey(sessionCookie)) {
			clientInstance = em().find(ClientInstanceImpl.class, sessions.get(sessionCookie));
		}
		PermissionsManager permissions = PermissionsManager.get();
		if (clientInstance != null && clientInstance.getAuthenticationSession() != null) {
			permissions.setUser(clientInstance.getAuthenticationSession().getUser());
			permissions.setClientInstance(clientInstance);
			permissions.setLoginState(PermissionsManager.LoginState.LOGGED_IN);
		} else {
			permissions.setUser(userByName(PermissionsManager.getAnonymousUserName()));
			permissions.setClientInstance(null);
			permissions.setLoginState(PermissionsManager.LoginState.NOT_LOGGED_IN);
		}
	}

	private String sessionCookie(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
						return pair[1];
					}
				}
			}
		}
		return null;
	}

	private String escape(String text) {
		return text == null ? ""
				: text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Checks the user and password (and the client's schema version, if given); on success a
	 * new authentication session and client instance of the user, the login logged.
	 */
	private LoginResponse login(LoginBean loginBean, String schemaVersion) {
		LoginResponse response = new LoginResponse();
		if (schemaVersion != null && !schemaVersion().equals(schemaVersion)) {
			response.setErrorMsg("Schema Mismatch");
			return response;
		}
		MobilityLabUser user = userByName(loginBean.getUserName());
		if (user == null || Boolean.TRUE.equals(user.getSystem())) {
			response.setErrorMsg("Email address not registered");
			return response;
		}
		if (!passwordMatches(user, loginBean.getPassword())) {
			response.setErrorMsg("Password incorrect");
			return response;
		}
		if (Boolean.TRUE.equals(user.getAccountDisabled())) {
			response.setErrorMsg("Account disabled");
			return response;
		}
		AuthenticationSessionImpl session = new AuthenticationSessionImpl();
		session.setUser(user);
		session.setEmail(user.getEmail());
		em().persist(session);
		ClientInstanceImpl clientInstance = new ClientInstanceImpl();
		clientInstance.setAuth(random.nextInt(Integer.MAX_VALUE));
		clientInstance.setHelloDate(new Date());
		clientInstance.setIpAddress(LooseContext.getString(
				CommonPersistenceBase.CONTEXT_CLIENT_IP_ADDRESS));
		clientInstance.setAuthenticationSession(session);
		em().persist(clientInstance);
		String cookie = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(cookie, clientInstance.getId());
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + cookie + "; Path=/");
		user.setLastLogin(new Date());
		user.setHasSuccessfullyLoggedIn(true);
		PermissionsManager.get().setUser(user);
		PermissionsManager.get().setClientInstance(clientInstance);
		PermissionsManager.get().setLoginState(PermissionsManager.LoginState.LOGGED_IN);
		LooseContext.set(CommonPersistenceBase.CONTEXT_CLIENT_INSTANCE_ID,
				clientInstance.getId());
		container.getCommonPersistence().log("Login as " + user.getUserName(),
				LogMessageTypeMx.LOGIN.toString());
		response.setOk(true);
		response.setUser(project(user));
		response.setClientInstance(project(clientInstance));
		return response;
	}

	private boolean passwordMatches(MobilityLabUser user, String password) {
		return user.getPassword() != null && password != null && user.getSalt() != null
				&& user.getPassword().equals(UnixCrypt.crypt(user.getSalt(), password));
	}

	private <T> T project(T object) {
		return object == null ? null : GraphProjections.defaultProjections().project(object);
	}

	private String schemaVersion() {
		return cc.alcina.framework.entity.Configuration.get(ExchangeServer.class,
				"schemaVersion");
	}

	private MobilityLabUser userByName(String userName) {
		if (userName == null) {
			return null;
		}
		return em().createQuery("from MobilityLabUser where lower(userName) = ?1",
				MobilityLabUser.class).setParameter(1, userName.toLowerCase()).getResultList()
				.stream().findFirst().orElse(null);
	}

	/**
	 * The objects of the server's transform manager: those it created in the running call, else
	 * the domain's - by id, or by the local id of an object the session's client instance created.
	 */
	private class DomainObjects extends MapObjectStore {
		@Override
		public <T extends Entity> T getObject(Class<? extends T> clazz, long id, long localId) {
			T created = id == 0 ? super.getObject(clazz, 0, localId) : null;
			if (created != null || clazz == null) {
				return created;
			}
			return Domain.find(clazz, id != 0 ? id
					: earlierId(clazz.getName(), localId, sessionClientInstance(), Map.of()));
		}
	}
}
