/*
 * Robolectric tests that drive the new-chat dialog inside a launched HomeScreenActivity whose
 * server holds two seeded contacts. open() starts the dialog through launchNewChat, and found()
 * looks it up by tag and stores it in f, which every view helper reads. pick() turns typed text
 * into a recipient token through the completion popup. sendWith() clicks send, accepts any
 * confirmation dialog, waits for the server to record exactly one more request and returns that
 * message. The type numbers passed to open() select the dialog mode, and each test checks the
 * title that mode shows.
 */
package org.belrito.iris.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.client.core.managers.ServiceManager;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.JID;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.ucaas.connect.R;
import com.cisco.uc.Conversation;
import com.cisco.uc.ConversationManager;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.TestSupport;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.customviews.ContactsCompletionView;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shared.android.kit.model.contact.ContactModel;

/** The new-chat dialog, opened as the app opens it (launchNewChat / openChat). */
@RunWith(RobolectricTestRunner.class)
public class NewChatDialogTest {
    /**
     * Set only by found(), so v(), text() and to() see whichever dialog was looked up last; open()
     * or found() must run first.
     */
    HomeScreenActivity activity;
    NewChatDialogFragment f;

    @Before
    public void setUp() {
        // userJid differs from userId only in case: the group test expects members to start with
        // the "Me" form, while the broadcast test expects the lower-case form.
        SignInService.getInstance().setAccountStored(true);
        SharedPrefs.putString("userId", "me@corp.test");
        SharedPrefs.putString("userJid", "Me@corp.test");
        for (String id : new String[] {"bob", "Carl"}) {
            Contact c = new Contact(id + "@corp.test", id + " Stone");
            c.setJid(id + "@corp.test");
            c.setEmail(id + "@mail.test");
            TestSupport.server().addContact("me@corp.test", c);
        }
        activity = TestSupport.launch(null).get();
        // Waits until the contact sync has stored Carl, the second contact, so searches in the
        // tests can find both contacts.
        assertTrue(TestSupport.waitFor(() -> IrisApp.getInstance().getContactDatabase().findByUserId("Carl@corp.test") != null));
    }

    /**
     * The first and last launchNewChat arguments stay false and null in every test; members, when
     * given, are preloaded as recipient tokens.
     */
    NewChatDialogFragment open(int type, List<ContactModel> members) {
        activity.launchNewChat(false, members, type, null);
        return found();
    }

    NewChatDialogFragment found() {
        // Runs pending work so the fragment transaction has committed before the lookup; the
        // result is null when no dialog is showing.
        TestSupport.idle();
        return f = (NewChatDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(NewChatDialogFragment.TAG);
    }

    <T extends View> T v(int id) {
        // The return type is inferred from the caller, so asking for the wrong view type fails
        // with a ClassCastException at the call site.
        return f.getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    ContactsCompletionView to() {
        return v(R.id.to);
    }

    static ContactModel contact(String jid) {
        ContactModel c = new ContactModel();
        c.setJid(jid);
        c.setName(jid);
        return c;
    }

    /**
     * Takes the first suggestion, so the typed text must rank the wanted contact first;
     * performCompletion converts the text into a token in getObjects().
     */
    void pick(String typed) {
        to().requestFocus();
        to().append(typed);
        assertTrue(TestSupport.waitFor(to()::isPopupShowing));
        to().setListSelection(0);
        to().performCompletion();
        TestSupport.idle();
    }

    MessageBean sendWith(String message) {
        int before = TestSupport.server().sentMessages().size();
        ((TextView) v(R.id.messageComposeEdtText)).setText(message);
        // Fails fast if the dialog has not enabled send, so a caller must have set recipients and
        // text first.
        assertTrue(v(R.id.sendMessage).isEnabled());
        v(R.id.sendMessage).performClick();
        TestSupport.idle();
        // Only a showing dialog is confirmed, as for the broadcast-to-all confirmation; without
        // this click no message would be sent and the wait below would time out.
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Requires exactly one new request, so a duplicate send also fails the test.
        assertTrue(TestSupport.waitFor(() -> TestSupport.server().sentMessages().size() == before + 1));
        List<SendMessageRequest> sent = TestSupport.server().sentMessages();
        return sent.get(sent.size() - 1).getMessage();
    }

    /**
     * A successful send replaces the content frame with MessageFragment and removes the dialog.
     */
    void assertOpenedAndClosed() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessageFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NewChatDialogFragment.TAG));
    }

    static String members(MessageBean m) {
        StringBuilder b = new StringBuilder();
        for (JID j : m.getMembers()) b.append(j).append(' ');
        return b.toString().trim();
    }

    @Test
    public void newMessageIsSentAndOpened() {
        // Type 2 is the plain new-message mode; send stays disabled until both a recipient and
        // text exist.
        open(2, null);
        assertEquals(activity.getString(R.string.new_message), text(R.id.toolbar_title));
        assertFalse(v(R.id.sendMessage).isEnabled());
        pick("bob");
        assertEquals(1, to().getObjects().size());
        MessageBean m = sendWith("hello bob");
        assertEquals("chat", m.getType());
        assertEquals("bob@corp.test", m.getTo());
        assertOpenedAndClosed();
    }

    @Test
    public void severalRecipientsMakeAGroupAliasWithoutMe() {
        ArrayList<ContactModel> list = new ArrayList<>();
        // Own id is preloaded but not shown as a token (2 objects), yet the sent group alias lists
        // own userJid first, followed by the two others.
        list.add(contact("me@corp.test"));
        list.add(contact("bob@corp.test"));
        list.add(contact("Carl@corp.test"));
        open(2, list);
        assertEquals(2, to().getObjects().size());
        MessageBean m = sendWith("hi all");
        assertEquals("groupalias", m.getType());
        assertEquals("Me@corp.test bob@corp.test Carl@corp.test", members(m));
        assertOpenedAndClosed();
    }

    @Test
    public void sendNeedsRecipientAndTextAndKeepsTheGroupLimit() {
        open(2, null);
        ((TextView) v(R.id.messageComposeEdtText)).setText("text only");
        assertFalse(v(R.id.sendMessage).isEnabled());
        ((TextView) v(R.id.messageComposeEdtText)).setText("");
        pick("bob");
        assertFalse(v(R.id.sendMessage).isEnabled());
        // Dismissed so the next open() creates a fresh dialog.
        f.dismiss();
        TestSupport.idle();

        ArrayList<ContactModel> many = new ArrayList<>();
        // i runs 0 to 50 inclusive, 51 recipients, one over the limit, so the counter reads
        // "51/50".
        for (int i = 0; i <= 50; i++) many.add(contact("u" + i + "@corp.test"));
        open(2, many);
        assertEquals(View.VISIBLE, v(R.id.max_limit).getVisibility());
        assertEquals("51/50", text(R.id.max_limit));
        int before = TestSupport.server().sentMessages().size();
        ((TextView) v(R.id.messageComposeEdtText)).setText("too many");
        // Clicked directly because send is not checked here; the limit dialog appears and the
        // server count stays unchanged.
        v(R.id.sendMessage).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.max_limit_group_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(before, TestSupport.server().sentMessages().size());
    }

    @Test
    public void invalidTypedRecipientShowsChatError() {
        open(2, null);
        // Appended without completion, so no token is made; sending shows the chat_error toast and
        // sends nothing.
        to().append("not a recipient");
        ((TextView) v(R.id.messageComposeEdtText)).setText("hi");
        int before = TestSupport.server().sentMessages().size();
        v(R.id.sendMessage).performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.chat_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestSupport.server().sentMessages().size());
    }

    @Test
    public void broadcastToSelectedUsesTheSwitch() {
        ArrayList<ContactModel> list = new ArrayList<>();
        list.add(contact("Bob@corp.test"));
        // Type 4 is the broadcast mode; the expected members below are both lower-case, including
        // Bob given here with a capital.
        open(4, list);
        assertEquals(activity.getString(R.string.new_broadcast), text(R.id.toolbar_title));
        assertEquals(View.VISIBLE, v(R.id.broadcast).getVisibility());
        ((android.widget.CompoundButton) v(R.id.slideswitch)).setChecked(true);
        MessageBean m = sendWith("to all of you");
        assertEquals("groupbroadcast", m.getType());
        assertEquals("me@corp.test bob@corp.test", members(m));
    }

    @Test
    public void broadcastToAllAsksFirstAndGoesToTheDomain() {
        // Type 8 reads this domain when opening and preloads it as the only recipient token.
        SharedPrefs.putString("domain", "corp.test");
        open(8, null);
        assertEquals(activity.getString(R.string.broadcast_all), text(R.id.toolbar_title));
        assertEquals("corp.test", to().getObjects().get(0).getName());
        ((TextView) v(R.id.messageComposeEdtText)).setText("everyone");
        // The first click only raises the broadcast_all confirmation; sendWith then confirms it,
        // and the message is addressed to the domain.
        v(R.id.sendMessage).performClick();
        TestSupport.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.broadcast_all), shadowOf(confirm).getTitle().toString());
        MessageBean m = sendWith("everyone");
        assertEquals("corp.test", m.getTo());
        assertEquals("groupalert", m.getType());
    }

    @Test
    public void smsGoesToTheTypedNumber() {
        // Type 16 is SMS: the contact field and media button are hidden, and send needs the smsTo
        // number as well as text.
        open(16, null);
        assertEquals(activity.getString(R.string.new_sms_message), text(R.id.toolbar_title));
        assertEquals(View.GONE, to().getVisibility());
        assertEquals(View.GONE, v(R.id.sendMedia).getVisibility());
        ((TextView) v(R.id.messageComposeEdtText)).setText("sms text");
        assertFalse(v(R.id.sendMessage).isEnabled());
        ((TextView) v(R.id.smsTo)).setText("5551234");
        MessageBean m = sendWith("sms text");
        assertEquals("SMS", m.getType());
        assertEquals("5551234", m.getTo());
    }

    @Test
    public void spaceIsCreatedThroughTheConversationService() {
        // The space mode needs the conversation service, so the config is pushed and refreshed,
        // and the test waits until AppHelper reports it as enabled.
        ConfigDetailsBean config = new ConfigDetailsBean();
        config.setConversationServiceEnabled(true);
        TestSupport.server().putConfig(config);
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(AppHelper::isConversationServiceEnabled));
        // The count before lets the new conversation be found as the last one in the list.
        int before = ConversationManager.getInstance().getConversations().size();
        open(32, null);
        assertEquals(activity.getString(R.string.new_space), text(R.id.toolbar_title));
        pick("bob");
        // Lower-case "carl" still completes to the contact stored as Carl.
        pick("carl");
        ((TextView) v(R.id.messageComposeEdtText)).setText("welcome");
        // In the space mode, recipients and text are not enough; a space name is also required.
        assertFalse(v(R.id.sendMessage).isEnabled());
        ((TextView) v(R.id.spaceName)).setText("Team");
        v(R.id.sendMessage).performClick();
        assertTrue(TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessageFragment));
        List<Conversation> all = ConversationManager.getInstance().getConversations();
        assertEquals(before + 1, all.size());
        Conversation c = all.get(all.size() - 1);
        assertEquals("Team", c.getTitle());
        // Participants are the contacts' email addresses, with Carl's capital kept.
        assertTrue(c.getParticipants().contains("bob@mail.test") && c.getParticipants().contains("Carl@mail.test"));
        assertOpenedAndClosed();
    }

    @Test
    public void addMembersNeedsAConversation() {
        // Type 64 adds members to an existing conversation; with no conversation id no dialog
        // opens.
        activity.openChat(false, 64, null);
        assertNull(found());

        // A one-element array lets the anonymous callback hand back the id it receives.
        final String[] id = new String[1];
        ConversationManager.getInstance().createConversation("Old", java.util.Collections.singletonList("x@mail.test"), "hi",
                new ConversationManager.ConversationCreate() {
                    public void onSuccess(Conversation c) { id[0] = c.getConversationId(); }
                    public void onError(int code) { }
                });
        assertTrue(TestSupport.waitFor(() -> id[0] != null));
        activity.openChat(false, 64, id[0]);
        found();
        assertEquals(activity.getString(R.string.new_space_add_members), text(R.id.toolbar_title));
        // Add stays disabled until a contact is picked; clicking it adds that contact's email and
        // closes the dialog.
        assertFalse(v(R.id.add_participants).isEnabled());
        pick("bob");
        assertTrue(v(R.id.add_participants).isEnabled());
        v(R.id.add_participants).performClick();
        TestSupport.idle();
        assertTrue(ConversationManager.getInstance().getConversation(id[0]).getParticipants().contains("bob@mail.test"));
        assertNull(found());
    }

    @Test
    public void searchShowsSpinnerAndShortQueriesNoDropdown() {
        open(2, null);
        to().requestFocus();
        // Two characters start a search (spinner visible), but once it ends no popup opens; a
        // third character brings the popup up.
        to().append("bo");
        assertEquals(View.VISIBLE, v(R.id.spinner).getVisibility());
        assertTrue(TestSupport.waitFor(() -> v(R.id.spinner).getVisibility() == View.GONE));
        assertFalse(to().isPopupShowing());
        to().append("b");
        assertTrue(TestSupport.waitFor(to()::isPopupShowing));
    }

    @Test
    public void dictationFillsTheMessage() {
        open(2, null);
        // Asks speech recognition for up to 5 results; of the returned list, the last entry, not
        // the first, fills the message field.
        v(R.id.voiceCommandMsg).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(5, asked.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        ArrayList<String> results = new ArrayList<>();
        results.add("first");
        results.add("last");
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        TestSupport.idle();
        assertEquals("last", text(R.id.messageComposeEdtText));
    }

    @Test
    public void attachMediaOpensThePicker() {
        open(2, null);
        // With no recipient, the media button starts nothing; after a pick it shows a two-item
        // send_media menu whose first item launches image capture.
        v(R.id.sendMediaLayout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        pick("bob");
        v(R.id.sendMediaLayout).performClick();
        TestSupport.idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.send_media), shadowOf(menu).getTitle().toString());
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, picker.getAction());
    }

    @Test
    public void titleOpensTheTypeLayerAndCheckboxesSwitchType() {
        open(2, null);
        SlidingLayer layer = v(R.id.slidingLayer);
        // Tapping the title opens the type layer and gradient; checking new_broadcast switches
        // mode and closes the layer, while checking broadcast_all unchecks it and leaves the layer
        // open.
        v(R.id.toolbar_title).performClick();
        assertTrue(layer.isOpened());
        assertEquals(View.VISIBLE, v(R.id.gradient).getVisibility());
        ((CheckBox) v(R.id.new_broadcast)).setChecked(true);
        assertEquals(activity.getString(R.string.new_broadcast), text(R.id.toolbar_title));
        assertEquals(View.VISIBLE, v(R.id.broadcast).getVisibility());
        assertFalse(layer.isOpened());
        assertEquals(View.GONE, v(R.id.gradient).getVisibility());
        ((CheckBox) v(R.id.broadcast_all)).setChecked(true);
        assertFalse(((CheckBox) v(R.id.new_broadcast)).isChecked());
        assertEquals(activity.getString(R.string.broadcast_all), text(R.id.toolbar_title));
        assertTrue(layer.isOpened());
        // Back closes the whole dialog.
        v(R.id.back).performClick();
        assertNull(found());
    }
}
