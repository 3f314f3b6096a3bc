/*
 * Carries a notification's title, description and callback data through a Parcel so that it can
 * travel as an Intent extra. writeToParcel and CREATOR must handle the three strings in the same
 * fixed order.
 */
package de.taldevel.sysnotify

import android.os.Parcel
import android.os.Parcelable

/**
 * A parcelable version of a [Notification], for launching apps
 * with a notification being intent extra.
 */
data class ParcelableNotification(
  val title: String?,
  val description: String?,
  val callbackData: String?,
) : Parcelable {
  /**
   * Copies only these three fields from the Notification.
   */
  constructor(notification: Notification) : this(
    notification.title,
    notification.description,
    notification.callbackData,
  )

  override fun describeContents(): Int =
    0

  override fun writeToParcel(parcel: Parcel, flags: Int): Unit = with(parcel) {
    // Each field is written as an int flag, 0 for null or 1 followed by the string. Reordering
    // these calls breaks createFromParcel.
    writeNullable(title, Parcel::writeString)
    writeNullable(description, Parcel::writeString)
    writeNullable(callbackData, Parcel::writeString)
  }

  companion object CREATOR : Parcelable.Creator<ParcelableNotification> {
    override fun createFromParcel(parcel: Parcel): ParcelableNotification = with(parcel) {
      ParcelableNotification(
        title = readNullable(Parcel::readString),
        description = readNullable(Parcel::readString),
        callbackData = readNullable(Parcel::readString),
      )
    }

    override fun newArray(size: Int): Array<out ParcelableNotification?> =
      arrayOfNulls<ParcelableNotification?>(size)
  }
}
