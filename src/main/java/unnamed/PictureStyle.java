/*
 * Applies a big picture style straight to the platform Notification builder that the compat
 * builder wraps. Both icons are converted to bitmaps at apply time.
 */
package unnamed;

import android.app.Notification;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * The expanded notification style that shows a downloaded picture. `picture` is the big picture;
 * when `bigLargeIconSet` is true, `bigLargeIcon` (null hides it) replaces the large icon while
 * expanded.
 */
public final class PictureStyle extends NotificationCompat.Style {
    public IconCompat picture;
    public IconCompat bigLargeIcon;
    public boolean bigLargeIconSet;

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder.getBuilder())
                .bigPicture(picture == null ? null : picture.getBitmap());
        // Without the flag, the expanded view keeps the normal large icon. With it set and
        // bigLargeIcon null, a null bitmap is passed, which hides the icon while expanded.
        if (bigLargeIconSet) {
            style.bigLargeIcon(bigLargeIcon == null ? null : bigLargeIcon.getBitmap());
        }
    }
}
