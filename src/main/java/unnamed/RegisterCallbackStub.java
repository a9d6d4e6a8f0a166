/*
 * Binder stub that receives a registration result from another process under the IRegisterCallback
 * descriptor and forwards it to a RegisterCallback. For transaction code 1 it unmarshals a status,
 * a token string and optional extras, rejects parcels with leftover bytes, and reports success or
 * an ApiException failure.
 */
package unnamed;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import java.util.Objects;

public final class RegisterCallbackStub extends Binder implements IInterface {
    public final RegisterCallback callback;

    /**
     * The client is only null-checked, not stored; attachInterface makes queryLocalInterface
     * return this object for the descriptor.
     */
    public RegisterCallbackStub(RegistrationClient client, RegisterCallback callback) {
        super();
        Objects.requireNonNull(client);
        this.callback = callback;
        attachInterface(this, "com.google.android.gms.cloudmessaging.internal.IRegisterCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the last user transaction are left to Binder itself.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Ordinary codes must carry the matching interface token, checked before anything is
            // read.
            data.enforceInterface(getInterfaceDescriptor());
        }
        if (code == 1) {
            Parcelable.Creator<Status> statusCreator = Status.CREATOR;
            int mode = ParcelUtil.MODE;
            // Status and extras are each preceded by an int presence flag, 0 meaning null; the
            // read order must match the sender's write order.
            Status status = data.readInt() == 0 ? null : statusCreator.createFromParcel(data);
            String token = data.readString();
            Parcelable.Creator<RegistrationExtras> extraCreator = RegistrationExtras.CREATOR;
            RegistrationExtras extra = data.readInt() != 0 ? extraCreator.createFromParcel(data) : null;
            int dataAvail = data.dataAvail();
            if (dataAvail > 0) {
                // 45 is the length of the fixed message text, so adding the digits of dataAvail
                // sizes the builder exactly.
                int capacity = String.valueOf(dataAvail).length() + 45;
                throw new BadParcelableException(new StringBuilder(capacity).append("Parcel data not fully consumed, unread size: ")
                        .append(dataAvail).toString());
            }
            // Codes 0 and below count as success and hand only the token to the callback; the
            // extras are read but not passed on.
            int statusCode = status.getStatusCode();
            if (statusCode <= 0) {
                callback.onSuccess(token);
                return true;
            }
            // The failure is resolvable when the status has a resolution, and plain otherwise.
            callback.onFailure(status.getResolution() != null ? new ResolvableApiException(status) : new ApiException(status));
            return true;
        }
        return false;
    }
}
