/*
 * Opens the camera once the preview surface exists and hands every preview frame to a QR reader.
 * On the first frame that decodes, it releases the camera, beeps and finishes with the decoded
 * text. The surface callbacks own the camera's life: surfaceCreated opens and starts it, and
 * surfaceDestroyed or a successful decode releases it through closeCamera. closeCamera does
 * nothing on a second call because it nulls the field. Frames that hold no code throw and are
 * ignored, so scanning goes on until a decode succeeds or the surface goes away.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.aldavio.aldavio_ipc.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a QR code from the camera's preview frames and returns its text as "deviceId" with
 * result code 1815. Back leaves without a result.
 */
public class CodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null before the surface exists and after closeCamera; onPreviewFrame uses the camera passed
	 * to it, not this field.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * One reader is reused for every frame.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dev_add_mipca);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// Nothing opens here; the camera waits for surfaceCreated, so no frame arrives before the
		// surface exists.
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening or starting the preview fails, the activity finishes without setting a
			// result, as Back does.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("DBC", "open camera failed", e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Only the first width*height bytes are read, one luminance byte per pixel, cropped to the
		// whole frame; a 640x480 preview uses the first 307200 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false))));
			// Closing first removes this callback, so no later frame can decode a second result
			// before finish takes effect.
			closeCamera();
			MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
			if (beep != null)
				beep.start();
			Intent intent = new Intent();
			intent.putExtra("deviceId", result.getText());
			// The caller matches on the code 1815 and reads the "deviceId" extra.
			setResult(1815, intent);
			finish();
		} catch (Exception e) {
			// No code in this frame: wait for the next one.
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
