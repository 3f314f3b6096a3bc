package de.taldevel.sysnotify

import android.app.NotificationManager

import androidx.core.app.NotificationCompat

public enum class NotificationPriority { LOW, DEFAULT, HIGH }

/**
 * Importance applies to notification channels. Priority applies to single notifications on
 * versions without channels.
 */
internal inline val NotificationPriority.nativeImportance inline get() = when (this) {
  NotificationPriority.LOW -> NotificationManager.IMPORTANCE_LOW
  NotificationPriority.DEFAULT -> NotificationManager.IMPORTANCE_DEFAULT
  NotificationPriority.HIGH -> NotificationManager.IMPORTANCE_HIGH
}

/**
 * Represents the NotificationPriority on native Android, as this API is deprecated, but we
 * still want to use whenever possible.
 */
@Suppress("DEPRECATION")
internal inline val NotificationPriority.nativePriority inline get() = when (this) {
  // Both mappings must keep the same LOW < DEFAULT < HIGH ordering.
  NotificationPriority.LOW -> NotificationCompat.PRIORITY_LOW
  NotificationPriority.DEFAULT -> NotificationCompat.PRIORITY_DEFAULT
  NotificationPriority.HIGH -> NotificationCompat.PRIORITY_HIGH
}
