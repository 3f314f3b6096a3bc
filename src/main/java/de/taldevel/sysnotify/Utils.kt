package de.taldevel.sysnotify

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcel

import androidx.core.app.ActivityCompat
import androidx.core.graphics.createBitmap

import kotlin.math.max

/**
 * Privately converts the drawable into an image bitmap.
 * If the drawable is already an image format it just forwards
 * the bitmap directly.
 *
 * @receiver The [Drawable] that will be converted to a [Bitmap].
 */
internal fun Drawable.toBitmap(): Bitmap =
  when (this) {
    is BitmapDrawable -> bitmap
    else -> {
      // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
      // getting a size of zero or less.
      createBitmap(max(1, intrinsicWidth), max(1, intrinsicHeight), Bitmap.Config.ARGB_8888).also { bitmap ->
        // A drawable only paints inside its bounds, so the bounds must cover the whole bitmap
        // before drawing.
        setBounds(0, 0, bitmap.width, bitmap.height)
        draw(Canvas(bitmap))
      }
    }
  }


/**
 * Checks whether the application has the required permissions
 * in order to send notifications.
 * On versions of Android lower than API 33, this permission
 * does not exist and therefore the application can send notifications
 * without any requirement to obtain them.
 */
internal fun hasNotificationPermissions(context: Context): Boolean {
  // POST_NOTIFICATIONS only exists as a runtime permission from API 33 onwards.
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    ActivityCompat.checkSelfPermission(
      context,
      Manifest.permission.POST_NOTIFICATIONS,
    ) == PackageManager.PERMISSION_GRANTED
  } else {
    true
  }
}

/**
 * Writes the specified value to the parcel, if it is not null.
 */
internal inline fun <T> Parcel.writeNullable(value: T?, writer: Parcel.(T) -> Unit) {
  if (value == null) {
    // The flag 0 marks null, and no value follows it.
    writeInt(0)
    return
  }

  writeInt(1)
  writer(this, value)
}

/**
 * Reads an optional value from the parcel.
 */
internal inline fun <T> Parcel.readNullable(reader: Parcel.() -> T): T? {
  val check = readInt()
  // Any non-zero flag means a value follows, so reads must mirror writeNullable exactly.
  if (check == 0) return null

  return reader(this)
}
