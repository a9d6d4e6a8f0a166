/*
 * Checks the PluginDispatcher built from a Context as a component initializer that runs
 * dependencies first. The nested StartupInitializer classes append their names to the shared
 * static created list when create runs, so a test can read the order and number of creations. Top
 * depends on Base, while Ping and Pong depend on each other. One test discovers components from a
 * metadata Bundle and then asks for one directly; the other asks for a member of the cycle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.StartupException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The startup initializer (PluginDispatcher kind 0). */
@RunWith(RobolectricTestRunner.class)
public class StartupInitializerTest {
    /**
     * Static because the dispatcher, not the test, calls create; a test that reads it must clear
     * it first.
     */
    static final List<String> created = new ArrayList<>();

    public static class Base implements StartupInitializer<String> {
        @Override
        public String create(Context context) {
            created.add("Base");
            return "base";
        }

        @Override
        public List dependencies() {
            return Collections.emptyList();
        }
    }

    public static class Top implements StartupInitializer<String> {
        @Override
        public String create(Context context) {
            created.add("Top");
            return "top";
        }

        @Override
        public List dependencies() {
            return Collections.singletonList(Base.class);
        }
    }

    /**
     * Ping and Pong inherit Base's create, so creating either would record "Base". Their
     * dependencies point at each other and form a cycle.
     */
    public static class Ping extends Base {
        @Override
        public List dependencies() {
            return Collections.singletonList(Pong.class);
        }
    }

    public static class Pong extends Base {
        @Override
        public List dependencies() {
            return Collections.singletonList(Ping.class);
        }
    }

    @Test
    public void discoveredComponentIsCreatedAfterItsDependencyOnce() {
        created.clear();
        PluginDispatcher startup = new PluginDispatcher(RuntimeEnvironment.getApplication());
        Bundle metadata = new Bundle();
        // Only the entry whose value is "androidx.startup" is taken up: Top is created with Base
        // before it, and Ping is skipped, which is why no cycle error arises here.
        metadata.putString(Top.class.getName(), "androidx.startup");
        metadata.putString(Ping.class.getName(), "something else");
        startup.discoverAndInitialize(metadata);
        assertEquals(List.of("Base", "Top"), created);
        // Asking again returns the value made during discovery and creates nothing more, so the
        // count stays at 2.
        assertSame("top", startup.doInitialize(Top.class, new HashSet()));
        assertEquals(2, created.size());
    }

    @Test
    public void cycleIsReported() {
        try {
            new PluginDispatcher(RuntimeEnvironment.getApplication()).doInitialize(Ping.class, new HashSet());
            fail();
        } catch (StartupException e) {
            // The cycle error can be wrapped in StartupException layers, so the loop walks to the
            // innermost cause before checking its type and message.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause instanceof IllegalStateException);
            assertEquals("Cannot initialize " + Ping.class.getName() + ". Cycle detected.", cause.getMessage());
        }
    }
}
