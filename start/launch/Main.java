/*
 * Sets launch.mode from the first argument (anything but "example" means the launcher), runs
 * Launcher through JUnitCore, prints each failure's trace to stderr and exits 0 only when the run
 * succeeded.
 */
package launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command. Without arguments it runs the launcher (ActivationActivity) under Robolectric
 * with the stand-ins up and prints what its screen shows once the licence stand-in has refused;
 * with the argument "example" it runs launch.Example (the UI's calls on the main screen).
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        System.setProperty(Launcher.MODE, args.length > 0 && "example".equals(args[0]) ? "example" : "launcher");
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
