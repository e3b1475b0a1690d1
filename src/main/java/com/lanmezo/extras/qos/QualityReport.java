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
  
  final HardwareStep hardwareStep;
  final CameraStep cameraStep;
  final NetworkStep networkStep;
  final HistoryQualityCheck callStep;
  final StatsStep statsStep;
  QualityCheck delegate;
  
  /**
   * statsStep is built last and receives this, so every step except delegate is already set when
   * StatsStep sees it. delegate is still null at that point.
   */
  QualityReport()
  {
    hardwareStep = new HardwareStep();
    cameraStep = new CameraStep();
    networkStep = new NetworkStep();
    callStep = new HistoryQualityCheck();
    statsStep = new StatsStep(this);
  }
  
  @Override
  QualityReport.Result evaluate()
  {
    // The report's result is whatever statsStep decides; the other steps count only through it.
    return statsStep.evaluate();
  }
}
