/*
 * Supplies metrics for trials as a map from trial id to that trial's metric set, choosing the
 * source by how the application is connected. Without an exchange association, one trial is served
 * from the lazy metrics store once its upgrade has completed, or computed by the trial itself
 * before that. With an association, a single locally stored trial, or any request made while the
 * handshake is running, is computed locally. Otherwise the ids go to the remote service, and the
 * caller blocks until the callback fills the shared metrics or exception field or a 60 second wait
 * ends.
 */
package com.zalrito.mobilitylab.modelproviders;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domain.EntityHelper;
import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.gwt.client.logic.handshake.HandshakeConsort;

import com.zalrito.common.util.Log;
import com.zalrito.mobilitylab.Activator;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MetricsLoader;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.remote.MxRemoteServiceAsync;
import com.zalrito.motionstudio.util.Console;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@Registration(MetricsLoader.class)
public class MobilityLabRcpMetricsLoader implements MetricsLoader {
  /**
   * Written by the remote callback and read after the wait; a null value afterwards means no
   * result arrived.
   */
  Map<Long, Set<Metric>> metrics = null;

  /**
   * Set from the remote failure and rethrown when no metrics arrived.
   */
  protected Exception exception;

  /**
   * Wraps one trial's metrics in a single-entry map keyed by its id, the same shape returned for
   * many trials.
   */
  private Map<Long, Set<Metric>> asMultiset(Trial trial, Set<Metric> set) {
    Map<Long, Set<Metric>> result = new LinkedHashMap<Long, Set<Metric>>();
    result.put(trial.getId(), set);
    return result;
  }

  @Override
  public Map<Long, Set<Metric>> loadMetrics(Collection<Trial> trials) throws Exception {
    if (!Activator.isAssociatedWithMobilityExchange()) {
      // Checked only when assertions are enabled. Otherwise the first trial is used and any others
      // get no entry.
      assert trials.size() == 1;
      Trial trial = trials.iterator().next();
      if (StandaloneLazyMetrics.get().isLazyMetricsUpgradeCompleted()) {
        return asMultiset(trial, StandaloneLazyMetrics.get().getMetrics(trial)) ;
      } else {
        return asMultiset(trial, trial.provideMetrics());
      }
    } else {
      if (trials.size() == 1) {
        Trial trial = trials.iterator().next();
        // A local id of zero falls through to the handshake or remote paths below.
        if (trial.getLocalId() != 0) {
          return asMultiset(trial,trial.provideMetrics());
        }
      }
      if (Registry.impl(HandshakeConsort.class).isRunning()) {
          // Collectors.toMap throws IllegalStateException if two trials share an id. Checked
          // exceptions from provideMetrics are wrapped because the lambda cannot throw them.
          return trials.stream().collect(Collectors.<Trial, Long, Set<Metric>> toMap(t -> t.getId(),
              t -> { try { return t.provideMetrics(); } catch (Exception e) { throw new WrappedRuntimeException(e);}}));
      }

      final CountDownLatch latch = new CountDownLatch(1);
      AsyncCallback<Map<Long, Set<Metric>>> callback = new AsyncCallback<Map<Long, Set<Metric>>>() {

        @Override
        public void onFailure(Throwable caught) {
          Log.getInstance().logError("Calling loadMetrics.onFailure()." + " loader.hashCode() = " + MobilityLabRcpMetricsLoader.this.hashCode()
              + " callback.hashCode() = " + this.hashCode() + " latch.hashCode() = " + latch.hashCode() + " latch.getCount() = "
              + latch.getCount());
          exception = new Exception(caught);
          latch.countDown();
        }

        @Override
        public void onSuccess(Map<Long, Set<Metric>> result) {
          Console.writeToDebugConsole("Calling loadMetrics.onSuccess()." + " loader.hashCode() = " + MobilityLabRcpMetricsLoader.this.hashCode()
              + " callback.hashCode() = " + this.hashCode() + " latch.hashCode() = " + latch.hashCode() + " latch.getCount() = "
              + latch.getCount());
          metrics = result;
          latch.countDown();
        }
      };
      long startTime = System.currentTimeMillis();
      Console.writeToDebugConsole("+++++ Calling getMetrics()." + " loader.hashCode() = " + this.hashCode() + " callback.hashCode() = "
          + callback.hashCode() + " latch.hashCode() = " + latch.hashCode() + " latch.getCount() = " + latch.getCount());
      Registry.impl(MxRemoteServiceAsync.class).getMetricsForTrials(EntityHelper.toIdSet(trials), callback);
      // The boolean result is ignored; the null check on metrics below tells a timeout apart from
      // a delivered result.
      latch.await(60000L, TimeUnit.MILLISECONDS);
      long elapsedTime = System.currentTimeMillis() - startTime;
      // This is only logged. For example, a reply after 55000 ms is still returned because it
      // arrived within the 60000 ms wait.
      if (elapsedTime > 50000) {
        Log.getInstance().logError("Waited an unexpectedly long time to retrieve metrics: " + elapsedTime + "ms");
      }
      Console.writeToDebugConsole("----- Done calling getMetrics()." + " loader.hashCode() = " + this.hashCode() + " callback.hashCode() = "
          + callback.hashCode() + " latch.hashCode() = " + latch.hashCode() + " latch.getCount() = " + latch.getCount());
      if (this.metrics == null) {
        if (exception == null) {
          throw new Exception("Timed out waiting for metrics");
        }
        throw exception;
      }
      return this.metrics;
    }
  }
}
