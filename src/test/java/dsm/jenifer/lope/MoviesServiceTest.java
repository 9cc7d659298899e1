/*
 * Robolectric tests of the live wallpaper service MoviesService: its listing in the wallpaper
 * picker, the ads that its engine and a boot broadcast request, and the frames the engine draws
 * over time. attach does the host's part: it binds the service, takes the engine from a connection
 * callback, makes it visible and idles the main looper so the queued work runs. engine reaches the
 * concrete engine inside the host's wrapper. drawn reads the shadow canvas description, and
 * stretched builds the text that description should contain. adRequests reads the messages logged
 * under the AdController tag.
 */
package dsm.jenifer.lope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import java.util.List;
import java.util.TimerTask;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoviesServiceTest {

	@Test
	public void pickerListsMoviesServiceAsLiveWallpaper() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service must answer the wallpaper interface intent, so found.get(0) below is
		// this app's service.
		assertEquals(1, found.size());
		assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
		// WallpaperInfo reads the service's wallpaper meta-data, which is why the query above
		// passes GET_META_DATA.
		WallpaperInfo info = new WallpaperInfo(app, found.get(0));
		assertEquals(MoviesService.class.getName(), info.getServiceName());
		assertEquals("Movies", info.loadLabel(app.getPackageManager()).toString());
		assertEquals(R.drawable.icon, found.get(0).serviceInfo.applicationInfo.icon);
	}

	@Test
	public void engineRequestsNotificationAndIconAdsOnCreate() throws Exception {
		attach(false, 480, 800);
		assertEquals(List.of("loadNotification NOTIFICATION_SECTION_ID", "loadIcon ICON_SECTION_ID"), adRequests());
	}

	@Test
	public void shownDrawsFrameZeroStretchedToSurfaceAsPreviewAndOnHomeScreen() throws Exception {
		// Each pass uses a fresh service and engine at 320 by 480, once as a preview and once on
		// the home screen.
		for (boolean preview : new boolean[] {true, false}) {
			SurfaceHolder holder = engine(attach(preview, 320, 480)).getSurfaceHolder();
			// This checks with contains, not equals, because the description collects every draw
			// made on the surface so far.
			assertTrue(drawn(holder).contains(stretched("ferrari_00", holder)));
		}
	}

	@Test
	public void timerDrawsNextFrameAfterFiveSecondsUntilDestroyed() throws Exception {
		IWallpaperEngine wrapper = attach(false, 480, 800);
		MoviesService.FerrariEngine engine = engine(wrapper);
		SurfaceHolder holder = engine.getSurfaceHolder();
		// Right after the engine is shown, only frame zero may have been drawn.
		assertFalse(drawn(holder).contains("ferrari_01"));
		// This is real wall-clock polling, since the engine's java.util.Timer runs on its own
		// thread, which idling the looper does not advance. The 15 s limit is three times the
		// five-second interval.
		long end = System.currentTimeMillis() + 15000;
		while (!drawn(holder).contains(stretched("ferrari_01", holder))) {
			assertTrue("no frame 1 within 15 s", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
		wrapper.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// java.util.Timer throws IllegalStateException on schedule once it is cancelled, so this
		// shows that destroying the engine stopped mTimer.
		assertThrows(IllegalStateException.class, () -> engine.mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@Test
	public void bootCompletedRequestsNotificationAd() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the notification request is expected here, without the icon request that attaching
		// an engine makes.
		assertEquals(List.of("loadNotification NOTIFICATION_SECTION_ID"), adRequests());
	}

	/** Does the host's part: binds the service, attaches an engine of the given size, shows it. */
	private static IWallpaperEngine attach(boolean preview, int width, int height) throws Exception {
		MoviesService service = Robolectric.setupService(MoviesService.class);
		// This one-element array lets the anonymous callback hand the engine back. It stays null
		// until attachEngine runs.
		IWallpaperEngine[] engine = new IWallpaperEngine[1];
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(new IWallpaperConnection.Default() {
					@Override
					public void attachEngine(IWallpaperEngine attached, int displayId) {
						engine[0] = attached;
					}
				}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, width, height,
						new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// Idling runs the work the attach queued on the main looper, so engine[0] is read only
		// after this.
		shadowOf(Looper.getMainLooper()).idle();
		engine[0].setVisibility(true);
		// Idling again lets the visibility change run before the callers inspect the canvas.
		shadowOf(Looper.getMainLooper()).idle();
		return engine[0];
	}

	/** The engine that the host's wrapper created and drives. */
	private static MoviesService.FerrariEngine engine(IWallpaperEngine wrapper) {
		// mEngine is a private field of the host's wrapper. The result is cast to FerrariEngine at
		// the call site, so another engine type fails there with ClassCastException.
		return ReflectionHelpers.getField(wrapper, "mEngine");
	}

	/** What the surface's canvas has been asked to draw so far. */
	private static String drawn(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		try {
			return shadowOf(canvas).getDescription();
		} finally {
			// Each lock is paired with an unlock, so repeated polling from the timer test keeps
			// the locks balanced.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/** How the canvas describes the frame drawn over the whole surface the host reported. */
	private static String stretched(String frame, SurfaceHolder holder) {
		Rect surface = holder.getSurfaceFrame();
		// For example, a 320 by 480 surface gives "drawable/ferrari_00 at (0.0,0.0) with
		// height=480.0 and width=320.0". The float casts produce the ".0" endings.
		return "drawable/" + frame + " at (0.0,0.0) with height=" + (float) surface.height()
				+ " and width=" + (float) surface.width();
	}

	private static List<String> adRequests() {
		// Each request appears as its logged message, such as "loadIcon ICON_SECTION_ID", in the
		// order it was logged.
		return ShadowLog.getLogsForTag("AdController").stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
