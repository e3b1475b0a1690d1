/*
 * Holds the lifecycle state shared by quality checks, starting at PENDING. start, finish and abort
 * overwrite that state in any order, and subclasses supply evaluate to turn it into a result.
 */
package com.lanmezo.extras.qos;

abstract class QualityCheck
{
  private QualityReport.State state = QualityReport.State.PENDING;
  
  boolean hasState(final QualityReport.State value)
  {
    return state == value;
  }
  
  void start()
  {
    state = QualityReport.State.ACTIVE;
  }
  
  void finish()
  {
    state = QualityReport.State.DONE;
  }
  
  QualityReport.State getState()
  {
    return state;
  }
  
  void abort()
  {
    state = QualityReport.State.ABORTED;
  }
  
  abstract QualityReport.Result evaluate();
  
  /**
   * The check's result as the report shows it; the same as evaluate().
   */
  QualityReport.Result getStatus()
  {
    return evaluate();
  }
}
