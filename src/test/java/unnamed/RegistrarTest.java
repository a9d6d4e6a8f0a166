/*
 * Checks MultiServiceRegistrar in two roles, as a parser that turns a registration Task's Bundle
 * into a token or an error and as a component factory whose int argument selects what create
 * builds, plus RegisterCallbackStub's decoding of a binder transaction into success or failure
 * callbacks. finished builds a TaskImpl that has either failed, succeeded or not completed, the
 * three states the parser must tell apart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/** The Firebase and Play services pieces: component factories, registration results and callbacks. */
@RunWith(RobolectricTestRunner.class)
public class RegistrarTest {
    /**
     * An error takes precedence over a result; with both null the task stays unfinished, which
     * parseRegistrationResult rejects with IllegalStateException.
     */
    static TaskImpl finished(Object result, Exception error) {
        TaskImpl task = new TaskImpl();
        if (error != null) {
            task.trySetException(error);
        } else if (result != null) {
            task.trySetResult(result);
        }
        return task;
    }

    @Test
    public void registrationResultIsParsed() {
        MultiServiceRegistrar parser = new MultiServiceRegistrar(0);
        Bundle ok = new Bundle();
        ok.putString("registration_id", "token-1");
        // A Bundle holding registration_id yields that string as the token.
        assertEquals("token-1", parser.parseRegistrationResult(finished(ok, null)));
        Bundle reset = new Bundle();
        // The error value "RST" is turned into an IOException whose message is INSTANCE_ID_RESET.
        reset.putString("error", "RST");
        IOException error = assertThrows(IOException.class, () -> parser.parseRegistrationResult(finished(reset, null)));
        assertEquals("INSTANCE_ID_RESET", error.getMessage());
        assertThrows(IllegalStateException.class, () -> parser.parseRegistrationResult(finished(null, null)));
        // For a failed task the parser's read of the result raises RuntimeExecutionException, the
        // Tasks wrapper around the stored exception.
        assertThrows(RuntimeExecutionException.class,
                () -> parser.parseRegistrationResult(finished(null, new IllegalArgumentException())));
    }

    @Test
    public void componentsComeFromTheirFactories() throws Exception {
        // Runnable::run runs component work inline; the runtime holds one VersionInfo in the set,
        // and the publisher built by factory 1 joins its name and version into "fire-core/1.2".
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.intoSet(new VersionInfo("fire-core", "1.2"), VersionInfo.class))
                .addComponent(Component.builder(UserAgentPublisher.class).add(Dependency.setOf(VersionInfo.class))
                        .factory(new MultiServiceRegistrar(1)).build())
                .build();
        assertEquals("fire-core/1.2", runtime.get(UserAgentPublisher.class).getUserAgent());
        String[] names = {"Background", "Blocking", "Lite"};
        // Types 8, 9 and 10 map onto names[type - 8]; for example type 9 must give an executor
        // whose thread name contains "Blocking", showing each type runs its tasks on its own named
        // threads.
        for (int type = 8; type <= 10; type++) {
            ScheduledExecutorService executor = (ScheduledExecutorService) new MultiServiceRegistrar(type).create(runtime);
            String thread = executor.submit(() -> Thread.currentThread().getName()).get();
            assertTrue(thread, thread.contains(names[type - 8]));
        }
    }

    @Test
    public void registerCallbackHandsOnTokenOrFailure() throws Exception {
        List<Object> outcomes = new ArrayList<>();
        // A RegistrationClient that overrides nothing; only the callback's outcomes are inspected.
        RegisterCallbackStub stub = new RegisterCallbackStub(new RegistrationClient() {}, new RegisterCallback() {
            @Override
            public void onSuccess(String token) {
                outcomes.add(token);
            }

            @Override
            public void onFailure(Exception error) {
                outcomes.add(error);
            }
        });
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(),
                PendingIntent.FLAG_IMMUTABLE);
        // Status 0 must give the token; status 8 with a resolution must give
        // ResolvableApiException, and without one a plain ApiException keeping code 8.
        Status[] statuses = {new Status(0), new Status(8, "x", resolution), new Status(8)};
        for (Status status : statuses) {
            Parcel data = Parcel.obtain();
            // Parcel layout the stub reads: interface token, a presence flag of 1 followed by the
            // status, the token string, then a trailing int.
            data.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
            data.writeInt(1);
            status.writeToParcel(data, 0);
            data.writeString("token-2");
            data.writeInt(0);
            // Rewound so the stub reads from the start of what was written.
            data.setDataPosition(0);
            // Transaction code 1 with no reply parcel; true means the stub handled it.
            assertTrue(stub.onTransact(1, data, null, 0));
            data.recycle();
        }
        assertEquals("token-2", outcomes.get(0));
        assertEquals(ResolvableApiException.class, outcomes.get(1).getClass());
        assertEquals(ApiException.class, outcomes.get(2).getClass());
        assertEquals(8, ((ApiException) outcomes.get(2)).getStatusCode());
    }
}
