package launch;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltavia.syrotec.ActivationActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the start command runs inside Robolectric (Main hands it the mode): the launcher screen as
 * a device opens it, or launch.Example.
 */
@RunWith(RobolectricTestRunner.class)
public final class Launcher {
    static final String MODE = "launch.mode";

    @Test
    public void run() throws Exception {
        if ("example".equals(System.getProperty(MODE))) {
            Example.run();
            return;
        }
        StandIns.up();
        Application app = RuntimeEnvironment.getApplication();
        StandIns.device(app);
        // Only create runs here, so the loading texts can be printed before start, resume and
        // visible.
        ActivityController<ActivationActivity> launcher = Robolectric.buildActivity(ActivationActivity.class).create();
        ActivationActivity screen = launcher.get();
        System.out.println("Loading screen: " + texts(screen.getWindow().getDecorView()));
        launcher.start().resume().visible();
        TextView status = (TextView) waitFor(screen, "status");
        // Polls for up to 20 seconds until the status text no longer starts with its loading
        // prefix.
        Example.idleUntil(() -> !status.getText().toString().startsWith("جارٍ"), 20000);
        // The presentation object's class is only known at run time, so its private view method is
        // looked up on that class and opened.
        Method view = field(screen, "presentation").getClass().getDeclaredMethod("view");
        view.setAccessible(true);
        View cards = (View) view.invoke(field(screen, "presentation"));
        Example.idleUntil(() -> ((ViewGroup) cards).getChildCount() == 2, 10000);
        System.out.println("Activation screen:");
        System.out.println("  code field hint: " + ((EditText) field(screen, "code")).getHint());
        System.out.println("  MAC check button: " + ((TextView) field(screen, "check")).getText());
        System.out.println("  MAC: " + ((TextView) field(screen, "macText")).getText());
        System.out.println("  status: " + status.getText());
        System.out.println("  contact cards: " + texts(cards));
        launcher.pause().stop().destroy();
    }

    /** A private view field of the screen, once the form has set it. */
    private static Object waitFor(ActivationActivity screen, String name) throws Exception {
        Example.idleUntil(() -> {
            try {
                return field(screen, name) != null;
            } catch (Exception e) {
                // Reflection errors are rethrown unchecked because the polling predicate can't
                // throw checked exceptions.
                throw new IllegalStateException(e);
            }
        }, 20000);
        return field(screen, name);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, so name
        // must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String texts(View root) {
        return String.join(" | ", Example.texts(root));
    }
}
