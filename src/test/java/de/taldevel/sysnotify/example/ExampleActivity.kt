/*
 * Binds one NotificationHandler to the activity as both its context and its activity, then asks
 * for the notification permission. Only when the answer is granted does it push a "Hello"
 * notification tagged "hello". The tests rely on this: with the permission already granted,
 * "hello" is posted during setup, and without it a permission request is left waiting.
 */
package de.taldevel.sysnotify.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import de.taldevel.sysnotify.Notification
import de.taldevel.sysnotify.NotificationHandler
import de.taldevel.sysnotify.NotificationPriority
import de.taldevel.sysnotify.withActivity
import de.taldevel.sysnotify.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * README's example: an app's activity that asks for the permission and posts a notification.
 */
class ExampleActivity : ComponentActivity() {
    val notifications = NotificationHandler("Example", id = "example", priority = NotificationPriority.HIGH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to come before requestPermissions, which fails when no activity is set.
        notifications.withContext { this }.withActivity { this }
        launch {
            notifications.requestPermissions { granted ->
                if (granted) launch {
                    notifications.push(Notification(title = "Hello", description = "Sent by sysnotify"), tag = "hello")
                }
            }
        }
    }

    /**
     * Starts the suspend block on the calling thread with no dispatcher, running it until it first
     * suspends; when it completes, getOrThrow rethrows any failure instead of dropping it.
     */
    private fun launch(block: suspend () -> Unit) =
        block.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
}
