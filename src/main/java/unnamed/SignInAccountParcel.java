/*
 * Parcelable that carries a version, an Account, flags and a GoogleSignInAccount. writeToParcel
 * writes them as numbered fields 1 to 4 between FileIo.beginObject and endObject: each int follows
 * a header of size 4, and each parcelable goes through FileIo.writeParcelable.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SignInAccountParcel extends ParcelableBase {

    public static final Parcelable.Creator<SignInAccountParcel> CREATOR = new ParcelCreator(2);
    public final int version;
    public final Account account;
    public final int flags;
    public final GoogleSignInAccount signInAccount;

    public SignInAccountParcel(int i, Account account, int i2, GoogleSignInAccount googleSignInAccount) {
        this.version = i;
        this.account = account;
        this.flags = i2;
        this.signInAccount = googleSignInAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The position returned here must reach endObject at the end, after all four fields are
        // written.
        int y = FileIo.beginObject(parcel, 20293);
        FileIo.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        FileIo.writeParcelable(parcel, 2, this.account, i);
        FileIo.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.flags);
        FileIo.writeParcelable(parcel, 4, this.signInAccount, i);
        FileIo.endObject(parcel, y);
    }
}
