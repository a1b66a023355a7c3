/*
 * Stand-in for the Android host's own part, which Robolectric only records: it starts the
 * activities and services the app asks for, brings an activity of the same class forward when an
 * intent says FLAG_ACTIVITY_REORDER_TO_FRONT, finishes activities and hands their results back,
 * destroys stopped services and reports the running ones to ActivityManager. Like an install, it
 * grants the manifest's permissions and gives the package a signature; its media store is
 * MediaStandIn. The start command
 * and the tests drive the app through it; the main looper advances with the given time.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ActivityController<? extends Activity>, int[]> requests = new LinkedHashMap<>();
	public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	public final List<Intent> external = new ArrayList<>();
	public final MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
	private int startId;

	public Host() {
		// an installed package is signed; Robolectric's package record has no signature
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("30820100") };
		if (installed.requestedPermissions != null)
			shadowOf(app).grantPermissions(installed.requestedPermissions);
	}

	/** Launches the manifest's launcher activity. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public Activity start(Intent intent) {
		open(intent, -1, null);
		pump();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> type) {
		for (ActivityController<? extends Activity> c : stack)
			if (type.isInstance(c.get()))
				return (T) c.get();
		return null;
	}

	/** Lets the given time pass on the main looper in small steps, doing the host's part between. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			pump();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pump();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds or the time is over; returns the condition. */
	public boolean until(long millis, java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			run(20);
		return condition.getAsBoolean();
	}

	/** Does what the host owes for everything the app asked since the last call. */
	public void pump() {
		ShadowApplication shadowApp = shadowOf(app);
		shadowOf(Looper.getMainLooper()).idle();
		boolean again = true;
		while (again) {
			again = false;
			Intent intent;
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				ShadowActivity.IntentForResult forResult = top() == null ? null
						: shadowOf(top()).getNextStartedActivityForResult();
				open(intent, forResult == null ? -1 : forResult.requestCode,
						stack.isEmpty() ? null : stack.get(stack.size() - 1));
				again = true;
			}
			while ((intent = shadowApp.getNextStartedService()) != null) {
				startService(intent);
				again = true;
			}
			while ((intent = shadowApp.getNextStoppedService()) != null) {
				stopService(intent.getComponent());
				again = true;
			}
			for (ServiceController<? extends Service> c : new ArrayList<>(services.values()))
				if (shadowOf(c.get()).isStoppedBySelf()) {
					stopService(new ComponentName(app, c.get().getClass()));
					again = true;
				}
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).get().isFinishing()) {
					finish(stack.get(i));
					again = true;
					break;
				}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void open(Intent intent, int requestCode, ActivityController<? extends Activity> from) {
		Class<? extends Activity> type = activityClass(intent);
		if (type == null) {
			external.add(intent);
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)
			for (ActivityController<? extends Activity> c : stack)
				if (c.get().getClass() == type) {
					if (c != stack.get(stack.size() - 1)) {
						stack.get(stack.size() - 1).pause().stop();
						stack.remove(c);
						stack.add(c);
						c.newIntent(intent).restart().start().resume();
					} else {
						c.newIntent(intent);
					}
					return;
				}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		stack.add(c);
		if (requestCode >= 0 && from != null) {
			requests.put(c, new int[] { requestCode, stack.indexOf(from) });
			shadowOf(c.get()).setCallingActivity(from.get().getComponentName());
		}
		c.setup();
		if (stack.size() > 1 && stack.get(stack.size() - 2) != c)
			stack.get(stack.size() - 2).stop();
	}

	private void finish(ActivityController<? extends Activity> c) {
		boolean wasTop = c == stack.get(stack.size() - 1);
		if (wasTop)
			c.pause();
		c.stop().destroy();
		stack.remove(c);
		int[] request = requests.remove(c);
		if (request != null)
			for (ActivityController<? extends Activity> from : stack)
				if (from == stack.get(Math.min(request[1], stack.size() - 1))) {
					ShadowActivity shadow = shadowOf(c.get());
					shadowOf(from.get()).callOnActivityResult(request[0], shadow.getResultCode(),
							shadow.getResultIntent());
					break;
				}
		if (wasTop && !stack.isEmpty())
			stack.get(stack.size() - 1).restart().start().resume();
	}

	/** A person's swipe to the right across the view (opens the player's left menu). */
	public static void swipe(View view) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 40; x <= view.getWidth() * 3 / 4; x += 30)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, view.getWidth() * 3 / 4, y, 0));
	}

	/** Ends what is still open: services are destroyed, activities taken down from the top. */
	public void close() {
		for (ServiceController<? extends Service> c : services.values())
			c.destroy();
		services.clear();
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.remove(i).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName))
				return null;
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			try {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				external.add(intent);
				return;
			}
			services.put(name, c);
			report();
		}
		c.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(ComponentName component) {
		ServiceController<? extends Service> c = services.remove(component.getClassName());
		if (c != null) {
			c.destroy();
			report();
		}
	}

	private void report() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app.getPackageName(), name);
			running.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}
}
