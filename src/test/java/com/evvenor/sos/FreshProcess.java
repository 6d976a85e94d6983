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

import java.lang.reflect.Field;

/**
 * The test host's part: each test starts as a new process of the app would, so the app's
 * process-wide singletons left by an earlier test are dropped. Binding a service hands over the
 * binder of a created instance of it, as Android does.
 */
public final class FreshProcess {

	private FreshProcess() {
	}

	public static Application start() throws Exception {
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
		Service service = Robolectric.buildService(type, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
