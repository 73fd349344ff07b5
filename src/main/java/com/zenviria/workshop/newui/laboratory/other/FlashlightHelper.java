/*
 * Turns the flash of a back-facing camera on and off as a torch. The camera id is chosen once in
 * the constructor, which throws CameraAccessException if no camera qualifies, so every instance
 * holds an id. turnOn and turnOff print access errors instead of throwing them.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class FlashlightHelper {
    private final CameraManager cameraManager;
    private final String cameraId;

    public FlashlightHelper(Context context) throws CameraAccessException {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        cameraId = getCameraIdWithFlash(cameraManager);
    }

    private String getCameraIdWithFlash(CameraManager cameraManager) throws CameraAccessException {
        // Cameras are checked in the order the system lists them; the first back-facing one that
        // reports a flash unit is used.
        for (String id : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);

            if (available != null && available && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return id;
            }
        }
        throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "No back-facing camera with flash found.");
    }

    public void turnOn() {
        try {
            cameraManager.setTorchMode(cameraId, true);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void turnOff() {
        try {
            cameraManager.setTorchMode(cameraId, false);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
