package com.lanmezo.extras.qos;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Processor, memory and battery of the device. Each value has its own result; the step's result is
 * the worst of them.
 */
class HardwareStep extends QualityCheck
{
  private static final long GIB = 1024L * 1024L * 1024L;
  
  /**
   * Highest maximum frequency over the cores, in kHz. 0 when the system does not tell.
   */
  long cpuCoreSpeedKHz;
  int cpuCoreCount;
  /**
   * Total memory in bytes. 0 when unknown.
   */
  long totalRam;
  /**
   * Battery charge in percent. -1 when unknown.
   */
  int batteryLevel = -1;
  
  /**
   * Reads the values into the step. Meant for a background thread: it reads system files.
   */
  static void collect(final Context context, final HardwareStep step)
  {
    step.cpuCoreCount = Runtime.getRuntime().availableProcessors();
    step.cpuCoreSpeedKHz = readMaxCpuFrequency(step.cpuCoreCount);
    
    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null)
    {
      final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      step.totalRam = memoryInfo.totalMem;
    }
    
    step.batteryLevel = readBatteryLevel(context);
  }
  
  @Override
  QualityReport.Result evaluate()
  {
    switch (getState())
    {
      case DONE:
        return StatsStep.worst(getCpuStatus(), getRamStatus(), getBatteryStatus());
      case ABORTED:
        return QualityReport.Result.FAILURE;
      case ACTIVE:
      case PENDING:
      default:
        return QualityReport.Result.UNDEFINED;
    }
  }
  
  /**
   * Thresholds: 4 cores at 1.5 GHz or more is SUCCESS, 2 cores at 1 GHz or more is WARNING,
   * anything less is FAILURE. An unknown speed is judged on the core count alone.
   */
  QualityReport.Result getCpuStatus()
  {
    final boolean speedKnown = cpuCoreSpeedKHz > 0;
    
    if (cpuCoreCount >= 4 && (!speedKnown || cpuCoreSpeedKHz >= 1500000L))
    {
      return QualityReport.Result.SUCCESS;
    }
    else if (cpuCoreCount >= 2 && (!speedKnown || cpuCoreSpeedKHz >= 1000000L))
    {
      return QualityReport.Result.WARNING;
    }
    return QualityReport.Result.FAILURE;
  }
  
  /**
   * Thresholds: 2 GiB and up is SUCCESS, 1 GiB and up is WARNING, less is FAILURE.
   */
  QualityReport.Result getRamStatus()
  {
    if (totalRam <= 0)
    {
      return QualityReport.Result.UNDEFINED;
    }
    else if (totalRam >= 2 * GIB)
    {
      return QualityReport.Result.SUCCESS;
    }
    else if (totalRam >= GIB)
    {
      return QualityReport.Result.WARNING;
    }
    return QualityReport.Result.FAILURE;
  }
  
  /**
   * Thresholds: 50 % and up is SUCCESS, 20 % and up is WARNING, less is FAILURE.
   */
  QualityReport.Result getBatteryStatus()
  {
    if (batteryLevel < 0)
    {
      return QualityReport.Result.UNDEFINED;
    }
    else if (batteryLevel >= 50)
    {
      return QualityReport.Result.SUCCESS;
    }
    else if (batteryLevel >= 20)
    {
      return QualityReport.Result.WARNING;
    }
    return QualityReport.Result.FAILURE;
  }
  
  /**
   * The largest cpuinfo_max_freq of the cores in /sys, in kHz; 0 when none can be read.
   */
  private static long readMaxCpuFrequency(final int cores)
  {
    long max = 0L;
    
    for (int i = 0; i < cores; ++i)
    {
      final File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
      
      try (BufferedReader reader = new BufferedReader(new FileReader(file)))
      {
        final String line = reader.readLine();
        if (line != null)
        {
          max = Math.max(max, Long.parseLong(line.trim()));
        }
      }
      catch (IOException | NumberFormatException ignored)
      {
        // Missing on some devices and hosts: the core is skipped
      }
    }
    
    return max;
  }
  
  /**
   * The charge from BatteryManager, else from the sticky battery broadcast; -1 when neither tells.
   */
  private static int readBatteryLevel(final Context context)
  {
    final BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    if (batteryManager != null)
    {
      final int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
      if (capacity > 0 && capacity <= 100)
      {
        return capacity;
      }
    }
    
    final Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (battery != null)
    {
      final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      if (level >= 0 && scale > 0)
      {
        return Math.round(level * 100f / scale);
      }
    }
    
    return -1;
  }
}
