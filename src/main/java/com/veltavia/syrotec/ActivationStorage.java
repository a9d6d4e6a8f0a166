/*
 * Reads and writes one secure-storage entry under the key "playlists" by driving a storage plugin
 * class through reflection. The constructor builds the plugin, hands it the application context
 * and a dedicated handler thread, and must finish before any call. Each `read` or `write` builds a
 * method-call object with fixed cipher options and invokes `onMethodCall`. It then blocks until
 * the static `success` or `failure` callback releases the `Result` holder. `close` stops the
 * thread.
 */
package com.veltavia.syrotec;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ActivationStorage implements AutoCloseable {
    private final Object plugin;
    private final HandlerThread thread;

    public ActivationStorage(Context context) throws Exception {
        Class<?> type = Class.forName("unnamed.SecureStoragePlugin");
        // The thread is started before its looper is handed to the plugin, because `getLooper`
        // needs a running thread.
        plugin = type.getConstructor().newInstance();
        type.getField("applicationContext").set(plugin, context.getApplicationContext());
        thread = new HandlerThread("adam.activation.storage");
        thread.start();
        type.getField("workerThread").set(plugin, thread);
        type.getField("workerThreadHandler").set(plugin, new Handler(thread.getLooper()));
    }

    public String read() throws Exception {
        return (String) call("read", null);
    }

    public void write(String value) throws Exception {
        call("write", value);
        // A write counts only if reading the entry back returns the same string.
        if (!value.equals(read())) throw new Exception("storage_verify");
    }

    private Object call(String action, String value) throws Exception {
        Map<String, Object> options = new HashMap<>();
        options.put("resetOnError", "false");
        options.put("keyCipherAlgorithm", "RSA_ECB_OAEPwithSHA_256andMGF1Padding");
        options.put("storageCipherAlgorithm", "AES_GCM_NoPadding");
        options.put("preferencesKeyPrefix", "");
        options.put("storageNamespace", "");
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("key", "playlists");
        arguments.put("options", options);
        // Reads carry no value argument; only writes add one.
        if (value != null) arguments.put("value", value);
        Class<?> callType = Class.forName("unnamed.MethodCall");
        Class<?> resultType = Class.forName("unnamed.MethodResult");
        Result holder = new Result();
        Object call = callType.getConstructor(Object.class, String.class)
                .newInstance(arguments, action);
        // The holder is passed into the result object so the static callbacks below receive it
        // back.
        Object result = resultType.getConstructor(Object.class, int.class, Object.class)
                .newInstance(holder, 99, null);
        plugin.getClass().getMethod("onMethodCall", callType, Class.forName("unnamed.BridgeCallback"))
                .invoke(plugin, call, result);
        // Waits at most 20 seconds. A timeout and a reported failure both end in the same
        // exception.
        if (!holder.done.await(20, TimeUnit.SECONDS) || holder.failed) {
            throw new Exception("secure_storage");
        }
        return holder.value;
    }

    public static void success(Object holder, Object result) {
        ((Result) holder).value = result;
        ((Result) holder).done.countDown();
    }

    public static void failure(Object holder) {
        ((Result) holder).failed = true;
        ((Result) holder).done.countDown();
    }

    @Override public void close() {
        // `quitSafely` lets messages already queued run before the thread ends.
        thread.quitSafely();
    }

    private static final class Result {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object value;
        volatile boolean failed;
    }
}
