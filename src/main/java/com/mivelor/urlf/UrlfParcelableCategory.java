/*
 * Wraps a Category so it can be packed into a Parcel, as with the "categoriesArray" extra that the
 * blocked-page activity unpacks through getCategory.
 */
package com.mivelor.urlf;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivelor.sdk.Category;

class UrlfParcelableCategory implements Parcelable {
	
    private Category mCat;
	
	public static final Parcelable.Creator<UrlfParcelableCategory> CREATOR = new Parcelable.Creator<UrlfParcelableCategory>() {
        
		public UrlfParcelableCategory createFromParcel(Parcel in) {
            return new UrlfParcelableCategory(in);
        }
        
		public UrlfParcelableCategory[] newArray(int size) {
            return new UrlfParcelableCategory[size];
        }
    };

	private UrlfParcelableCategory(Parcel in) {
		// Reads the id and the two strings in exactly the order writeToParcel writes them;
		// changing one side without the other mixes up the fields.
		mCat = new Category(in.readInt(), in.readString(), in.readString());
	}
	
	UrlfParcelableCategory(Category cat) {
		mCat = cat;
	}
	
	 Category getCategory() {
		return mCat;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCat.getCategory());
		dest.writeString(mCat.getName());
		dest.writeString(mCat.getDescription());	
	}

}
