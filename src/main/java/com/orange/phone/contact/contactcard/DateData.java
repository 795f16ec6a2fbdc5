package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.dialler.R;

/**
 * Date row that shows a birthday icon or a generic date icon depending on its flag.
 */
public class DateData extends TextData {
  private boolean birthday;
  public static final Parcelable.Creator CREATOR = new DateDataCreator();

  DateData(String date, String type, boolean birthday) {
    super(date, type);
    this.birthday = birthday;
  }

  @Override
  int getIconResource() {
    return birthday ? R.drawable.ic_birthday : R.drawable.ic_opentime;
  }

  /**
   * Indicates whether some other object is "equal to" this one. Equality for a date info includes
   * its base class as well as other fields.
   *
   * @param o the reference object with which to compare.
   * @return true if this object is the same as the obj argument; otherwise, false.
   */
  @Override
  public boolean equals(Object o) {
    // Exact class match keeps equality symmetric with TextData and other subclasses.
    if (o != null && DateData.class == o.getClass()) {
      DateData other = (DateData) o;
      return super.equals(other)
          && (other.birthday == birthday);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return super.hashCode() * 31 + (birthday ? 1 : 0);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after the base fields; the Parcel constructor reads it back in the same order.
    dest.writeInt(birthday ? 1 : 0);
  }

  DateData(Parcel source) {
    super(source);
    birthday = (source.readInt() == 1);
  }
}
