package com.lanmezo.extras.qos;

import android.content.Context;

import com.lanmezo.universal.quality.QualityOfService;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.StatsSource;
import net.midanex.sdk.device.DeviceInfo;

/**
 * The connection type of the device and, once the probe connected, the platform reached and its
 * latency.
 */
class NetworkStep extends QualityCheck
{
  /**
   * Null until collected.
   */
  QualityOfService.NetworkType type;
  String platform;
  /**
   * Round trip to the platform in ms. -1 when not connected.
   */
  int latency = -1;
  boolean connected;
  
  /**
   * Reads the network type, and the platform name and latency when the probe is connected.
   */
  static void collect(final Context context, final Rtcc rtcc, final boolean connected, final NetworkStep step)
  {
    // The two enums hold the same constants
    step.type = QualityOfService.NetworkType.valueOf(DeviceInfo.getNetworkType(context).name());
    step.connected = connected;
    
    if (connected)
    {
      final StatsSource stats = rtcc.stats();
      step.platform = stats.getPlatformName();
      step.latency = stats.getLatency();
    }
  }
  
  @Override
  QualityReport.Result evaluate()
  {
    switch (getState())
    {
      case DONE:
        return StatsStep.worst(getTypeStatus(), getLatencyStatus());
      case ABORTED:
        return QualityReport.Result.FAILURE;
      case ACTIVE:
      case PENDING:
      default:
        return QualityReport.Result.UNDEFINED;
    }
  }
  
  /**
   * Wifi, 4G and 5G are SUCCESS, 3G is WARNING, 2G and no connection are FAILURE.
   */
  QualityReport.Result getTypeStatus()
  {
    if (type == null)
    {
      return QualityReport.Result.UNDEFINED;
    }
    
    switch (type)
    {
      case WIFI:
      case MOBILE_4G:
      case MOBILE_5G:
        return QualityReport.Result.SUCCESS;
      case MOBILE_3G:
        return QualityReport.Result.WARNING;
      case MOBILE_2G:
      case UNKNOWN:
      default:
        return QualityReport.Result.FAILURE;
    }
  }
  
  /**
   * Thresholds: up to 150 ms is SUCCESS, up to 300 ms is WARNING, slower or not connected is
   * FAILURE.
   */
  QualityReport.Result getLatencyStatus()
  {
    if (type == null)
    {
      return QualityReport.Result.UNDEFINED;
    }
    else if (!connected || latency < 0)
    {
      return QualityReport.Result.FAILURE;
    }
    else if (latency <= 150)
    {
      return QualityReport.Result.SUCCESS;
    }
    else if (latency <= 300)
    {
      return QualityReport.Result.WARNING;
    }
    return QualityReport.Result.FAILURE;
  }
}
