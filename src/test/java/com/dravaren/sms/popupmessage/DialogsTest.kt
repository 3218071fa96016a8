/*
 * Checks each dialog's texts, panel drawable and row callbacks against one listener object that
 * records call names. A row is tapped on a shown dialog: the dialog must close at once, and the
 * listener call must not arrive until the dialog's delay has fully passed on the paused main
 * looper. Message details are checked in UTC so the formatted time does not depend on the machine.
 */
package com.dravaren.sms.popupmessage

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.provider.Telephony
import android.view.View
import com.dravaren.sms.popupmessage.listeners.ArchivedItemMenuListener
import com.dravaren.sms.popupmessage.listeners.ConfirmDeleteListener
import com.dravaren.sms.popupmessage.listeners.ConversationItemListener
import com.dravaren.sms.popupmessage.listeners.ItemMenuListener
import com.dravaren.sms.popupmessage.listeners.SelectSimListener
import com.dravaren.sms.popupmessage.objects.MessageObject
import com.dravaren.sms.popupmessage.ui.dialogs.ArchivedMenuDialog
import com.dravaren.sms.popupmessage.ui.dialogs.ConfirmDeleteConversationDialog
import com.dravaren.sms.popupmessage.ui.dialogs.ConversationItemMenu
import com.dravaren.sms.popupmessage.ui.dialogs.DetailsDialog
import com.dravaren.sms.popupmessage.ui.dialogs.ItemMenuDialog
import com.dravaren.sms.popupmessage.ui.dialogs.SelectSimDialog
import com.dravaren.sms.popupmessage.widgets.TVCustom
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity and its
     * own empty calls list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * assertRows clears this after each row, so every assertion sees only the call that its own
     * row caused.
     */
    private val calls = ArrayList<String>()

    // The caller activity's part: every listener method records its name.
    private val listener = object : ItemMenuListener, ArchivedItemMenuListener, ConversationItemListener,
            ConfirmDeleteListener, SelectSimListener {
        override fun onArchivedSelected() { calls.add("archived") }
        override fun onUnarchivedSelected() { calls.add("unarchived") }
        override fun onBlockSelected() { calls.add("block") }
        // Both this and onDelete record "delete"; the dialog under test decides which interface
        // method fired.
        override fun onDeleteSelected() { calls.add("delete") }
        override fun onSelectSelected() { calls.add("select") }
        override fun onForward() { calls.add("forward") }
        override fun onCopy() { calls.add("copy") }
        override fun onDetails() { calls.add("details") }
        override fun onDelete() { calls.add("delete") }
        override fun onDeleteClicked() { calls.add("deleteClicked") }
        override fun onSim1Selected() { calls.add("sim1") }
        override fun onSim2Selected() { calls.add("sim2") }
    }

    private fun <T : Dialog> open(dialog: T): T {
        // Returns the same dialog after showing it, so a test can go straight on to look up its
        // views.
        dialog.show()
        return dialog
    }

    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TVCustom>(id).text.toString()

    // Each row closes its dialog, and its listener method is called only once the delay is over.
    private fun assertRows(delayMs: Long, newDialog: () -> Dialog, vararg rows: Pair<Int, String>) {
        // Each row gets a fresh dialog, because tapping a row closes the dialog it was on.
        for ((row, call) in rows) {
            val dialog = open(newDialog())
            dialog.findViewById<View>(row).performClick()
            assertEquals(false, dialog.isShowing)
            // For a delay of 300, advancing 299 ms must produce no call, and 1 ms more must
            // produce exactly one. A delay of 0 skips this and expects the call right after the
            // click.
            if (delayMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMs - 1))
                assertEquals(emptyList<String>(), calls)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            }
            assertEquals(listOf(call), calls)
            calls.clear()
        }
    }

    @Test
    fun itemMenuCallsListenerAfter300ms() {
        assertRows(300, { ItemMenuDialog(activity, listener) }, R.id.layout_archived to "archived",
                R.id.layout_block to "block", R.id.layout_delete to "delete", R.id.layout_select to "select")
    }

    @Test
    fun archivedMenuCallsListenerAfter200ms() {
        // In this menu the same layout_archived id calls onUnarchivedSelected, and the delay is
        // 200 ms rather than 300.
        assertRows(200, { ArchivedMenuDialog(activity, listener) }, R.id.layout_archived to "unarchived",
                R.id.layout_block to "block", R.id.layout_delete to "delete", R.id.layout_select to "select")
    }

    @Test
    fun conversationMenuCallsListenerAfter300ms() {
        assertRows(300, { ConversationItemMenu(activity, listener) }, R.id.layout_forward to "forward",
                R.id.layout_copy to "copy", R.id.layout_details to "details", R.id.layout_delete to "delete")
    }

    @Test
    fun selectSimCallsListenerAtOnce() {
        // Choosing a SIM calls back with no delay.
        assertRows(0, { SelectSimDialog(activity, listener) }, R.id.layout_sim_1 to "sim1", R.id.layout_sim_2 to "sim2")
    }

    @Test
    fun confirmDeleteTextAndButtons() {
        val one = open(ConfirmDeleteConversationDialog(activity, 1, listener))
        // A count of 1 picks delete_desc_1 and a count of 3 picks delete_desc_2; only these two
        // counts are covered.
        assertEquals(activity.getString(R.string.delete_desc_1), text(one, R.id.tv_content))
        val three = open(ConfirmDeleteConversationDialog(activity, 3, listener))
        assertEquals(activity.getString(R.string.delete_desc_2), text(three, R.id.tv_content))

        assertRows(0, { ConfirmDeleteConversationDialog(activity, 3, listener) }, R.id.tv_delete to "deleteClicked")
        // Cancel closes the dialog, and even after a full second nothing has been called.
        three.findViewById<View>(R.id.tv_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(false, three.isShowing)
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun detailsOfSentAndReceivedMessages() {
        val zone = TimeZone.getDefault()
        // The default zone is switched to UTC and restored in finally, so other tests keep the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // The expected texts show the time formatted as day/month/year with a 24-hour clock.
            val sent = open(DetailsDialog(activity, MessageObject(Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT, 1612148645000), "+123"))
            // A sent message labels the number "To" and the time "Sent".
            assertEquals("Type: SMS", text(sent, R.id.tv_type))
            assertEquals("To +123", text(sent, R.id.tv_from))
            assertEquals("Sent 01/02/2021 03:04:05", text(sent, R.id.tv_receiver))

            val received = open(DetailsDialog(activity, MessageObject(Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX, 1612148645000), "+456"))
            // An inbox message labels them "From" and "Received" instead.
            assertEquals("From +456", text(received, R.id.tv_from))
            assertEquals("Received 01/02/2021 03:04:05", text(received, R.id.tv_receiver))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun themeGivesEachDialogItsPanel() {
        // Theme 0 expects the light panel and theme 1 the dark one.
        for ((theme, panel) in listOf(0 to R.drawable.bg_dialog_light, 1 to R.drawable.bg_dialog_dark)) {
            // The theme is written before the dialogs below are built and shown.
            activity.getSharedPreferences("settings", 0).edit().putInt("theme", theme).commit()
            // ConversationItemMenu keeps its panel on layout_root_menu; the other dialogs use
            // layout_root_dialog.
            val dialogs = mapOf(
                    ItemMenuDialog(activity, listener) to R.id.layout_root_dialog,
                    ArchivedMenuDialog(activity, listener) to R.id.layout_root_dialog,
                    ConversationItemMenu(activity, listener) to R.id.layout_root_menu,
                    ConfirmDeleteConversationDialog(activity, 1, listener) to R.id.layout_root_dialog,
                    DetailsDialog(activity, MessageObject(Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX, 0), "") to R.id.layout_root_dialog,
                    SelectSimDialog(activity, listener) to R.id.layout_root_dialog)
            for ((dialog, root) in dialogs) {
                // createdFromResId tells which drawable resource the background was loaded from.
                assertEquals(panel, shadowOf(open(dialog).findViewById<View>(root).background).createdFromResId)
            }
        }
    }
}
