/*
 * Exposes the Android notification behind a handle, and throws IllegalArgumentException unless the
 * handle is an AndroidNotificationHandle, is valid and holds a non-null value.
 */
@file:JvmName("NotificationHandleKt")

package de.taldevel.sysnotify

val NotificationHandle.notification: android.app.Notification
    get() {
        require(this is AndroidNotificationHandle) {
            "Handle is not an Android notification handle"
        }
        require(isValid()) {
            "Handle must be valid"
        }
        return requireNotNull(value) {
            "Handle does not contain a valid Android Notification reference"
        }
    }
