package com.lanmezo.extras.qos;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Camera features that matter for showing details: autofocus, a flash to light them, zoom, and an
 * external (USB) camera that can stand in for a built-in one.
 */
class CameraStep extends QualityCheck
{
  boolean flashlight;
  boolean autofocus;
  /**
   * A camera that does not face the user offers digital zoom.
   */
  boolean zoom;
  /**
   * The device supports external cameras, such as USB ones.
   */
  boolean usb;
  
  static void collect(final Context context, final CameraStep step)
  {
    final PackageManager packageManager = context.getPackageManager();
    
    step.flashlight = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    step.autofocus = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    step.usb = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_EXTERNAL);
    step.zoom = supportsZoom(context);
  }
  
  /**
   * Only a DONE check is scored. All of autofocus, flashlight and zoom is SUCCESS; neither
   * autofocus nor an external camera is FAILURE; anything between is WARNING. An ABORTED check
   * fails, PENDING or ACTIVE ones give UNDEFINED.
   */
  @Override
  QualityReport.Result evaluate()
  {
    switch (getState())
    {
      case DONE:
        if (autofocus && flashlight && zoom)
        {
          return QualityReport.Result.SUCCESS;
        }
        else if (!autofocus && !usb)
        {
          return QualityReport.Result.FAILURE;
        }
        return QualityReport.Result.WARNING;
      case ABORTED:
        return QualityReport.Result.FAILURE;
      case ACTIVE:
      case PENDING:
      default:
        return QualityReport.Result.UNDEFINED;
    }
  }
  
  private static boolean supportsZoom(final Context context)
  {
    final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    if (cameraManager == null)
    {
      return false;
    }
    
    try
    {
      for (final String id : cameraManager.getCameraIdList())
      {
        final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
        final Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        final Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        
        if ((facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT) && maxZoom != null && maxZoom > 1f)
        {
          return true;
        }
      }
    }
    catch (CameraAccessException | IllegalArgumentException e)
    {
      // A camera that cannot be read offers no zoom
    }
    
    return false;
  }
}
