/*
 * Carries one music type's id and name as a Parcelable. The Parcel constructor reads id and then
 * name, which is the order writeToParcel writes them, so the two methods must change together.
 */
package gs.template.list.music.repo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One music type of the store's navigation (server JSON: id, name).
 */
public class MusicStoreNavInfo implements Parcelable {

    public int id;
    public String name;

    public MusicStoreNavInfo() {
    }

    protected MusicStoreNavInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicStoreNavInfo> CREATOR = new Creator<MusicStoreNavInfo>() {
        @Override
        public MusicStoreNavInfo createFromParcel(Parcel in) {
            return new MusicStoreNavInfo(in);
        }

        @Override
        public MusicStoreNavInfo[] newArray(int size) {
            // Android uses this to allocate arrays of types it reads from a parcel.
            return new MusicStoreNavInfo[size];
        }
    };
}
