/*
 * Names the notification platforms as plain enum constants, including UNKNOWN.
 */
package de.taldevel.sysnotify

public enum class NotificationPlatform {
  UNKNOWN,
  ANDROID,
  APPLE,
  LINUX,
  WINDOWS,
  WEB;
}
