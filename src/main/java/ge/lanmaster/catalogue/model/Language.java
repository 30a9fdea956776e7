/*
 * Holds a language's title, code and link, and travels between screens as a Parcelable.
 * writeToParcel writes title, code and href in that order, and the Parcel constructor reads them
 * back in the same order. CREATOR rebuilds single instances and arrays for the platform.
 */
package ge.lanmaster.catalogue.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A language of a country's site: its title, its code and the path of its pages on that site.
 */
public class Language implements Parcelable {

    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    private String mTitle;
    private String mCode;
    private String mHref;

    /**
     * Used to build an instance field by field through the setters.
     */
    public Language() {
    }

    /**
     * The reads must follow writeToParcel exactly; a new field has to be added at the same place
     * in both methods, or every later field shifts.
     */
    protected Language(Parcel in) {
        mTitle = in.readString();
        mCode = in.readString();
        mHref = in.readString();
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

    public String getHref() {
        return mHref;
    }

    public void setHref(String pHref) {
        mHref = pHref;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int parcelableFlags) {
        out.writeString(mTitle);
        out.writeString(mCode);
        out.writeString(mHref);
    }
}
