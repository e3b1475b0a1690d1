/*
 * Exposes call statistics (platform name, network latency and stats history) by delegating each
 * getter to a StatsBackend. The DEFAULT backend reads these values from the native engine.
 */
package net.midanex.sdk;

import java.util.concurrent.TimeUnit;

public class StatsSource {

  private final StatsBackend backend;

  public StatsSource(Rtcc rtcc, StatsBackend backend) {
    this.backend = backend;
  }

  public Call.StatsHistory getStatsHistory() {
    return backend.getStatsHistory();
  }

  public int getLatency() {
    return backend.getLatency();
  }

  public String getPlatformName() {
    return backend.getPlatformName();
  }

  public interface StatsBackend {
    StatsBackend DEFAULT = new StatsBackend() {
      @Override public String getPlatformName() {
        return Jni.nGetRealtimePlatformName();
      }

      @Override public int getLatency() {
        // The engine reports microseconds and toMillis truncates, so 45,900 µs becomes 45 ms.
        return (int) TimeUnit.MICROSECONDS.toMillis(Jni.nGetNetworkLatency());
      }

      @Override public Call.StatsHistory getStatsHistory() {
        return Jni.nDumpStatsHistory();
      }
    };

    String getPlatformName();

    int getLatency();

    Call.StatsHistory getStatsHistory();
  }
}
