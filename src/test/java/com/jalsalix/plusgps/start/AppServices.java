package com.jalsalix.plusgps.start;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's part for the app's own services while AppStart.realServices() is on, for every
 * context (robolectric.properties names this shadow): a service the app starts is created once and
 * handed each start command; a binding connects once its service runs (BIND_AUTO_CREATE creates
 * it first, flags 0 wait for a start); a service that was never started is destroyed when its last
 * binding goes. All of it happens on the main thread after the call, as the system delivers it.
 * stopService and stopSelf stay as Robolectric has them (recorded only). With the rule off,
 * Robolectric's own handling stays.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class AppServices extends ShadowContextImpl {

    /** The app's services by component, running or awaited by a binding; main thread only. */
    private static final Map<ComponentName, Record> records = new HashMap<>();

    /** The connections bound here, not by Robolectric. */
    private static final Set<ServiceConnection> connections = Collections.synchronizedSet(new HashSet<ServiceConnection>());

    /** Forgets the services of a test; the rule calls it when the test ends. */
    static void clear() {
        records.clear();
        connections.clear();
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        final ComponentName component = component(intent);
        if (component != null) {
            final Intent command = new Intent(intent);
            // the application starts services in onCreate, before the rule: the switch is read here
            main(new Runnable() {
                @Override
                public void run() {
                    if (AppStart.realServicesOn()) {
                        record(component).start(command);
                    }
                }
            });
        }
        return name;
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
        final ComponentName component = AppStart.realServicesOn() ? component(intent) : null;
        if (component == null) {
            return super.bindService(intent, connection, flags);
        }
        validateServiceIntent(intent);
        connections.add(connection);
        final Intent binding = new Intent(intent);
        final boolean create = (flags & Context.BIND_AUTO_CREATE) != 0;
        main(new Runnable() {
            @Override
            public void run() {
                record(component).bind(binding, connection, create);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(final ServiceConnection connection) {
        if (!connections.remove(connection)) {
            super.unbindService(connection);
            return;
        }
        main(new Runnable() {
            @Override
            public void run() {
                for (Record record : records.values()) {
                    record.unbind(connection);
                }
            }
        });
    }

    /** The service of the app's own package that the intent names, or null. */
    private static ComponentName component(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static Record record(ComponentName component) {
        Record record = records.get(component);
        if (record == null) {
            record = new Record(component);
            records.put(component, record);
        }
        return record;
    }

    private static void main(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** One service: its instance once created, its start ids and its bindings. */
    private static final class Record {
        final ComponentName component;
        final Map<ServiceConnection, Intent> bindings = new LinkedHashMap<>();
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        Service service;
        boolean started;
        int startId;

        Record(ComponentName component) {
            this.component = component;
        }

        void start(Intent intent) {
            create();
            started = true;
            service.onStartCommand(intent, 0, ++startId);
        }

        void bind(Intent intent, ServiceConnection connection, boolean create) {
            bindings.put(connection, intent);
            if (service != null) {
                connect(connection);
            } else if (create) {
                create();
            }
        }

        void unbind(ServiceConnection connection) {
            if (bindings.remove(connection) == null || service == null || started || !bindings.isEmpty()) {
                return;
            }
            for (Intent.FilterComparison intent : binders.keySet()) {
                service.onUnbind(intent.getIntent());
            }
            service.onDestroy();
            service = null;
            binders.clear();
        }

        /** Creates the service and connects the bindings that waited for it. */
        private void create() {
            if (service != null) {
                return;
            }
            service = (Service) Shadow.newInstanceOf(component.getClassName());
            ServiceController.of(service, new Intent().setComponent(component));
            service.onCreate();
            for (ServiceConnection connection : new ArrayList<>(bindings.keySet())) {
                connect(connection);
            }
        }

        private void connect(ServiceConnection connection) {
            Intent intent = bindings.get(connection);
            if (intent == null || service == null) {
                return;
            }
            Intent.FilterComparison key = new Intent.FilterComparison(intent);
            if (!binders.containsKey(key)) {
                binders.put(key, service.onBind(intent));
            }
            IBinder binder = binders.get(key);
            if (binder != null) {
                connection.onServiceConnected(component, binder);
            } else {
                connection.onNullBinding(component);
            }
        }
    }
}
