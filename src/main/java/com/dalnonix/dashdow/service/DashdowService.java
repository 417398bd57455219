/*
 * Keeps a set of Dashdow instances, keyed by int id, inside a started foreground service, and
 * drives them through intents. The static helpers put an action and the id (plus data or a destroy
 * flag) on an intent and call startService, either on an explicit component given by package and
 * class name or on a subclass class. onStartCommand reads the action back and dispatches to the
 * protected create, show, update, close and destory methods. Subclasses supply build(id) to make
 * each instance and buildNotification to fill the foreground notification. Every handler stops the
 * service when the map is null, and update, close and destory also stop it when the map is empty
 * or becomes empty.
 */
package com.dalnonix.dashdow.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.dalnonix.dashdow.engine.Dashdow;

public abstract class DashdowService extends Service {

    /**
     * onStartCommand matches the intent action against these strings with equals, so senders must
     * use these exact constants.
     */
    public static final String ACTION_CREATE = "com.dalnonix.dashdow.engine.CREATE";
    public static final String ACTION_SHOW = "com.dalnonix.dashdow.engine.SHOW";
    public static final String ACTION_SHOW_UPDATE = "com.dalnonix.dashdow.engine.SHOW_UPDATE";
    public static final String ACTION_UPDATE = "com.dalnonix.dashdow.engine.UPDATE";
    public static final String ACTION_CLOSE = "com.dalnonix.dashdow.engine.CLOSE";
    public static final String ACTION_DESTORY = "com.dalnonix.dashdow.engine.DESTROY";

    /**
     * EXTRA_ID carries the int key, EXTRA_DATA a Parcelable handed to update, and EXTRA_DESTROY a
     * boolean that is read only for CLOSE.
     */
    public static final String EXTRA_ID = "com.dalnonix.dashdow.engine.ID";
    public static final String EXTRA_DATA = "com.dalnonix.dashdow.engine.DATA";
    public static final String EXTRA_DESTROY = "com.dalnonix.dashdow.engine.DESTROY";

    /**
     * NOTIFICATION_ID is used with a built notification on KitKat and later, and
     * NOTIFICATION_ID_INVISIBLE with a null notification on earlier releases.
     */
    public static final int NOTIFICATION_PRIORITY_MIN = NotificationCompat.PRIORITY_MIN;
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_ID_INVISIBLE = 0;

    protected NotificationManager notificationManager;

    /**
     * Created in onCreate and set to null in onDestroy; the handlers' null checks depend on this.
     */
    protected SparseArray<Dashdow> dashdows;

    /**
     * Start service with action CREATE
     */
    public static void create(Context context, String packageName, String className, int id) {
        // The name-based overloads reach a service that may live in another package through an
        // explicit ComponentName, while the class-based overloads resolve the class against the
        // caller's context.
        context.startService(new Intent()
                .setComponent(new ComponentName(packageName, className))
                .setAction(DashdowService.ACTION_CREATE)
                .putExtra(DashdowService.EXTRA_ID, id));
    }

    /**
     * Start service with action CREATE
     */
    public static void create(Context context, Class<? extends DashdowService> service, int id) {
        context.startService(new Intent(context, service)
                .setAction(DashdowService.ACTION_CREATE)
                .putExtra(DashdowService.EXTRA_ID, id));
    }

    /**
     * Start service with action SHOW
     */
    public static void show(Context context, String packageName, String className, int id) {
        context.startService(new Intent()
                .setComponent(new ComponentName(packageName, className))
                .setAction(DashdowService.ACTION_SHOW)
                .putExtra(DashdowService.EXTRA_ID, id));
    }

    /**
     * Start service with action SHOW
     */
    public static void show(Context context, Class<? extends DashdowService> service, int id) {
        context.startService(new Intent(context, service)
                .setAction(DashdowService.ACTION_SHOW)
                .putExtra(DashdowService.EXTRA_ID, id));
    }

    /**
     * Start service with action SHOW_UPDATE
     */
    public static void show(Context context, String packageName, String className, int id, Parcelable data) {
        context.startService(new Intent()
                .setComponent(new ComponentName(packageName, className))
                .setAction(DashdowService.ACTION_SHOW_UPDATE)
                .putExtra(DashdowService.EXTRA_ID, id)
                .putExtra(DashdowService.EXTRA_DATA, data));
    }

    /**
     * Start service with action SHOW_UPDATE
     */
    public static void show(Context context, Class<? extends DashdowService> service, int id, Parcelable data) {
        context.startService(new Intent(context, service)
                .setAction(DashdowService.ACTION_SHOW_UPDATE)
                .putExtra(DashdowService.EXTRA_ID, id)
                .putExtra(DashdowService.EXTRA_DATA, data));
    }

    /**
     * Start service with action UPDATE
     */
    public static void update(Context context, String packageName, String className, int id, Parcelable data) {
        context.startService(new Intent()
                .setComponent(new ComponentName(packageName, className))
                .setAction(DashdowService.ACTION_UPDATE)
                .putExtra(DashdowService.EXTRA_ID, id)
                .putExtra(DashdowService.EXTRA_DATA, data));
    }

    /**
     * Start service with action UPDATE
     */
    public static void update(Context context, Class<? extends DashdowService> service, int id, Parcelable data) {
        context.startService(new Intent(context, service)
                .setAction(DashdowService.ACTION_UPDATE)
                .putExtra(DashdowService.EXTRA_ID, id)
                .putExtra(DashdowService.EXTRA_DATA, data));
    }

    /**
     * Start service with action CLOSE
     */
    public static void close(Context context, String packageName, String className, int id, boolean destroy) {
        context.startService(new Intent()
                .setComponent(new ComponentName(packageName, className))
                .setAction(DashdowService.ACTION_CLOSE)
                .putExtra(DashdowService.EXTRA_ID, id)
                .putExtra(DashdowService.EXTRA_DESTROY, destroy));
    }

    /**
     * Start service with action CLOSE
     */
    public static void close(Context context, Class<? extends DashdowService> service, int id, boolean destroy) {
        context.startService(new Intent(context, service)
                .setAction(DashdowService.ACTION_CLOSE)
                .putExtra(DashdowService.EXTRA_ID, id)
                .putExtra(DashdowService.EXTRA_DESTROY, destroy));
    }

    /**
     * Start service with action DESTROY
     */
    public static void destory(Context context, String packageName, String className, int id) {
        context.startService(new Intent()
                .setComponent(new ComponentName(packageName, className))
                .setAction(DashdowService.ACTION_DESTORY)
                .putExtra(DashdowService.EXTRA_ID, id));
    }

    /**
     * Start service with action DESTROY
     */
    public static void destroy(Context context, Class<? extends DashdowService> service, int id) {
        context.startService(new Intent(context, service)
                .setAction(DashdowService.ACTION_DESTORY)
                .putExtra(DashdowService.EXTRA_ID, id));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // With no binder, clients cannot bind, so the service is driven only through startService
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        dashdows = new SparseArray<>();

        // On KitKat and later the service posts an ongoing, minimum-priority notification. The
        // subclass fills its content, and tapping it opens this app's details page in Settings
        // through a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startForeground(NOTIFICATION_ID, buildNotification(new NotificationCompat.Builder(getApplicationContext())
                .setPriority(NOTIFICATION_PRIORITY_MIN)
                .setAutoCancel(false)
                .setOngoing(true))
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + getPackageName())), 0)
                    ).build());
        } else {
            startForeground(NOTIFICATION_ID_INVISIBLE, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // keyAt walks positions in the map from the last, since a destroyed instance may drop
        // itself from it; each instance is looked up by its key and destroyed.
        for (int i = dashdows.size() - 1; i >= 0; i--) {
            dashdows.get(dashdows.keyAt(i)).destroy();
        }

        // This runs after every instance is destroyed while the map still exists. The fields are
        // nulled afterwards, so any later handler call sees null and stops the service.
        stopForeground(true);

        notificationManager = null;
        dashdows = null;
    }

    /**
     * The service is starting, due to a call to startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A sticky service restarted by the system gets a null intent, and in that case nothing is
        // dispatched.
        if (intent != null) {
            String action = intent.getAction();

            // A missing id becomes DEFAULT_ID, which is then used as an ordinary key.
            int id = intent.getIntExtra(EXTRA_ID, Dashdow.DEFAULT_ID);

            if (action != null) {
                if (ACTION_CREATE.equals(action)) {
                    create(id);
                } else
                if (ACTION_SHOW.equals(action)) {
                    show(id);
                } else
                if (ACTION_SHOW_UPDATE.equals(action)) {
                    show(id, intent.getParcelableExtra(EXTRA_DATA));
                } else
                if (ACTION_UPDATE.equals(action)) {
                    update(id, intent.getParcelableExtra(EXTRA_DATA));
                } else
                if (ACTION_CLOSE.equals(action)) {
                    close(id, intent.getBooleanExtra(EXTRA_DESTROY, false));
                } else
                if (ACTION_DESTORY.equals(action)) {
                    // The instance is destroyed here; destory(id) then drops the id, if the
                    // instance has not dropped itself.
                    if (dashdows != null && dashdows.get(id) != null) {
                        dashdows.get(id).destroy();
                    }
                    destory(id);
                }
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed; the redelivered
        // intent is the null case handled above.
        return START_STICKY;
    }

    /**
     * put replaces an existing entry with the same id. The replaced instance is destroyed first,
     * without its service listener, so it does not drop the id from the map.
     */
    protected void create(int id) {
        if (dashdows == null) {
            stopSelf();
        } else {
            if (dashdows.get(id) != null) {
                dashdows.get(id).serviceListener = null;
                dashdows.get(id).destroy();
            }
            dashdows.put(id, build(id));
        }
    }

    /**
     * An unknown id is created on demand, so SHOW works for an id that was never sent CREATE.
     * After create the lookup cannot be null, because create has just put the id into a non-null
     * map.
     */
    protected void show(int id) {
        if (dashdows == null) {
            stopSelf();
        } else {
            if (dashdows.get(id) == null) {
                create(id);
            }

            dashdows.get(id).show();
        }
    }

    /**
     * The data is applied before show, so the instance appears already holding the new data; a
     * missing id is created first, as in show(int).
     */
    protected void show(int id, Parcelable data) {
        if (dashdows == null) {
            stopSelf();
        } else {
            if (dashdows.get(id) == null) {
                create(id);
            }

            dashdows.get(id).update(data);

            dashdows.get(id).show();
        }
    }

    /**
     * Unlike show, update never creates an instance. With map {3}, UPDATE for id 5 does nothing,
     * while UPDATE on an empty map stops the service.
     */
    protected void update(int id, Parcelable data) {
        if (dashdows == null || dashdows.size() == 0) {
            stopSelf();
        } else if (dashdows.get(id) != null) {
            dashdows.get(id).update(data);
        }
    }

    /**
     * An unknown id is ignored. The |= keeps a destroy flag already set on the instance, so
     * passing false never clears it.
     */
    protected void close(int id, boolean destroy) {
        if (dashdows == null || dashdows.size() == 0) {
            stopSelf();
        } else if (dashdows.get(id) != null) {
            // With destroy set, the instance destroys itself once closed, and it is dropped from the
            // map now. This can stop the service.
            dashdows.get(id).destroy |= destroy;
            dashdows.get(id).close();

            if (destroy) {
                destory(id);
            }
        }
    }

    /**
     * Reached from ACTION_DESTORY, from close with destroy set, and from HeadService's destroy
     * listener. Removing an absent key leaves the SparseArray unchanged. With map {1,2},
     * destory(1) leaves {2} and the service keeps running; destory(2) then empties the map and
     * calls stopSelf.
     */
    protected void destory(int id) {
        if (dashdows == null || dashdows.size() == 0) {
            stopSelf();
        } else {
            dashdows.remove(id);

            if (dashdows.size() == 0) {
                stopSelf();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each live instance gets the new configuration, in ascending key order.
        for (int i = 0; i < dashdows.size(); i++) {
            dashdows.get(dashdows.keyAt(i)).configChanged(newConfig);
        }
    }

    /**
     * create stores the returned instance under id, replacing any earlier one, so each call must
     * return a fresh instance for that id.
     */
    public abstract Dashdow build(int id);

    /**
     * The builder arrives with priority, ongoing and auto-cancel already set. onCreate sets the
     * content intent after this returns, which overrides any content intent the subclass sets.
     */
    public abstract NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder);

}
