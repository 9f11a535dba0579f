/*
 * Shows the camera preview on this surface and ties the camera's life to the surface: the camera
 * opens and binds to the holder when the surface is created, and it is released when the surface
 * is destroyed. The preview starts on each size change. A touch-down runs autofocus and reports
 * the result to the optional FocusView. After takePicture the JPEG bytes reach the listener with
 * the preview stopped, and start must be called to show it again. The camera field is null before
 * creation, after release and after a failed open, and each method that uses it checks for null
 * first.
 */
package com.evmerel.lling.camerademo.camare;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Portrait preview of the back camera. A tap focuses (shown by the FocusView); takePicture stops
 * the preview and hands the JPEG bytes to the listener; start resumes the preview.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";

	public interface OnCameraStatusListener {
		void onCameraStopped(byte[] data);
	}

	private Camera camera;
	private FocusView focusView;
	private OnCameraStatusListener listener;

	public CameraPreview(Context context) {
		this(context, null);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers for the surface callbacks, which are what open and release the camera.
		getHolder().addCallback(this);
	}

	public void setFocusView(FocusView focusView) {
		this.focusView = focusView;
	}

	public void setOnCameraStatusListener(OnCameraStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera != null) {
				// Rotates the preview a quarter turn so the image reads upright in a portrait
				// layout.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			Log.e(TAG, "open camera", e);
			// Frees a half-opened camera, for example when setPreviewDisplay throws.
			release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Runs after surfaceCreated and on each size or format change, so this is where the
		// preview first starts.
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	private void release() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Cleared so later calls find no camera and do nothing.
			camera = null;
		}
	}

	/** (Re)starts the preview, e.g. after takePicture stopped it. */
	public void start() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void takePicture() {
		if (camera == null) {
			return;
		}
		try {
			camera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera cam) {
					cam.stopPreview();
					if (listener != null) {
						listener.onCameraStopped(data);
					}
				}
			});
		} catch (RuntimeException e) {
			Log.e(TAG, "takePicture", e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first finger down starts a focus; every other action gets the default handling.
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN || camera == null) {
			return super.onTouchEvent(event);
		}
		if (focusView != null) {
			focusView.startFocus(event.getRawX(), event.getRawY());
		}
		try {
			// Cancels any focus still running before a new one starts.
			camera.cancelAutoFocus();
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera cam) {
					if (focusView != null) {
						focusView.focusResult(success);
					}
				}
			});
		} catch (RuntimeException e) {
			Log.e(TAG, "autoFocus", e);
			if (focusView != null) {
				focusView.focusResult(false);
			}
		}
		return true;
	}
}
