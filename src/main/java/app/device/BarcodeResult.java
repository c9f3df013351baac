/*
 * Immutable record of one decoded barcode: format and value-type codes, raw and display text, raw
 * bytes, corner points, and nine optional typed payloads such as email, Wi-Fi or contact data.
 * writeToParcel writes every field inside one framed object, each under its own id from 1 to 15.
 * Reading back is left to CREATOR, an IndexedParcelCreator built with 15, which is the same as the
 * number of ids written.
 */
package app.device;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

public final class BarcodeResult extends ParcelableBase {
    public final int format;
    public final String rawValue;
    public final String displayValue;
    /**
     * Arrays are stored as passed, not copied, so later changes by the caller show through both
     * here and in any parcel written afterwards.
     */
    public final byte[] rawBytes;
    public final Point[] cornerPoints;
    public final int valueType;
    public final EmailAddress emailValue;
    public final PhoneNumber phoneValue;
    public final SmsMessage smsValue;
    public final UrlInfo urlValue;
    public final WifiNetwork wifiValue;
    public final GeoPoint geoValue;
    public final CalendarEvent calendarValue;
    public final ContactInfo contactValue;
    public final DriverLicenseInfo driverInfoValue;

    public static final Parcelable.Creator<BarcodeResult> CREATOR = new IndexedParcelCreator(15);

    public BarcodeResult(int format, String rawValue, String displayValue, byte[] rawBytes,
                         Point[] cornerPoints, int valueType, EmailAddress emailValue,
                         PhoneNumber phoneNumber, SmsMessage smsValue, UrlInfo urlValue,
                         WifiNetwork wifiValue, GeoPoint geoValue, CalendarEvent calendarValue,
                         ContactInfo contactValue, DriverLicenseInfo driverInfoValue) {

        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = displayValue;
        this.rawBytes = rawBytes;
        this.cornerPoints = cornerPoints;
        this.valueType = valueType;
        this.emailValue = emailValue;
        this.phoneValue = phoneNumber;
        this.smsValue = smsValue;
        this.urlValue = urlValue;
        this.wifiValue = wifiValue;
        this.geoValue = geoValue;
        this.calendarValue = calendarValue;
        this.contactValue = contactValue;
        this.driverInfoValue = driverInfoValue;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned position must reach finishObjectHeader after the last field; every write
        // between the two calls falls inside this object's frame.
        int headerStart = ParcelWriter.beginObjectHeader(parcel, 20293);

        // Int fields get a bare header with their id and length 4, the byte size of the writeInt
        // that must follow it directly.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.format);

        ParcelWriter.writeString(parcel, 2, this.rawValue, false);
        ParcelWriter.writeString(parcel, 3, this.displayValue, false);
        ParcelWriter.writeByteArray(parcel, 4, this.rawBytes, false);

        ParcelWriter.writeTypedArray(parcel, 5, this.cornerPoints, flags);

        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeInt(this.valueType);

        // Each payload is written under its own id whether or not it is set, and flags are
        // forwarded to the nested Parcelable.
        ParcelWriter.writeParcelable(parcel, 7, this.emailValue, flags, false);
        ParcelWriter.writeParcelable(parcel, 8, this.phoneValue, flags, false);
        ParcelWriter.writeParcelable(parcel, 9, this.smsValue, flags, false);
        ParcelWriter.writeParcelable(parcel, 10, this.urlValue, flags, false);
        ParcelWriter.writeParcelable(parcel, 11, this.wifiValue, flags, false);
        ParcelWriter.writeParcelable(parcel, 12, this.geoValue, flags, false);
        ParcelWriter.writeParcelable(parcel, 13, this.calendarValue, flags, false);
        ParcelWriter.writeParcelable(parcel, 14, this.contactValue, flags, false);
        ParcelWriter.writeParcelable(parcel, 15, this.driverInfoValue, flags, false);

        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
