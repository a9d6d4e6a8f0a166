/*
 * Covers two pieces. TypeRegistry.REGISTRY writes model objects (an EntryModel holding a
 * RecordModel, a list of SourceModel with ItemModel entries, and a string) into a byte stream. Its
 * tests compare the exact bytes produced and the EncodingException messages for classes it has no
 * encoder for. The scheduler test gets a job-scheduling PluginDispatcher from a provider
 * PluginDispatcher and builds an UploadContext with a builder PluginDispatcher. It then schedules
 * that context several times and checks the single pending JobScheduler job's id and its
 * attemptNumber extra after each call.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.firebase.encoders.EncodingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.Adler32;

/** The event encoder (TypeRegistry's registry) and the upload scheduler (PluginDispatcher kind 21). */
@RunWith(RobolectricTestRunner.class)
public class TransportPiecesTest {
    @Test
    public void registeredModelIsWrittenWithItsNestedModels() throws Exception {
        EntryModel entry = new EntryModel(new RecordModel(1, 2),
                List.of(new SourceModel("s", List.of(new ItemModel(3, 1)))), null, "ns");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is compared byte for byte, so any change to field order or to how the nested
        // models are written changes the result.
        TypeRegistry.REGISTRY.encode(entry, out);
        assertArrayEquals(new byte[]{0x0A, 4, 8, 1, 0x10, 2, 0x12, 9, 0x0A, 1, 's', 0x12, 4, 8, 3, 0x10, 1, 0x22, 2, 'n', 's'},
                out.toByteArray());
    }

    @Test
    public void unknownModelIsRefused() {
        EncodingException top = assertThrows(EncodingException.class,
                () -> TypeRegistry.REGISTRY.encode(new Object(), new ByteArrayOutputStream()));
        assertEquals("No encoder for class java.lang.Object", top.getMessage());
        EntryModel entry = new EntryModel(null, List.of(new Object()), null, null);
        EncodingException nested = assertThrows(EncodingException.class,
                () -> TypeRegistry.REGISTRY.encode(entry, new ByteArrayOutputStream()));
        assertEquals("Couldn't find encoder for type java.lang.Object", nested.getMessage());
    }

    @Test
    public void uploadIsScheduledOncePerContextUnlessTheAttemptIsNewer() {
        Application app = RuntimeEnvironment.getApplication();
        EventDatabase database = new EventDatabase(app, null);
        // A clock that always reads 0 keeps the default config's timing independent of when the
        // test runs.
        SchedulerConfig config = SchedulerConfig.getDefault(() -> 0L);
        // get() on this provider is cast to the scheduler, so the provider builds it from the
        // three supplied values.
        PluginDispatcher provider = new PluginDispatcher((ValueProvider) () -> app, (ValueProvider) () -> database,
                (ValueProvider) () -> config, 20);
        PluginDispatcher scheduler = (PluginDispatcher) provider.get();
        PluginDispatcher builder = new PluginDispatcher(27, false);
        builder.setBackendName("cct");
        // second and third are set as fields, while the backend name goes through its setter; all
        // three feed the job id recomputed below.
        builder.second = new byte[]{7};
        builder.third = Priority.HIGHEST;
        UploadContext context = builder.build();

        // The expected job id is an Adler32 over the package name, the backend name, the
        // priority's int as four big-endian bytes and then the second bytes, truncated to int.
        Adler32 id = new Adler32();
        id.update(app.getPackageName().getBytes(StandardCharsets.UTF_8));
        id.update("cct".getBytes(StandardCharsets.UTF_8));
        id.update(ByteBuffer.allocate(4).putInt(PriorityMapping.toInt(Priority.HIGHEST)).array());
        id.update(new byte[]{7});
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Each step is {attempt, boolean flag, attempt expected afterwards}. Attempt 2 schedules;
        // a lower attempt 1 leaves the job at 2; the newer attempt 3 replaces it; with the flag
        // set, attempt 1 replaces it even though it is lower. Only one job is ever pending because
        // all steps share one id.
        int[][] steps = {{2, 0, 2}, {1, 0, 2}, {3, 0, 3}, {1, 1, 1}};
        for (int[] step : steps) {
            scheduler.schedule(context, step[0], step[1] == 1);
            List<JobInfo> pending = jobs.getAllPendingJobs();
            assertEquals(1, pending.size());
            assertEquals((int) id.getValue(), pending.get(0).getId());
            assertEquals(step[2], pending.get(0).getExtras().getInt("attemptNumber"));
        }
        // build checks its required properties, and an empty builder names both missing ones in
        // the message.
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> new PluginDispatcher(27, false).build());
        assertEquals("Missing required properties: backendName priority", missing.getMessage());
    }
}
