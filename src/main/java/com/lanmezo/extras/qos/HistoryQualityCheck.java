/*
 * Collects a history of call quality indicators, each with a local and a remote integer value, and
 * turns them into quality results. Each side's score is the mean of its values minus their
 * population standard deviation. That score is rounded and mapped to SUCCESS at 7 or more, WARNING
 * at 5 or more and FAILURE below. evaluate combines the two sides only once the inherited state is
 * DONE, letting the worse side win; an aborted check fails and any other state stays UNDEFINED.
 * The last-value methods judge just the newest indicator against the same thresholds.
 */
package com.lanmezo.extras.qos;

import java.util.ArrayList;
import java.util.List;

import net.midanex.sdk.Call;

class HistoryQualityCheck extends QualityCheck
{
  /**
   * Population standard deviation, dividing by the count rather than the count minus one. An empty
   * array gives 0 instead of dividing by zero.
   */
  private static double stdDev(final int[] points)
  {
    double result = 0d;
    
    if (points.length != 0)
    {
      final double mean = mean(points);
      result = Math.sqrt(variance(points, mean));
    }
    
    return result;
  }
  
  private final List<Call.QualityIndicator> indicators;
  
  HistoryQualityCheck()
  {
    // The initial capacity of 60 matches the count at which isFull reports true.
    indicators = new ArrayList<>(60);
  }
  
  void addIndicator(final Call.QualityIndicator indicator)
  {
    indicators.add(indicator);
  }
  
  @Override
  QualityReport.Result evaluate()
  {
    QualityReport.Result result;
    
    switch (getState())
    {
      case DONE:
      {
        if (getState() != QualityReport.State.DONE)
        {
          result = QualityReport.Result.UNDEFINED;
          break;
        }
        
        final QualityReport.Result local = localResult();
        final QualityReport.Result remote = remoteResult();
        
        // The worse of the two sides decides: FAILURE outranks WARNING, which outranks SUCCESS.
        if ((local == QualityReport.Result.FAILURE) || (remote == QualityReport.Result.FAILURE))
        {
          result = QualityReport.Result.FAILURE;
        }
        else if ((local == QualityReport.Result.WARNING) || (remote == QualityReport.Result.WARNING))
        {
          result = QualityReport.Result.WARNING;
        }
        else
        {
          result = QualityReport.Result.SUCCESS;
        }
        break;
      }
      // An aborted check counts as failed, not as undefined.
      case ABORTED:
        
        result = QualityReport.Result.FAILURE;
        break;
      case ACTIVE:
      case PENDING:
      default:
        
        // Nothing to do
        
        result = QualityReport.Result.UNDEFINED;
        break;
    }
    
    return result;
  }
  
  boolean isFull()
  {
    return indicators.size() >= 60;
  }
  
  Call.QualityIndicator getLastIndicator()
  {
    // Returns null when no indicator has been added; getLastLocal and getLastRemote turn that into
    // -1.
    return indicators.isEmpty() ? null : indicators.get(indicators.size() - 1);
  }
  
  QualityReport.Result localResult()
  {
    return resultForScore(localScore());
  }
  
  double localScore()
  {
    final int[] points = new int[indicators.size()];
    
    for (int i = 0; i < indicators.size(); ++i)
    {
      final Call.QualityIndicator indicator = indicators.get(i);
      
      points[i] = indicator.local;
    }
    
    final double m = mean(points);
    final double s = stdDev(points);
    
    // Unsteady quality lowers the score: values 8 and 6 give mean 7 and deviation 1, so the score
    // is 6.
    return m - s;
  }
  
  int paddingSize()
  {
    // Half the room left below 60, with integer division rounding down, so 21 indicators give 19.
    // The result goes negative once more than 60 have been added.
    return (60 - indicators.size()) / 2;
  }
  
  QualityReport.Result remoteResult()
  {
    return resultForScore(remoteScore());
  }
  
  double remoteScore()
  {
    final int[] points = new int[indicators.size()];
    
    for (int i = 0; i < indicators.size(); ++i)
    {
      final Call.QualityIndicator indicator = indicators.get(i);
      
      points[i] = indicator.remote;
    }
    
    final double m = mean(points);
    final double s = stdDev(points);
    
    return m - s;
  }
  
  QualityReport.Result lastLocalResult()
  {
    return HistoryQualityCheck.resultFor(getLastLocal());
  }
  
  int getLastLocal()
  {
    final Call.QualityIndicator last = getLastIndicator();
    final int result;
    
    if (last != null)
    {
      result = last.local;
    }
    else
    {
      // -1 is below 5, so resultFor maps an empty history to FAILURE.
      result = -1;
    }
    
    return result;
  }
  
  QualityReport.Result lastRemoteResult()
  {
    return HistoryQualityCheck.resultFor(getLastRemote());
  }
  
  int getLastRemote()
  {
    final Call.QualityIndicator last = getLastIndicator();
    final int result;
    
    if (last != null)
    {
      result = last.remote;
    }
    else
    {
      result = -1;
    }
    
    return result;
  }
  
  static QualityReport.Result resultFor(final int score)
  {
    final QualityReport.Result result;
    
    if (score >= 7)
    {
      result = QualityReport.Result.SUCCESS;
    }
    else if (score >= 5)
    {
      result = QualityReport.Result.WARNING;
    }
    else
    {
      result = QualityReport.Result.FAILURE;
    }
    
    return result;
  }
  
  private QualityReport.Result resultForScore(final double score)
  {
    final QualityReport.Result result;
    
    // Math.round rounds halves up, so 6.5 counts as SUCCESS while 6.49 is WARNING. An empty
    // history scores 0 and fails.
    if (Math.round(score) >= 7l)
    {
      result = QualityReport.Result.SUCCESS;
    }
    else if (Math.round(score) >= 5l)
    {
      result = QualityReport.Result.WARNING;
    }
    else
    {
      result = QualityReport.Result.FAILURE;
    }
    
    return result;
  }
  
  private static double variance(final int[] points, final double mean)
  {
    if (points.length == 0) return 0d;
    
    double result = 0d;
    
    for (final int point : points)
    {
      double deviation = point;
      
      deviation -= mean;
      
      result += deviation * deviation;
    }
    
    result /= points.length;
    
    return result;
  }
  
  private static double mean(final int[] points)
  {
    if (points.length == 0) return 0d;
    
    double result = 0d;
    
    for (final int point : points)
    {
      result += point;
    }
    
    result /= points.length;
    
    return result;
  }
}
