/*
 * Single class implementing several unrelated callback interfaces: a Firebase component factory, a
 * task continuation that turns a finished registration task into a token, a DRM session reference
 * and a media DRM provider, plus static cast and throw helpers. The int type set in the
 * constructor chooses the behavior inside create and parseRegistrationResult; the DRM methods
 * ignore it and delegate to library defaults.
 */
package unnamed;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.util.Log;

import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;

/**
 * One class behind several callback interfaces; the type fixed at construction selects the branch
 * in create and parseRegistrationResult.
 */
public final class MultiServiceRegistrar implements ComponentFactory,
        DrmSessionManager.DrmSessionReference, TaskContinuation, ExoMediaDrm.Provider {
    /**
     * Branch selector; create handles 1 and 8 to 11, parseRegistrationResult handles 13 and 14,
     * and every other value falls to each method's default branch.
     */
    public final int type;

    public MultiServiceRegistrar(int type) {
        this.type = type;
    }

    public MultiServiceRegistrar(ComponentContainer container) {
        // Type 29 matches no listed case, so create sends it to
        // FirebaseInstallationsRegistrar.
        this.type = 29;
    }

    public static BiometricManager asBiometricManager(Object obj) {
        return (BiometricManager) obj;
    }

    public static BiometricPrompt.AuthenticationResult asAuthenticationResult(Object obj) {
        return (BiometricPrompt.AuthenticationResult) obj;
    }

    public static Class getBiometricManagerClass() {
        return BiometricManager.class;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalState(int value, String prefix) {
        StringBuilder stringBuilder = new StringBuilder(prefix);
        // The message is prefix followed by the number; for example, ("size ", 3) gives "size 3".
        stringBuilder.append(value);
        throw new IllegalStateException(stringBuilder.toString());
    }

    /**
     * Same message rule as throwIllegalState, but the value may be any object and is appended
     * through its string form; a null value appends "null".
     */
    public static void throwIoException(Object value, String prefix) throws IOException {
        StringBuilder stringBuilder = new StringBuilder(prefix);
        stringBuilder.append(value);
        throw new IOException(stringBuilder.toString());
    }

    @Override
    public ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
        return FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid);
    }

    @Override
    public Object create(ComponentContainer container) {
        switch (this.type) {
            case 1: {
                // Collects every VersionInfo registered in the container to hand to the publisher.
                Set versions = container.setOf(Qualified.unqualified(VersionInfo.class));
                // Lazily create the shared registry with double-checked locking.
                VersionRegistry registry = VersionRegistry.instance;
                if (registry == null) {
                    synchronized (VersionRegistry.class) {
                        registry = VersionRegistry.instance;
                        // The second read inside the lock stops two threads that both saw null
                        // from each creating a registry.
                        if (registry == null) {
                            registry = new VersionRegistry(0, (byte) 0);
                            VersionRegistry.instance = registry;
                        }
                    }
                }
                return new VersionPublisher(versions, registry);
            }
            // Types 8, 9 and 10 are the registrar's background, blocking and lightweight executors.
            case 8:
                // Each call builds a fresh ExecutorsRegistrar and uses the factory of its
                // component at the given index, so the order of getComponents decides which
                // executor comes back.
                return new ExecutorsRegistrar().getComponents().get(0).getFactory().create(container);
            case 9:
                return new ExecutorsRegistrar().getComponents().get(1).getFactory().create(container);
            case 10:
                return new ExecutorsRegistrar().getComponents().get(2).getFactory().create(container);
            case 11: {
                return MainThreadExecutor.INSTANCE;
            }
            default:
                // Any unlisted type, including those meant for parseRegistrationResult, builds the
                // first installations component.
                return new FirebaseInstallationsRegistrar().getComponents().get(0).getFactory().create(container);
        }
    }

    @Override
    public Object parseRegistrationResult(PendingTask task) {
        Object registrationId = null;
        try {
            String error;
            Bundle bundle;
            String token;
            switch (this.type) {
                case 13:
                    return Integer.valueOf(403);
                case 14:
                    return Integer.valueOf(-1);
                default:
                    Object result;
                    TaskImpl taskImpl = (TaskImpl) task;
                    // Completion, failure and result are read under the task's lock so they form
                    // one consistent snapshot; a task not yet complete is an error rather than a
                    // wait.
                    synchronized (taskImpl.lock) {
                        if (taskImpl.complete) {
                            if (taskImpl.canceled) {
                                throw new CancellationException("Task is already canceled.");
                            } else if (IOException.class.isInstance(taskImpl.exception)) {
                                // An IOException is rethrown as itself, while other failures are
                                // wrapped in RuntimeExecutionException.
                                throw IOException.class.cast(taskImpl.exception);
                            } else if (taskImpl.exception != null) {
                                throw new RuntimeExecutionException(taskImpl.exception);
                            } else {
                                result = taskImpl.result;
                            }
                        } else {
                            throw new IllegalStateException("Task is not yet complete");
                        }
                    }
                    bundle = (Bundle) result;
                    if (bundle != null) {
                        // Lookup order is registration_id, then unregistered, then error; the
                        // first non-null of the first two becomes the returned token.
                        token = bundle.getString("registration_id");
                        if (token == null) {
                            token = bundle.getString("unregistered");
                            if (token == null) {
                                error = bundle.getString("error");
                                // RST is passed to ErrorHelper.raise as INSTANCE_ID_RESET, any
                                // other error text as given, and a bundle with none of the three
                                // keys as SERVICE_NOT_AVAILABLE after logging.
                                if ("RST".equals(error)) {
                                    ErrorHelper.raise("INSTANCE_ID_RESET");
                                } else if (error != null) {
                                    ErrorHelper.raise(error);
                                } else {
                                    Log.w("FirebaseMessaging", "Unexpected response: ".concat(String.valueOf(bundle)), new Throwable());
                                    ErrorHelper.raise("SERVICE_NOT_AVAILABLE");
                                }
                            }
                        }
                        registrationId = token;
                    } else {
                        ErrorHelper.raise("SERVICE_NOT_AVAILABLE");
                    }
                    return registrationId;
            }
        } catch (Throwable thrown) {
            // Any Throwable, including the checked IOException and the CancellationException
            // above, leaves the method unwrapped through rethrow.
            throw rethrow(thrown);
        }
    }

    @Override
    public void release() {
        // Release is forwarded to the library's empty reference.
        DrmSessionManager.DrmSessionReference.EMPTY.release();
    }
}
