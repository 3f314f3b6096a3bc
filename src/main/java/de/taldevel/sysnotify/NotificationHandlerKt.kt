/*
 * Android-side extensions for NotificationHandler. Each one casts the handler to
 * AndroidNotificationHandler and reads or sets its context, activity and activation-factory
 * getters; the cast throws ClassCastException for any other implementation. Notifications are
 * built through createImpl and posted with the NotificationManager under the handle's tag and id
 * 0. Call withContext before reading context, because that property throws when no getter is set.
 */
@file:JvmName("NotificationHandlerKt")

package de.taldevel.sysnotify

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent

import androidx.activity.ComponentActivity
import androidx.core.app.NotificationCompat

import kotlin.uuid.Uuid

/**
 * Throws IllegalArgumentException with the withContext hint when no getter has been stored.
 * Otherwise it calls the stored getter on every read, so the context is not cached here.
 */
val NotificationHandler.context: Context
    get() {
        check()
        return requireNotNull((this as AndroidNotificationHandler).contextGetter.get()?.invoke()) {
            "No context associated with NotificationHandler, use withContext() to set it"
        }
    }

val NotificationHandler.activity: ComponentActivity?
    get() {
        check()
        return (this as AndroidNotificationHandler).activityGetter.get()?.invoke()
    }
/**
 * The returned factory checks its receiver only when it is invoked. An Activity receiver yields a
 * SysNotifyIntent aimed at that activity's class, built with the factory's context argument. Any
 * other receiver, such as an application context, makes the call throw IllegalStateException.
 */
val Context.defaultActivationFactory: ((Context, Notification) -> Intent)
    get() = fun(context, notification): Intent {
        if (this@defaultActivationFactory !is Activity) error("An activity is required for a notification intent")
        return SysNotifyIntent(
            packageContext = context,
            clazz = this@defaultActivationFactory::class.java,
            notification = notification
        )
    }

/**
 * Stores the getter before calling getOrCreateChannel, so that call can already use the new
 * getter, and returns the same handler for chaining.
 */
fun NotificationHandler.withContext(getter: () -> Context): NotificationHandler {
    check()
    val handler = this as AndroidNotificationHandler
    handler.contextGetter.set(getter)
    handler.getOrCreateChannel()
    return this
}

fun NotificationHandler.withActivity(getter: () -> ComponentActivity): NotificationHandler {
    check()
    val handler = this as AndroidNotificationHandler
    handler.activityGetter.set(getter)
    handler.getOrCreateChannel()
    return this
}

/**
 * Only stores the factory; unlike withContext and withActivity, it does not touch the channel.
 */
fun NotificationHandler.withActivationFactory(factory: (Context, Notification) -> Intent): NotificationHandler {
    check()
    val handler = this as AndroidNotificationHandler
    handler.activationFactory.set(factory)
    return this
}

/**
 * Builds the notification through createImpl under a new handle for tag, but neither posts it nor
 * checks permissions.
 */
fun NotificationHandler.create(
    notification: Notification,
    tag: String = Uuid.random().toHexString(),
    callback: NotificationCompat.Builder.() -> Unit
): NotificationHandle {
    check()
    return (this as AndroidNotificationHandler)
        .createImpl(notification, AndroidNotificationHandle(tag), callback)
}


@SuppressLint("MissingPermission")
fun NotificationHandler.push(
    notification: Notification,
    tag: String = Uuid.random().toHexString(),
    callback: NotificationCompat.Builder.() -> Unit
): NotificationHandle {
    if (!hasPermissions) {
        return NotificationHandle.INVALID
    }
    check()
    val handler = this as AndroidNotificationHandler
    val handle = handler.createImpl(
        notification = notification,
        handle = AndroidNotificationHandle(tag),
        callback = callback
    )
    val handleValue = requireNotNull(handle.value) { "Invalid notification handle" }
    // notify is keyed by tag and the fixed id 0, so pushing twice with the same tag replaces the
    // first notification instead of adding a second.
    handler.manager.notify(handle.tag, 0, handleValue)
    return handle
}

@SuppressLint("MissingPermission")
fun NotificationHandler.update(
    handle: NotificationHandle,
    notification: Notification,
    callback: NotificationCompat.Builder.() -> Unit
): NotificationHandle {
    if (!hasPermissions) {
        return NotificationHandle.INVALID
    }
    check()
    // This is Kotlin's check, so an invalid handle throws IllegalStateException. The interface's
    // update pops and then pushes under a new random tag. This version reuses the handle instead,
    // so reposting with the same tag and id 0 replaces the existing notification in place.
    check(handle.isValid()) { "Notification handle must be valid" }
    val handler = this as AndroidNotificationHandler

    val newHandle = handler.createImpl(
        notification = notification,
        handle = handle as AndroidNotificationHandle,
        callback = callback
    )
    val handleValue = requireNotNull(newHandle.value) { "Invalid notification handle" }
    handler.manager.notify(newHandle.tag, 0, handleValue)
    return newHandle
}

val NotificationHandler.launchNotification: ParcelableNotification?
    get() {
        check()
        // Null when there is no activity or its intent lacks the EXTRA_LAUNCH_NOTIFICATION extra.
        return activity
            ?.intent
            ?.let { intent ->
                when {
                    !intent.hasExtra(SysNotifyIntent.EXTRA_LAUNCH_NOTIFICATION) -> null
                    else -> intent.getParcelableExtra<ParcelableNotification>(SysNotifyIntent.EXTRA_LAUNCH_NOTIFICATION)
                }
            }
    }

val NotificationHandler.channel: NotificationChannel
    get() {
        check()
        return (this as AndroidNotificationHandler).getOrCreateChannel()
    }

/**
 * @param name Should be assignable in natural language for user display
 * @param id Should not change after initial assignment
 */
fun NotificationHandler(
    name: String,
    id: String = name,
    priority: NotificationPriority = NotificationPriority.DEFAULT,
    appId: String = id
): NotificationHandler =
    AndroidNotificationHandler(
        appId = appId,
        name = name,
        id = id,
        priority = priority,
    )
