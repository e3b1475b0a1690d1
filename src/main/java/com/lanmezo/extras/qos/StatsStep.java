package com.lanmezo.extras.qos;

/**
 * The last step: gathers the call statistics and sends the QoS report. Its result is the overall
 * result of the audit.
 */
class StatsStep extends QualityCheck
{
  private final QualityReport report;
  /**
   * The message the backend answered to the report.
   */
  String message;
  
  StatsStep(final QualityReport report)
  {
    this.report = report;
  }
  
  /**
   * The worst result of the hardware, camera, network and call steps. It does not depend on this
   * step's own state, so it can be read while the report is being built.
   */
  QualityReport.Result getOverallStatus()
  {
    return worst(report.hardwareStep.getStatus(), report.cameraStep.getStatus(), report.networkStep.getStatus(),
        report.callStep.getStatus());
  }
  
  @Override
  QualityReport.Result evaluate()
  {
    switch (getState())
    {
      case DONE:
        return getOverallStatus();
      case ABORTED:
        return QualityReport.Result.FAILURE;
      case ACTIVE:
      case PENDING:
      default:
        return QualityReport.Result.UNDEFINED;
    }
  }
  
  /**
   * FAILURE before WARNING before SUCCESS; UNDEFINED only when every result is UNDEFINED.
   */
  static QualityReport.Result worst(final QualityReport.Result... results)
  {
    QualityReport.Result worst = QualityReport.Result.UNDEFINED;
    
    for (final QualityReport.Result result : results)
    {
      if (result == QualityReport.Result.FAILURE)
      {
        return QualityReport.Result.FAILURE;
      }
      else if (result == QualityReport.Result.WARNING)
      {
        worst = QualityReport.Result.WARNING;
      }
      else if (result == QualityReport.Result.SUCCESS && worst == QualityReport.Result.UNDEFINED)
      {
        worst = QualityReport.Result.SUCCESS;
      }
    }
    
    return worst;
  }
}
