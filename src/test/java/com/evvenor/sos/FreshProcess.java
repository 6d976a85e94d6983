/*
 * Rebuilds process-wide state before a test. start() nulls the static singleton fields of four app
 * classes by reflection, then creates one instance of each of the two services. It registers each
 * instance's onBind binder with the shadow application, so a bindService call with the same intent
 * gets that binder. The controllers are kept in a static map keyed by service class, and
 * runService looks one up by a started intent's component to run onStartCommand on that same
 * instance. start() must run first in every test, and each call replaces both map entries.
 */
package com.evvenor.sos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.evvenor.sos.services.LockMonitoringService;
import com.evvenor.sos.services.LockMonitoringServiceBinder;
import com.evvenor.sos.services.SOSEventTriggerService;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The test host's part: each test starts as a new process of the app would, so the app's
 * process-wide singletons left by an earlier test are dropped. Binding a service hands over the
 * binder of a created instance of it, as Android does; that same instance is the one a test starts.
 */
public final class FreshProcess {

	private static final Map<Class<?>, ServiceController<?>> services = new HashMap<Class<?>, ServiceController<?>>();

	private FreshProcess() {
	}

	public static Application start() throws Exception {
		// Fields are named as they stand in each class; a name that is not declared throws
		// NoSuchFieldException and fails the test's setup.
		clear(SosSharedPreferences.class, "instance");
		clear(ToastUtil.class, "instance");
		clear(LockMonitoringServiceBinder.class, "mInstance");
		clear(SOSEventTriggerServiceBinder.class, "mInstance");
		Application app = RuntimeEnvironment.getApplication();
		bindable(app, LockMonitoringService.class);
		bindable(app, SOSEventTriggerService.class);
		return app;
	}

	private static void bindable(Application app, Class<? extends Service> type) {
		Intent intent = new Intent(app, type);
		// create() runs only onCreate; onStartCommand waits until runService is called with the
		// matching intent.
		ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
		services.put(type, controller);
		Service service = controller.get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
	}

	/**
	 * Runs the started service's onStartCommand on the process's instance of it.
	 */
	public static void runService(Intent started) throws Exception {
		Class<?> type = Class.forName(started.getComponent().getClassName());
		// A class that bindable never registered has no entry, so get returns null and this throws
		// NullPointerException; startCommand passes flags 0 and start id 1.
		services.get(type).withIntent(started).startCommand(0, 1);
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// A null receiver is accepted here because every field cleared is static.
		field.set(null, null);
	}
}
