package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.model.internal.Ad;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpHost;

/**
 * Initializes and starts a local HTTP server which serves ad resources from a local cache.
 */
public class CacheServer {

    private static CacheServer INSTANCE;

    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(CacheServer.class);

    private static final String SERVER_ROOT = "/";

    private static final int MAX_RETRY_COUNT = 2;

    /**
     * This object is also the lock for start, stop and isServerRunning.
     */
    private volatile AtomicBoolean isServerRunning = new AtomicBoolean(false);

    private NanoHTTPD nanoHTTPDServer;

    private int serverPort;

    private Context context;

    private AtomicBoolean proxyHasBeenSet = new AtomicBoolean(false);
    /**
     * Private constructor
     */
    private CacheServer(Context context) {
        this.context = context;
    }

    /**
     * This function instantiates a CacheServer object.
     */
    public static void init(Context context) {
        // Each call replaces the instance. The previous one is not stopped.
        INSTANCE = new CacheServer(context);
    }

    /**
     * Singleton getter of the {@link CacheServer} object.<br/>
     * <b>NOTE: </b>The init method MUST be called prior to calling getInstance and not after.
     */
    public static CacheServer getInstance() {
        // Returns null until init has run.
        return INSTANCE;
    }

    /**
     * @return true if the device needs the cache server (API level below 11), otherwise false.
     */
    public static final boolean deviceSupportsCacheServer() {
        // True only below HONEYCOMB (API 11). On newer devices start and stop return immediately.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    public boolean isServerRunning() {
        synchronized (isServerRunning) {
            return isServerRunning.get();
        }
    }

    /**
     * Starts the cache server. If this CacheServer has already been started, or the device does
     * not need it, this call does nothing.
     */
    public void start() {
        if (deviceSupportsCacheServer() == false) {
            return;
        }
        synchronized (isServerRunning) {
            if (isServerRunning.get() == false) {
                try {
                    Random random = new Random(System.currentTimeMillis());
                    boolean success;
                    int count = 0;
                    do {
                        // Ports come from 9000 to 9999. With MAX_RETRY_COUNT = 2 there are at most
                        // two attempts.
                        serverPort = 9000 + random.nextInt(1000);
                        count++;
                        success = connectServer(serverPort);
                    } while (success == false && count < MAX_RETRY_COUNT);

                    // The proxy is set before the running flag. The server counts as running even
                    // if proxy registration returned false.
                    if (success) {
                        LOGGER.d("CacheServer started on port " + serverPort + " with root dir " + SERVER_ROOT + ".");
                        setProxy();
                        isServerRunning.set(true);
                    } else {
                        LOGGER.e("Failed to start Cache Server.");
                    }
                } catch (Exception e) {
                    LOGGER.e("Failed to start Cache Server.", e);
                }
            }
        }
    }

    /**
     * Only BindException is treated as a retryable failure. Any other IOException propagates to
     * the catch in start.
     */
    private boolean connectServer(int port) throws IOException {
        boolean success = false;
        try {
            nanoHTTPDServer = new NanoHTTPD(serverPort, new File(SERVER_ROOT));
            success = true;
        } catch (BindException bindException) {
            //The port is already taken. A new port will be given. If the MAX_RETRY_COUNT has not yet been reached,
            //this method will be called again.
            success = false;
        }
        return success;
    }

    private void setProxy() {
        if (proxyHasBeenSet.get() == false) {
            // Stores the registration result, so a failed attempt is tried again on the next
            // setProxy call.
            proxyHasBeenSet.set(registerProxyHost(new HttpHost("localhost", serverPort)));
            LOGGER.d("Http proxy has been set? " + proxyHasBeenSet);
        }
    }

    /**
     * @return true if content can be cached from locally hosted servers and external storage is
     * mounted, otherwise false.
     */
    public boolean supportCaching() {
        // Below HONEYCOMB the proxy must be registered. On every level external storage must be
        // mounted.
        return (((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) && proxyHasBeenSet.get()) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Registers the proxy host again, e.g. after {@link #deregisterProxy()} was called.
     */
    public void registerProxy() {
        try {
            setProxy();
        } catch (Exception e) {
            LOGGER.e("Failed to register Cache Server.", e);
        }
    }

    /**
     * Deregisters the proxy host without stopping the server.
     */
    public void deregisterProxy() {
        try {
            deregisterProxyHost();
        } catch (Exception e) {
            LOGGER.e("Failed to deregister Cache Server.", e);
        }
    }

    /**
     * Stops the HTTP server and also de-registers the proxy host.
     */
    public void stop() {
        if (deviceSupportsCacheServer() == false) {
            return;
        }
        synchronized (isServerRunning) {
            if (isServerRunning.get() && nanoHTTPDServer != null) {
                try {
                    // The proxy is cleared before the server stops. The running flag drops even if
                    // nanoHTTPDServer.stop() then throws.
                    deregisterProxyHost();
                    isServerRunning.set(false);
                    nanoHTTPDServer.stop();
                    LOGGER.d("CacheServer stopped.");
                } catch (Exception e) {
                    LOGGER.e("Failed to stop Cache Server.", e);
                }
            }
        }
    }

    /**
     * Sets the Http proxy host to null.
     */
    private boolean deregisterProxyHost() {
        boolean success = setProxyHostFieldValue(null);
        if (success) {
            // The flag is cleared only on success. If clearing fails, the flag stays set and
            // setProxy will not register again.
            proxyHasBeenSet.set(false);
            LOGGER.d("Proxy Host Cleared");
        }
        return success;
    }

    /**
     * Sets the http proxy server to the given target. For Android's below 3.0 the {@link HttpHost}
     * will change in order to point to the internally ran cache server.
     */
    private boolean registerProxyHost(HttpHost target) {
        boolean success = setProxyHostFieldValue(target);
        if (success) {
            LOGGER.d("Proxy Host Set");
        }
        return success;
    }

    /**
     * On devices with API level 11 (3.0) or above this does nothing and returns false.<br/>
     * On older devices the android.net.http.RequestQueue#mProxyHost field of the
     * android.webkit.Network instance is located via reflection and its value is changed in order
     * to point to the CacheServer.
     *
     * @param newHost The new http-host to be set as proxy.
     */
    private boolean setProxyHostFieldValue(HttpHost newHost) {
        // Same API gate as deviceSupportsCacheServer, so newer devices always report failure here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }

        Class<?> networkClass;
        Object network;
        try {
            networkClass = Class.forName("android.webkit.Network");

            Field[] declaredFields = networkClass.getDeclaredFields();
            Field field = networkClass.getDeclaredField("sNetwork");
            // sNetwork is static, hence the null instance.
            network = getFieldValueSafely(field, null);
        } catch (Exception e) {
            LOGGER.w("Could not get Network class to set proxy. Ignore this log on devices running Android above 3.0.");
            return false;
        }


        // If the static instance does not exist yet, getInstance(Context) creates it using the
        // context passed to init.
        if (network == null) {
            try {

                Method method = networkClass.getDeclaredMethod("getInstance", Context.class);
                network = method.invoke(null, context);
            } catch (Exception e) {
                LOGGER.w("Could not invoke getInstance() while setting the proxy. Ignore this log on devices running Android above 3.0.", e);
            }
            if (network == null) {
                LOGGER.w("Could not get Network class to set proxy. The object is null. Ignore this log on devices running Android above 3.0.");
                return false;
            }
        }


        Field requestQueueField;
        Object objRequestQueue;
        try {
            requestQueueField = networkClass.getDeclaredField("mRequestQueue");
            objRequestQueue = getFieldValueSafely(requestQueueField, network);

        } catch (Exception e2) {
            LOGGER.w("Error getting field value. Ignore this log on devices running Android above 3.0.");
            return false;
        }

        if (objRequestQueue == null) {
            LOGGER.w("Request queue is null. Ignore this log on devices running Android above 3.0.");
            return false;
        }

        Field mProxyHostField;
        try {
            Class<?> requestQueueClass = Class.forName("android.net.http.RequestQueue");
            mProxyHostField = requestQueueClass.getDeclaredField("mProxyHost");
        } catch (Exception e1) {
            LOGGER.w("Error getting proxy host field. Ignore this log on devices running Android above 3.0.");
            return false;
        }

        // The previous accessibility is restored in finally, even when the write fails.
        boolean wasAccessible = mProxyHostField.isAccessible();
        try {
            mProxyHostField.setAccessible(true);

            Class<?> type = mProxyHostField.getType();
            HttpHost oldHost = (HttpHost) mProxyHostField.get(objRequestQueue);
            mProxyHostField.set(objRequestQueue, newHost);
            HttpHost httpHost = (HttpHost) mProxyHostField.get(objRequestQueue);

        } catch (Exception e) {
            LOGGER.w("Error setting proxy host. Ignore this log on devices running Android above 3.0.");
            return false;
        } finally {
            mProxyHostField.setAccessible(wasAccessible);
        }
        // True means the field was written. The value is not read back to confirm it.
        return true;
    }

    /**
     * Reroutes the call of {@link Field#isAccessible()} and {@link Field#get(Object)}
     * in order to reset the isAccessible value after circumventing the non-visible fields of the sdk.
     */
    private Object getFieldValueSafely(Field field, Object classInstance) throws IllegalArgumentException, IllegalAccessException {
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);
        Object result = field.get(classInstance);
        field.setAccessible(oldAccessibleValue);
        return result;
    }

    public String getServerPath() {
        return "http://localhost:" + serverPort;
    }

    /**
     * Sets the current ad that is in execution. This is used in order for the {@link NanoHTTPD} to
     * be able to fetch the ad's resources from the correct cache dir.
     */
    public void setCurrentAd(Ad ad) {
        // Registers the proxy again first, since deregisterProxy may have cleared it since start.
        if (CacheServer.deviceSupportsCacheServer() && nanoHTTPDServer != null) {
            setProxy();
            nanoHTTPDServer.setCurrentAd(ad);
        }
    }
}
