/*
 * Writes a JSON array of timestamped events to a new file in the log folder for each run, fed by
 * listeners on login, client instance, online state, commit, local persistence, console, uncaught
 * exception and offline event topics. init must run first: start opens the file and writes the
 * opening bracket, registerListeners subscribes to the topics, and the instance then passes itself
 * to LoggingUtil.registerLogLifecycle. Each event goes through the synchronized persistEvent
 * chain, which serialises a StructuredEvent with Jackson, writes a comma before every event but
 * the first, and flushes. stop writes the closing bracket and closes the writer, so later writes
 * fail and are only printed.
 */
package com.zalrito.mobilitylab.events.structured;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domaintransform.ClientInstance;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformResponse;
import cc.alcina.framework.common.client.logic.permissions.PermissionsManager;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.common.client.util.Topic;
import cc.alcina.framework.common.client.util.TopicListener;
import cc.alcina.framework.entity.SEUtilities;
import cc.alcina.framework.entity.util.FileUtils;
import cc.alcina.framework.entity.util.TimerJvm;
import cc.alcina.framework.gwt.client.logic.CommitToStorageTransformListener;
import cc.alcina.framework.gwt.persistence.client.LocalTransformPersistence;

import com.zalrito.common.util.LogLifecycle;
import com.zalrito.motionstudio.util.Console;
import com.zalrito.motionstudio.util.LoggingUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

public class StructuredEventLogging implements LogLifecycle {
  /**
   * The serialised shape of one event; Jackson writes these public fields, with dateString holding
   * Date.toString in the default zone and timezone holding that zone's ID.
   */
  public static class StructuredEvent {
    public String detail;

    public Date date;

    public String type;

    public String value;

    public String timezone;

    public String dateString;
  }

  /**
   * Receives the pretty-printed JSON of each event persisted with publishOfflineEvent set, which
   * only the LoggingUtil offline-event listener requests.
   */
  public static final Topic<String> TOPIC_OFFLINE_EVENT = Topic.create();

  private static StructuredEventLogging instance;

  /**
   * Lazily creates the single instance; it does not call init, so callers must do so before events
   * can be written.
   */
  public static StructuredEventLogging get() {
    if (instance == null) {
      synchronized (StructuredEventLogging.class) {
        if (instance == null) {
          instance = new StructuredEventLogging();
        }
      }
    }
    return instance;
  }

  /**
   * Set by start and used only there to build the file name stamp.
   */
  static DateTimeFormatter formatter;

  private BufferedWriter structuredLogWriter;

  /**
   * True once an event has been written since the last start; it decides whether a comma separator
   * is needed to keep the array valid.
   */
  boolean persistedEvent = false;

  private StructuredEventLogging() {
  }

  /**
   * Falls back to the request id and processed count when the response carries no request;
   * otherwise uses the request's string form.
   */
  private String detail(DomainTransformResponse response) {
    return response.getRequest() == null
        ? Ax.format(
            "DomainTransformResponse - request id: %s - transforms processed: %s",
            response.getRequestId(), response.getTransformsProcessed())
        : response.getRequest().toString();
  }

  private String detail(Throwable throwable) {
    return SEUtilities.getFullExceptionMessage(throwable);
  }

  public void event(String type, String value) {
    persistEvent(type, value);
  }

  private File getLogFolder() {
    File logFolder = new File(LoggingUtil.getLogFolderPath());
    return logFolder;
  }

  public void init() {
    try {
      start();
      registerListeners();
      LoggingUtil.registerLogLifecycle(this);
    } catch (Exception e) {
      throw new WrappedRuntimeException(e);
    }
  }

  /**
   * Overloads fill in a null detail and no offline republication.
   */
  private synchronized void persistEvent(String type, String value) {
    persistEvent(type, value, null);
  }

  private synchronized void persistEvent(String type, String message, String detail) {
    persistEvent(type, message, detail, false);
  }

  /**
   * Builds and appends one event. After the prefix strip, "com.foo.Bar" becomes "Bar",
   * "loginState" is unchanged, and a null type becomes empty.
   */
  private synchronized void persistEvent(String type, String message, String detail,
      boolean publishOfflineEvent) {
    // strip a leading lower-case dotted prefix (e.g. a package name) from the type
    type = Ax.blankToEmpty(type).replaceFirst("^([a-z]+\\.)+", "");
    StructuredEvent event = new StructuredEvent();
    event.date = new Date();
    event.timezone = TimeZone.getDefault().getID();
    event.dateString = event.date.toString();
    event.type = type;
    event.value = message;
    event.detail = detail;
    try {
      // A new mapper per call; the pretty printer makes each event span several lines.
      String json = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(event);
      if (persistedEvent) {
        structuredLogWriter.write(",\n");
      }
      structuredLogWriter.write(json);
      // Flushing after each event keeps the file current if the process ends without stop, though
      // the array then lacks its closing bracket.
      structuredLogWriter.flush();
      persistedEvent = true;
      if (publishOfflineEvent) {
        TOPIC_OFFLINE_EVENT.publish(json);
      }
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  /**
   * Each listener maps a topic payload to a type name, a summary value and an optional detail.
   */
  private void registerListeners() {
    PermissionsManager.topicLoginState().delta(loginState -> persistEvent("loginState",
        ((PermissionsManager.LoginState) loginState).toString()), true);
    PermissionsManager.topicClientInstance().delta(clientInstance -> persistEvent("clientInstance",
        ((ClientInstance) clientInstance).toString()), true);
    PermissionsManager.topicOnlineState().delta(onlineState -> persistEvent("onlineState",
        ((PermissionsManager.OnlineState) onlineState).toString()), true);
    CommitToStorageTransformListener.topicCommitDomainException.delta(exception -> persistEvent(
        "topicCommitDomainException", summary((Throwable) exception), detail((Throwable) exception)),
        true);
    // Unlike the others, this listener is attached with add rather than delta.
    CommitToStorageTransformListener.topicTransformsCommitted
        .add((TopicListener<DomainTransformResponse>) (response -> persistEvent(
            "topicTransformsCommitted", summary((DomainTransformResponse) response),
            detail((DomainTransformResponse) response))));
    LocalTransformPersistence.topicPersisting.delta(tuple -> persistEvent(
        "notifyPersistingListenerDelta",
        ((LocalTransformPersistence.LocalPersistenceTuple) tuple).toString(),
        ((LocalTransformPersistence.LocalPersistenceTuple) tuple).text), true);
    Console.TOPIC_LOG_MESSAGE
        .add(msg -> persistEvent("TOPIC_LOG_MESSAGE", (String) msg));
    Console.TOPIC_DEBUG_MESSAGE
        .add(msg -> persistEvent("TOPIC_DEBUG_MESSAGE", (String) msg));
    LoggingUtil.TOPIC_UNCAUGHT_EXCEPTION
        .add(exception -> persistEvent("TOPIC_UNCAUGHT_EXCEPTION",
            summary((Throwable) exception), detail((Throwable) exception)));
    // The only listener passing publishOfflineEvent as true, so these events are also republished
    // as JSON on TOPIC_OFFLINE_EVENT.
    LoggingUtil.TOPIC_OFFLINE_EVENT.add(offlineEvent -> persistEvent("TOPIC_OFFLINE_EVENT",
        ((LoggingUtil.TypedOfflineLogMessage) offlineEvent).type.toString(),
        ((LoggingUtil.TypedOfflineLogMessage) offlineEvent).message, true));
    // Timer wrapper exceptions are not persisted here directly; they are routed to
    // LoggingUtil.logError.
    TimerJvm.topicWrapperException
        .add(exception -> LoggingUtil.logError("Timer thread exception", (Throwable) exception));
  }

  public void setupRegistryListeners() {
  }

  /**
   * Opens a file named from the local time to milliseconds plus "-struct.json", in append mode,
   * and starts the array; failures abort with an unchecked wrapper.
   */
  public void start() {
    try {
      formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd.HH.mm.ss.SSS");
      String dateStamp = LocalDateTime.now().format(formatter);
      File logFolder = getLogFolder();
      logFolder.mkdirs();
      File structuredLogFile = FileUtils.child(logFolder,
          Ax.format("%s-struct.json", dateStamp));
      this.structuredLogWriter = new BufferedWriter(new FileWriter(structuredLogFile, true));
      this.structuredLogWriter.write("[\n");
      // Reset so the first event after a restart gets no leading comma.
      persistedEvent = false;
    } catch (Exception e) {
      throw new WrappedRuntimeException(e);
    }
  }

  /**
   * Completes the array; errors are printed rather than thrown.
   */
  public void stop() {
    try {
      this.structuredLogWriter.write("\n]");
      this.structuredLogWriter.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String summary(DomainTransformResponse response) {
    return Ax.format("%s events committed", response.getTransformsProcessed());
  }

  /**
   * Uses the message when it is not blank, else the exception's class name.
   */
  private String summary(Throwable throwable) {
    return Ax.notBlank(throwable.getMessage()) ? throwable.getMessage()
        : throwable.getClass().getName();
  }
}
