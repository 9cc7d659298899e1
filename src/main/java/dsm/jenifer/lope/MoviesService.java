/*
 * Runs a live wallpaper whose engine cycles through thirty drawable frames, drawing one frame
 * stretched to fill the whole surface every five seconds from a Timer thread. When the engine is
 * created it loads a notification ad and an icon ad through AdController, builds the list of frame
 * names and starts the timer. onSurfaceChanged records the size that each frame is scaled to.
 * Becoming visible redraws the first frame from a cached background bitmap. The timer task and the
 * engine callbacks share the holder and canvas fields for their lock, draw and post steps, and
 * onDestroy cancels the timer.
 */
package dsm.jenifer.lope;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.pad.android.xappad.AdController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MoviesService extends WallpaperService {
	
	@Override
	public Engine onCreateEngine() {
		return new FerrariEngine();
	}

	class FerrariEngine extends Engine {
		private List<String> frameNameList = new ArrayList<String>();
		private SurfaceHolder holder;
		private Canvas canvas;
		private String frameName;
		private Bitmap logo;
		private Bitmap mBackgroud;
		private int height;
		private int width;
		private AdController notificationController;
		private AdController iconController;
		private int count;
		Timer mTimer;
		TimerTask mTimerTask;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			notificationController = new AdController(getApplicationContext(),"NOTIFICATION_SECTION_ID");
			notificationController.loadNotification();

			iconController = new AdController(getApplicationContext(),"ICON_SECTION_ID");
			iconController.loadIcon();

			// The list is filled only when it is empty, so it never holds more than the thirty
			// names.
			if (frameNameList == null || frameNameList.size() == 0) {

				// Builds names ferrari_00 through ferrari_29, padding indices below 10 with a
				// zero; for example, i=7 gives ferrari_07.
				for (int i = 0; i < 30; i++) {
					if (i < 10)
						frameName = "ferrari_0" + i;
					else
						frameName = "ferrari_" + i;
					frameNameList.add(frameName);
				}

			}
		
			count = 0;
			
			// Shows the next animation frame every five seconds, wrapping back to the first
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// count advances from 1 to 29 here, and after frame 29 the else branch draws
					// frame 0. A full cycle of 30 frames therefore takes 150 seconds.
					if (count < 29) {
						count = count + 1;
				
						// The resource id is looked up by name at runtime because the name depends
						// on count.
						int imageResource = getResources().getIdentifier(frameNameList.get(count), "drawable", getPackageName());
						Drawable image = getResources().getDrawable(imageResource);
						Bitmap frameBitmap = ((BitmapDrawable) image).getBitmap();
				
						holder = getSurfaceHolder();
				
						// lockCanvas may return null; drawMainLogo then draws nothing and posting
						// is skipped.
						canvas = holder.lockCanvas();
						drawMainLogo(frameBitmap);

						if (null != canvas) {
							holder.unlockCanvasAndPost(canvas);
						}
						else {
							System.out.println("Canvas null");
						}
					}
					else
					{
						count = 0;
						
						int imageResource = getResources().getIdentifier(frameNameList.get(0), "drawable", getPackageName());
						Drawable image = getResources().getDrawable(imageResource);
						Bitmap frameBitmap = ((BitmapDrawable) image).getBitmap();
				
						holder = getSurfaceHolder();
				
						canvas = holder.lockCanvas();
						drawMainLogo(frameBitmap);

						if (null != canvas) {
							holder.unlockCanvasAndPost(canvas);
						}
						else {
							System.out.println("Canvas null");
						}
					}
				}
			};
			// The first run comes after 5000 ms and later runs every 5000 ms, all on the Timer's
			// own thread.
			mTimer.schedule(mTimerTask, 5000, 5000);

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Both branches do the same thing: whether in preview or not, the first frame is
			// redrawn.
			if (visible && this.isPreview()) {

				holder = getSurfaceHolder();

				canvas = holder.lockCanvas();
				drawBackground();

				if (null != canvas) {
					holder.unlockCanvasAndPost(canvas);
				}
				else {
					System.out.println("Canvas null");
				}
			} 
			else if (visible && !this.isPreview()) {
				holder = getSurfaceHolder();

				canvas = holder.lockCanvas();
				drawBackground();

				if (null != canvas) {
					holder.unlockCanvasAndPost(canvas);
				}
				else {
					System.out.println("Canvas null");
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder,int format, int width, int height) {
			// These sizes set the rectangle each frame is stretched into; until this runs both are
			// 0.
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder,format, width,height);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the timer thread so no frames are drawn after the engine is destroyed.
			mTimer.cancel();
		}
			 
		/**
		 * Both draw methods hold the engine lock, because they run from the timer thread and from
		 * engine callbacks.
		 */
		private synchronized void drawBackground() {
			try {
				if (canvas != null) {
					// Decodes frame 0 once and reuses it on every later visibility redraw.
					if (mBackgroud == null) {
						mBackgroud = BitmapFactory.decodeResource(getResources(), R.drawable.ferrari_00);
					}
					canvas.drawBitmap(mBackgroud, null, new RectF(0, 0, this.width, this.height), null);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		private synchronized void drawMainLogo(Bitmap b) {
			try {
				if (canvas != null) {
					if (b != null) {
						canvas.drawBitmap(b, null,new RectF(0, 0, this.width, this.height), null);
					}

				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
