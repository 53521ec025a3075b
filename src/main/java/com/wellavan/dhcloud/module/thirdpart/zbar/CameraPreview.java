/*
 * SurfaceView that shows a camera's live preview and feeds its frames to the given preview
 * callback. The camera and both callbacks come from the creator and are never opened or released
 * here. When the surface changes size, the preview is restarted in portrait with the frame
 * callback attached, and one auto-focus pass is started.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera,
			Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);

		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;

		holder = getHolder();
		holder.addCallback(this);
		// Push-buffer type lets the camera write straight into the surface; newer platforms set it
		// on their own.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Exits early because the preview cannot be bound until the surface actually exists.
		if (this.holder.getSurface() == null) {
			return;
		}
		try {
			// Stopping first is needed because the display and orientation should not be changed
			// while the preview runs; the error from stopping a preview that never started is
			// ignored.
			camera.stopPreview();
		} catch (Exception e) {
		}
		try {
			// Turns the displayed preview 90 degrees for a portrait screen; the frame bytes the
			// callback receives are not rotated by this.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(this.holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// The auto-focus callback is what keeps focusing going afterwards, so this single call
			// starts the repeating cycle.
			camera.autoFocus(autoFocusCallback);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Binds the display as soon as the surface exists; surfaceChanged binds it again and
			// actually starts the preview.
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
