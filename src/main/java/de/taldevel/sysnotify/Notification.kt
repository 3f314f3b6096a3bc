package de.taldevel.sysnotify

/**
 * Data object representing a notification that can be sent to the underlying OS.
 *
 * @param title Optional notification title. Making sure it is set to a proper value will increase readability
 * @param description Optional notification description. For well-behaved notifications this should be set
 * to inform the user about what the notification is about
 * @param icon Special icon for the notification instead of the app icon
 * @param callbackData Optional data to be passed when the user taps on the notification
 * @param dismissible Set this to 'true' if the notification should be able to be dismissed. If set to
 * 'false' this notification will persist until it is manually removed
 * @param priority See [NotificationPriority]
 * @param playSound Play the default notification sound. Default is 'true'
 * @param soundPath Path of the sound resource to be played. This is optional and typically be left null
 * in this case the default sound is played.
 * @param group Optional group name for this notification. Ignored if this is not supported by the
 * underlying OS and/or notification handler
 */
data class Notification(
    val title: String? = null,
    val description: String? = null,
    val icon: NotificationIcon? = null,
    val callbackData: String? = null,
    val dismissible: Boolean = true,
    val priority: NotificationPriority = NotificationPriority.DEFAULT,
    val playSound: Boolean = true,
    val soundPath: String? = null,
    val group: String? = null,
)
