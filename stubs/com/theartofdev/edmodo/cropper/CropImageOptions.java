// Stand-in for the image cropper library (com.theartofdev.edmodo:android-image-cropper)
// com.theartofdev.edmodo.cropper.CropImageOptions, which is not served here. What the crop screen is
// asked for: a fixed aspect ratio or not, and whether the image zooms in on the crop window (this
// crop screen never zooms).
package com.theartofdev.edmodo.cropper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lacks the library's validate(), which throws on an aspect ratio of zero or less.
 */
public class CropImageOptions implements Parcelable {

    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean autoZoomEnabled = true;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        fixAspectRatio = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        autoZoomEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeByte((byte) (autoZoomEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
