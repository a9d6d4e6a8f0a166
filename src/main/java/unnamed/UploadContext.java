/*
 * Carries the three inputs of one upload as public final fields, which whoever schedules the
 * upload reads directly.
 */
package unnamed;

import com.google.android.datatransport.Priority;

import java.util.Arrays;

/**
 * What one upload goes to: the backend's name, optional extras and the priority. The upload
 * scheduler (PluginDispatcher kind 21) derives the job id from these.
 */
public final class UploadContext {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public UploadContext(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the extras byte by byte, and prints null when the extras are
        // absent.
        return "UploadContext(" + backendName + ", " + priority + ", " + Arrays.toString(extras) + ")";
    }
}
