/*
 * Builds an Intent for the given Activity that carries the notification as a
 * ParcelableNotification under the EXTRA_LAUNCH_NOTIFICATION key.
 */
package de.taldevel.sysnotify

import android.app.Activity
import android.content.Context
import android.content.Intent

open class SysNotifyIntent(
  packageContext: Context,
  clazz: Class<out Activity>,
  notification: Notification,
): Intent(packageContext, clazz) {
  init {
    putExtra(EXTRA_LAUNCH_NOTIFICATION, ParcelableNotification(notification))
  }

  companion object {
    const val EXTRA_LAUNCH_NOTIFICATION = "launch_notification"
  }
}
