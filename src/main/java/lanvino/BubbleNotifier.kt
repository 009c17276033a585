/*
 * Posts one conversation-style notification, id 888 on the "new_messages" channel, that the system
 * may show as a bubble opening FragmentBubbleActivity, while tapping the notification itself opens
 * FragmentActivityMain. showBubble builds a Person and, on API 30 and above, pushes a long-lived
 * dynamic shortcut. It then creates the two PendingIntents, a MessagingStyle and the bubble
 * metadata, and makes sure the channel exists before notifying. The shortcut id and locus id both
 * come from shortcutId, which ties the notification, shortcut and bubble together.
 * cancelNotification removes the notification posted under that same id.
 */
package lanvino

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Person
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.LocusId
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.elratra.app.pocketthesaurus.R
import com.elratra.app.pocketthesaurus.display.FragmentActivityMain
import com.elratra.app.pocketthesaurus.display.FragmentBubbleActivity

class BubbleNotifier(private val context: Context, private val shortcutId: String) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
    /**
     * The shortcut service is looked up at construction on every API level, though showBubble only
     * pushes a shortcut on API 30 and above.
     */
    private val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE)
                                        as ShortcutManager

    /** Builds the persona, used for style, shortcut and notification. */
    private fun createPerson(): Person {
        // Name and key both come from app_name, so every Person built here has the same key and is
        // treated as the same participant.
        return Person.Builder()
            .setIcon(Icon.createWithResource(context, R.drawable.silhouette))
            .setName(context.getString(R.string.app_name))
            .setKey(context.getString(R.string.app_name))
            .setImportant(true)
            .build()
    }

    /** Creates the notification channel. */
    private fun createChannel() {
        // The channel is created only when absent, so every showBubble call after the first reuses
        // it.
        if (notificationManager.getNotificationChannel("new_messages") == null) {
            notificationManager
                .createNotificationChannel(
                NotificationChannel("new_messages",
                    context.getString(R.string.bubble_notif_channel),
                    NotificationManager.IMPORTANCE_HIGH)
                    .apply {
                        description = context.getString(R.string.bubble_notif_text)
                        // Bubbles must be allowed on the channel as well as described by the
                        // notification's metadata.
                        setAllowBubbles(true)
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    })
        }
    }

    /**
     * Uses the same id, 888, that showBubble posts under, so it removes that notification, whether
     * shown in the shade or as a bubble.
     */
    fun cancelNotification() {
        notificationManager.cancel(888)
    }

    /**
     * generate a notification. notification is persisted on status bar or in bubble.
     */
    fun showBubble(autoExpand: Boolean) {
        val icon = Icon.createWithResource(context, R.drawable.silhouette)
        val person = createPerson()
        // pushDynamicShortcut exists only from API 30 (R); on older versions no shortcut is
        // published here, though the notification still names shortcutId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            shortcutManager.pushDynamicShortcut(createShortcut(person))
        }

        // From API 31 (S) each PendingIntent needs an explicit mutability flag, and the bubble
        // intent is made mutable. Request code 2 keeps it apart from the content intent's code 1,
        // and FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and refreshes its
        // extras.
        val bubbleIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context, 2, Intent(context, FragmentBubbleActivity::class.java)
                    .setAction(Intent.ACTION_VIEW),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                context, 2, Intent(context, FragmentBubbleActivity::class.java)
                    .setAction(Intent.ACTION_VIEW),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        // Create a MessagingStyle notification with a conversation shortcut.
        val messageStyle = Notification.MessagingStyle(person)
            .addMessage(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    "Unable bubble by clicking bottom right of this notification "
                } else {
                    "Unable Bubbles in developer options"
                }, System.currentTimeMillis(), person
            )
            .setGroupConversation(false)

        // Build the notification.
        val builder = Notification.Builder(context, "new_messages")
            // Enable the conversation to be a bubble.
            .apply {
                // On API 30 and above the intent and icon go into the builder's constructor; below
                // that, the no-argument builder with setIcon and setIntent is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setBubbleMetadata(
                        Notification.BubbleMetadata.Builder(bubbleIntent, icon)
                            .setDesiredHeight(600)
                            .apply {
                                // With autoExpand the bubble opens at once and its shade
                                // notification is hidden. Otherwise the bubble starts collapsed
                                // and the notification also shows.
                                if (autoExpand) {
                                    setAutoExpandBubble(true)
                                    setSuppressNotification(true)
                                }
                            }
                            .build()
                    )
                } else {
                    setBubbleMetadata(
                        Notification.BubbleMetadata.Builder()
                            .setDesiredHeight(600)
                            .setIcon(icon)
                            .setIntent(bubbleIntent)
                            .apply {
                                if (autoExpand) {
                                    setAutoExpandBubble(true)
                                    setSuppressNotification(true)
                                }
                            }
                            .build()
                    )
                }
            }
            .setContentTitle(context.getString(R.string.app_name))
            .setSmallIcon(R.drawable.silhouette)
            .setCategory(Notification.CATEGORY_MESSAGE)
            .setShortcutId(shortcutId)
            .setLocusId(LocusId(shortcutId))
            .addPerson(person)
            .setShowWhen(true)
            .setStyle(messageStyle)
            .setContentIntent(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Request code 1 and the FragmentActivityMain target keep this PendingIntent
                    // separate from the bubble's.
                    PendingIntent.getActivity(
                        context, 1, Intent(context, FragmentActivityMain::class.java)
                            .setAction(Intent.ACTION_VIEW),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                } else {
                    PendingIntent.getActivity(
                        context, 1, Intent(context, FragmentActivityMain::class.java)
                            .setAction(Intent.ACTION_VIEW),
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }
            )

        // The channel must exist before notify, because a notification posted to a missing channel
        // is not shown on API 26 and above.
        createChannel()
        notificationManager.notify(888, builder.build())
    }

    /**
     * Builds a long-lived shortcut carrying the Person, which lets the system treat the
     * notification as a conversation; its id and locus id match those set on the notification.
     */
    fun createShortcut(person: Person): ShortcutInfo {
        return ShortcutInfo.Builder(context, shortcutId)
            .setLocusId(LocusId(shortcutId))
            .setActivity(ComponentName(context, FragmentActivityMain::class.java))
            .setShortLabel(context.getString(R.string.app_name))
            .setLongLived(true)
            .setRank(1)
            .setIcon(Icon.createWithResource(context, R.drawable.silhouette))
            .setCategories(setOf("com.example.android.bubbles.category.TEXT_SHARE_TARGET"))
            .setIntent(
                Intent(context, FragmentActivityMain::class.java)
                    .setAction(Intent.ACTION_VIEW)
            )
            .setPerson(person)
            .build()
    }

    companion object {

    }
}
