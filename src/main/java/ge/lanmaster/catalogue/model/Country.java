/*
 * Holds a country's title and code, and can be passed between screens through the platform's
 * Parcel mechanism. The Parcel constructor reads the fields in the order writeToParcel writes
 * them, title then code, and CREATOR is what the platform uses to rebuild single instances and
 * arrays.
 */
package ge.lanmaster.catalogue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A market the catalogues are published for: its display title and its country code.
 */
public class Country implements Parcelable {

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    private String mTitle;
    private String mCode;

    public Country() {
    }

    /**
     * The read order must match writeToParcel; swapping the two reads would put the code into the
     * title.
     */
    protected Country(Parcel in) {
        mTitle = in.readString();
        mCode = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String pCode) {
        mCode = pCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int parcelableFlags) {
        out.writeString(mTitle);
        out.writeString(mCode);
    }
}
