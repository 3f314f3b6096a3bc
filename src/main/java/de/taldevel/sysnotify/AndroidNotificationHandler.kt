/*
 * Posts, updates and cancels Android notifications in one channel whose id, name and importance
 * come from the constructor. Each push or update builds a notification with createImpl and stores
 * it in the handle. The compat manager then posts it under the handle's tag with id 0, so the tag
 * alone identifies a notification. The channel is created lazily and cached, and the context,
 * activity and intent factory getters sit in atomic references set from outside. Every posting or
 * cancelling method does nothing without notification permission.
 */
package de.taldevel.sysnotify

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.net.toUri
import java.util.concurrent.atomic.AtomicReference
import kotlin.uuid.Uuid

public class AndroidNotificationHandler(
    public override val appId: String,
    public override val name: String,
    public override val id: String,
    public override val priority: NotificationPriority,
) : NotificationHandler {

    /**
     * Null until getOrCreateChannel first registers the channel.
     */
    private var channel: AtomicReference<NotificationChannel?> = AtomicReference(null)

    internal var contextGetter: AtomicReference<(() -> Context)?> = AtomicReference(null)

    internal var activityGetter: AtomicReference<(() -> ComponentActivity)?> = AtomicReference(null)

    /**
     * Optional builder of the tap intent. When it is null, createImpl falls back to the context's
     * default factory.
     */
    internal var activationFactory: AtomicReference<((Context, Notification) -> Intent)?> =
        AtomicReference(null)

    override val platform: NotificationPlatform = NotificationPlatform.ANDROID

    override val capabilities: NotificationCapabilities =
        NotificationCapabilities(NotificationCapabilities.ALL)

    internal val manager: NotificationManagerCompat
        get() = NotificationManagerCompat.from(this.context)

    override val hasPermissions: Boolean
        get() = hasNotificationPermissions(this.context)

    /**
     * Returns the cached channel, or maps priority to importance and registers a new one. LOW and
     * HIGH map directly, and any other value gives IMPORTANCE_DEFAULT.
     */
    internal fun getOrCreateChannel(): NotificationChannel {
        val channel = this.channel.get()
        if (channel != null)
            return channel

        val newChannel = NotificationChannel(
            this.id,
            this.name,
            when (this.priority) {
                NotificationPriority.LOW -> NotificationManagerCompat.IMPORTANCE_LOW
                NotificationPriority.HIGH -> NotificationManagerCompat.IMPORTANCE_HIGH
                else -> NotificationManagerCompat.IMPORTANCE_DEFAULT
            }
        )

        // The channel is registered with the system before it is cached, so a cached value means
        // the channel exists.
        this.manager.createNotificationChannel(newChannel)
        this.channel.set(newChannel)

        return newChannel
    }

    /**
     * Collects the tags of notifications now shown in this handler's channel. update uses this to
     * reject handles whose notification is gone.
     */
    private fun getActiveNotifications(): Set<String> {
        val manager =
            this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        return manager.activeNotifications
            .filter { it.notification.channelId == this.id }
            .map { it.tag }
            .toSet()
    }

    override fun getHandle(tag: String): NotificationHandle {
        // An empty tag is rejected, so every handle made here names a notification.
        if (tag.isEmpty())
            throw IllegalArgumentException("Handle tag may not be empty")
        return AndroidNotificationHandle(tag)
    }

    override suspend fun requestPermissions(callback: (Boolean) -> Unit) {
        // Below Android 13 there is no runtime notification permission, so the callback gets true
        // at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (this.hasPermissions)
                return callback(true)

            val activity = this.activity
                ?: throw IllegalArgumentException("No current activity with set context, use withActivity() to set it")

            // Starts as a no-op and is replaced after registration, because the result lambda must
            // reach the launcher that the same call creates.
            var unregister: () -> Unit = {}

            // A random key keeps each request's registration separate in the activity's registry.
            val callbackKey = Uuid.random().toString()
            val launcher =
                activity.activityResultRegistry.register(
                    callbackKey,
                    ActivityResultContracts.RequestPermission()
                ) { result: Boolean ->
                    callback(result)
                    // Unregisters after the result, so repeated requests leave no registrations
                    // behind.
                    unregister()
                }

            unregister = { launcher.unregister() }
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            callback(true)
        }
    }

    /**
     * Builds the notification into the given handle and returns that same handle. The callback
     * runs last, so it can override any default set here.
     */
    @Suppress("DEPRECATION")
    internal fun createImpl(
        notification: Notification,
        handle: AndroidNotificationHandle = AndroidNotificationHandle(),
        callback: NotificationCompat.Builder.() -> Unit = {},
    ): AndroidNotificationHandle {
        val context = this.context

        // The title falls back to the handler name when the notification has none.
        val builder = NotificationCompat.Builder(context, this.id)
            .setContentTitle(notification.title ?: this.name)
            .setContentText(notification.description)
            .setPriority(
                when (notification.priority) {
                    NotificationPriority.LOW -> NotificationCompat.PRIORITY_LOW
                    NotificationPriority.HIGH -> NotificationCompat.PRIORITY_HIGH
                    else -> NotificationCompat.PRIORITY_DEFAULT
                }
            )
            .setOngoing(!notification.dismissible)
            .setAutoCancel(true)
            .setGroup(notification.group)

        // With sound on but no soundPath, the builder keeps its default sound. With sound off, the
        // notification is silenced explicitly.
        if (notification.playSound)
            notification.soundPath?.let { builder.setSound(it.toUri()) }
        else
            builder.setSilent(true).setSound(null)

        // One bitmap serves as both the small and the large icon.
        if (notification.icon != null) {
            val bitmap = notification.icon.toBitmap()
            builder.setSmallIcon(IconCompat.createWithBitmap(bitmap))
                .setLargeIcon(bitmap)
        } else {
            builder.setSmallIcon(R.drawable.ic_notification)
        }

        val intent = this.activationFactory.get()?.invoke(context, notification)
            ?: context.defaultActivationFactory.invoke(context, notification)

        // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras share
        // one PendingIntent, and the latest call overwrites its extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(pendingIntent)

        // Runs after the content intent is set, so the callback may replace it.
        callback(builder)
        handle.value = builder.build()

        return handle
    }

    /**
     * Returns INVALID instead of posting when permission is missing. Pushing a tag already shown
     * replaces that notification.
     */
    @SuppressLint("MissingPermission")
    override suspend fun push(notification: Notification, tag: String): NotificationHandle {
        if (!this.hasPermissions)
            return NotificationHandle.INVALID

        val handle = this.createImpl(notification, AndroidNotificationHandle(tag))
        val value = handle.value
            ?: throw IllegalArgumentException("Invalid notification handle")

        this.manager.notify(handle.tag, 0, value)
        return handle
    }

    /**
     * Refuses handles whose notification is no longer active in this channel. It reuses the
     * caller's handle object, giving it a new value.
     */
    @SuppressLint("MissingPermission")
    override suspend fun update(handle: NotificationHandle, notification: Notification, ): NotificationHandle {
        if (!this.hasPermissions)
            return NotificationHandle.INVALID

        if (!handle.isValid())
            throw IllegalStateException("Notification handle must be valid")

        // The cast expects a handle made by this handler. Any other handle type throws
        // ClassCastException.
        if (!this.getActiveNotifications().contains((handle as AndroidNotificationHandle).tag))
            return NotificationHandle.INVALID

        val newHandle = this.createImpl(notification, handle)
        val value = newHandle.value
            ?: throw IllegalArgumentException("Invalid notification handle")

        this.manager.notify(newHandle.tag, 0, value)
        return newHandle
    }

    /**
     * Cancels by tag with id 0, matching how push and update post.
     */
    override suspend fun pop(handle: NotificationHandle) {
        if (!this.hasPermissions)
            return

        if (!handle.isValid())
            throw IllegalStateException("Notification handle must be valid")

        this.manager.cancel((handle as AndroidNotificationHandle).tag, 0)
    }

    override suspend fun clearAll() {
        if (!this.hasPermissions)
            return

        this.manager.cancelAll()
    }

    /**
     * cancelAll removes all of this app's notifications, not only this channel's, before the
     * channel is deleted.
     */
    override suspend fun unregister() {
        if (!this.hasPermissions)
            return

        this.clearAll()
        this.manager.deleteNotificationChannel(this.id)
        this.close()
    }

    override fun close() {
    }

}
