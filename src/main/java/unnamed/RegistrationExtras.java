/*
 * Wraps a Bundle so it can cross a Parcel; writeToParcel writes only the bundle and CREATOR reads
 * it back, so the two must stay in step.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Extra data a registration answer may carry after its token, as a Bundle in the parcel. */
public final class RegistrationExtras implements Parcelable {
    public static final Creator<RegistrationExtras> CREATOR = new Creator<RegistrationExtras>() {
        @Override
        public RegistrationExtras createFromParcel(Parcel source) {
            // Reading with this class's loader lets the parcelable values inside the bundle be
            // rebuilt.
            return new RegistrationExtras(source.readBundle(RegistrationExtras.class.getClassLoader()));
        }

        @Override
        public RegistrationExtras[] newArray(int size) {
            return new RegistrationExtras[size];
        }
    };

    public final Bundle extras;

    public RegistrationExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null bundle is written as a null marker and read back as null.
        dest.writeBundle(extras);
    }
}
