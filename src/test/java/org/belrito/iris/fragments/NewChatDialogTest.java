package org.belrito.iris.fragments;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.ucaas.connect.R;

import java.util.List;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.TestSupport;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.customviews.ContactsCompletionView;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J81–J91: the new-chat dialog, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class NewChatDialogTest {
    HomeScreenActivity activity;

    @Before
    public void setUp() {
        SignInService.getInstance().setAccountStored(true);
        SharedPrefs.putString("userJid", "me@corp.test");
        activity = TestSupport.launch(null).get();
        Contact bob = new Contact("bob@corp.test", "Bob Stone");
        bob.setJid("bob@corp.test");
        IrisApp.getInstance().getContactDatabase().put(bob);
    }

    NewChatDialogFragment open(int type) {
        activity.launchNewChat(false, null, type, null);
        TestSupport.idle();
        return (NewChatDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(NewChatDialogFragment.TAG);
    }

    static <T extends View> T view(NewChatDialogFragment f, int id) {
        return f.getView().findViewById(id);
    }

    void pick(NewChatDialogFragment f, String typed) {
        ContactsCompletionView to = view(f, R.id.to);
        to.requestFocus();
        to.append(typed);
        TestSupport.waitFor(to::isPopupShowing);
        to.setListSelection(0);
        to.performCompletion();
        TestSupport.idle();
    }

    @Test
    public void newMessageIsSentAndOpened() {
        NewChatDialogFragment f = open(2);
        assertEquals(activity.getString(R.string.new_message), ((TextView) view(f, R.id.toolbar_title)).getText().toString());
        TextView send = view(f, R.id.sendMessage);
        assertFalse(send.isEnabled());
        pick(f, "bob");
        assertEquals(1, ((ContactsCompletionView) view(f, R.id.to)).getObjects().size());
        ((TextView) view(f, R.id.messageComposeEdtText)).setText("hello bob");
        assertTrue(send.isEnabled());
        int before = TestSupport.server().sentMessages().size();
        send.performClick();
        TestSupport.idle();
        List<SendMessageRequest> sent = TestSupport.server().sentMessages();
        assertTrue(TestSupport.waitFor(() -> TestSupport.server().sentMessages().size() == before + 1));
        assertEquals("bob@corp.test", sent.get(sent.size() - 1).getMessage().getTo());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessageFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(NewChatDialogFragment.TAG));
    }
}
