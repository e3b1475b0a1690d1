package com.lanmezo.extras.qos;

class QualityReport extends QualityCheck
{
  enum Result
  {
    UNDEFINED,
    SUCCESS,
    WARNING,
    FAILURE
  }
  
  enum State
  {
    PENDING,
    ACTIVE,
    DONE,
    ABORTED
  }
  
  final HardwareStep bandwidth;
  final CameraStep latency;
  final NetworkStep jitter;
  final HistoryQualityCheck history;
  final StatsStep summary;
  QualityCheck delegate;
  
  /**
   * summary is built last and receives this, so every step except delegate is already set when
   * StatsStep sees it. delegate is still null at that point.
   */
  QualityReport()
  {
    bandwidth = new HardwareStep();
    latency = new CameraStep();
    jitter = new NetworkStep();
    history = new HistoryQualityCheck();
    summary = new StatsStep(this);
  }
  
  @Override
  QualityReport.Result evaluate()
  {
    // The report's result is whatever summary decides; the other steps count only through it.
    return summary.evaluate();
  }
}
