/*
 * A SurfaceView that shows the live preview of a Camera handed in by its owner, and registers
 * itself as the callback of its own holder. When the surface is created the preview is attached,
 * turned 90 degrees and started. A change stops and restarts it. Destroying the surface leaves the
 * camera untouched, so releasing it is up to the owner.
 */
package app.settings;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public SurfaceHolder holder;
    public Camera camera;

    public CameraPreview(Context context, Camera mCamera) {
        super(context);
        camera = mCamera;
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Errors while starting the preview are printed, and the view then stays blank.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void surfaceChanged(SurfaceHolder mHolder, int format, int w, int h) {

        // Without a surface there is no preview to restart.
        if (holder.getSurface() == null) {
            return;
        }

        // Stop the running preview before restarting it
        try {
            // stopPreview can fail when no preview is running; that is ignored so the restart
            // below still runs.
            camera.stopPreview();
        } catch (Exception e) {
        }

        // Set display orientation to 90 degrees and start the preview
        try {
            // Restart errors are ignored, leaving the preview stopped.
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
