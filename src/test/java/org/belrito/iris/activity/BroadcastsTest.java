/*
 * Checks how a freshly launched HomeScreenActivity reacts to what it registers at start:
 * synchronous local broadcasts, system broadcasts, push bundles, content-observer changes and
 * clipboard changes. Each test launches through TestSupport, delivers an event and asserts on
 * preferences, dialogs, toolbar icon layers, drawer rows and the request logs of the fake
 * services. Singletons such as SignInService and SharedPrefs outlive a test, so the setup method
 * resets the state every launch depends on.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.calls.SipStack;
import com.belrito.android.common.login.SignInService;
import com.belrito.ucaas.connect.R;

import core.android.base.ui.fragment.RefreshableFragment;
import core.app.base.manager.MessageStore;
import client.core.services.managers.ChatRoomManager;
import iris.client.core.services.NotificationStore;
import iris.core.services.managers.ContentNotifier;
import java.util.ArrayList;
import java.util.Arrays;
import messaging.client.core.manager.ContactManager;
import org.belrito.iris.TestSupport;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.datamodel.NavigationItem;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.LoginFlags;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The broadcasts, push bundles and observers that the home screen registers at start. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

    /**
     * The activity from the latest launch; send, push and the helpers read it, so each test must
     * launch first.
     */
    private HomeScreenActivity activity;

    /**
     * A stored account keeps the launch signed in; clearing fastLoginStarted lets this launch
     * start the fast login and register the content observer, the two flags being one object;
     * landing page 2 is the start page the unread-count test contrasts with page 0.
     */
    @Before
    public void signedIn() {
        SignInService.getInstance().setAccountStored(true);
        LoginFlags.fastLoginStarted.set(false);
        SharedPrefs.putInt("landing_page", 2);
    }

    private HomeScreenActivity launch(Intent intent) {
        activity = TestSupport.launch(intent).get();
        return activity;
    }

    private void send(Intent intent) {
        // sendBroadcastSync runs the matching receivers on this thread before returning, and the
        // idle then runs what they posted, so a test can assert straight after.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
        TestSupport.idle();
    }

    /**
     * The action comes from gcm_broadcast_event_name and the "type" in the "message" bundle picks
     * the handling; callers may add keys such as "data" to that same bundle.
     */
    private Intent push(String type) {
        Bundle message = new Bundle();
        message.putString("type", type);
        return new Intent(activity.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message);
    }

    private Drawable navIcon() {
        return ((Toolbar) activity.findViewById(R.id.menu_tool_bar)).getNavigationIcon();
    }

    private static boolean hasLayer(Drawable icon, int layerId) {
        return icon instanceof LayerDrawable && ((LayerDrawable) icon).findDrawableByLayerId(layerId) != null;
    }

    /**
     * The field is looked up on HomeScreenActivity whatever the owner is; a missing name becomes
     * an AssertionError, and a wrong T shows up as a ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = HomeScreenActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Counts the drawer's rebinds (refreshSliderUi). */
    private int[] drawerRefreshes() {
        // A one-element array lets the anonymous observer count into it; the caller keeps it and
        // reads it after sending, so only rebinds after registration count.
        int[] count = {0};
        ((RecyclerView) activity.findViewById(R.id.RecyclerView)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        count[0]++;
                    }
                });
        return count;
    }

    @Test
    public void signOutBroadcastsSignOutWithTheirReason() {
        launch(null);
        // Set true first so the check below shows the receiver reset it.
        SharedPrefs.putBoolean("connect.app.SIGN_OUT", true);
        send(new Intent("connect.app.SIGN_OUT"));
        assertFalse(SharedPrefs.getBoolean("connect.app.SIGN_OUT", true));
        assertEquals(1, SharedPrefs.getInt("signOutReason", 0));
        assertTrue(activity.isFinishing());
        assertFalse(SignInService.getInstance().isAccountStored());

        // The first sign-out removed the account and finished the activity, so both are renewed
        // before the account-disabled case, which must store reason 2.
        SignInService.getInstance().setAccountStored(true);
        launch(null);
        send(new Intent("connect.app.SIGN_OUT_ON_ACCOUNTDISABLED"));
        assertEquals(2, SharedPrefs.getInt("signOutReason", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadCountRedrawsTheDrawerIconOffTheMessagingLandingPage() {
        launch(null);
        // A stored notification item gives the unread count something to show; the ring layer on
        // the navigation icon marks the redraw.
        NotificationStore.getInstance().add(new NavigationItem("missed call", 1));
        send(new Intent("connect.message.UPDATE_UNREAD_COUNT"));
        assertTrue(hasLayer(navIcon(), R.id.drawer_ring_layer));

        // harmless mistake: a broadcast with no action is dropped
        ((BroadcastReceiver) field(activity, "updateReceiver")).onReceive(activity, new Intent());
        assertFalse(activity.isFinishing());

        // On landing page 0 the same broadcast must leave the icon alone, checked by reference:
        // before == navIcon() holds only if no new drawable was set.
        SharedPrefs.putInt("landing_page", 0);
        launch(null);
        Drawable before = navIcon();
        send(new Intent("connect.message.UPDATE_UNREAD_COUNT"));
        assertTrue(before == navIcon());
    }

    @Test
    public void doNotDisturbStoresTheSettingAndMarksTheCallTypeRow() {
        launch(null);
        int[] refreshes = drawerRefreshes();
        // One intent is reused; the second putExtra overwrites donotdisturb_value, so the same
        // action carries true and then false.
        Intent dnd = new Intent(activity.getString(R.string.call_fwd_donotdisturb));
        send(dnd.putExtra("donotdisturb_value", true));
        assertTrue(SharedPrefs.getBoolean("donotdisturb", false));
        assertTrue(refreshes[0] > 0);
        ArrayList<DrawerMenuItem> rows = field(activity, "menuItems");
        int key = activity.getResources().getInteger(R.integer.menu_call_type_id);
        // The probe item holds only the row key; if it matched no row, indexOf would give -1 and
        // get would throw.
        DrawerMenuItem row = rows.get(rows.indexOf(new DrawerMenuItem(key, 0, 0)));
        assertEquals(R.string.dnd_enabled, row.getSubtitle());
        send(dnd.putExtra("donotdisturb_value", false));
        // The same row object is read again, so the activity is expected to update the row in
        // place.
        assertEquals(0, row.getSubtitle());
        assertFalse(SharedPrefs.getBoolean("donotdisturb", true));
    }

    @Test
    public void pushBundlesByType() throws Exception {
        // The user id and the server message for that user give the NewText push a message to
        // fetch; waitFor covers work that ends off the main thread.
        SharedPrefs.putString("userId", "push-user");
        MessageBean message = new MessageBean();
        message.setMsgId("push-msg-1");
        TestSupport.server().addMessage("push-user", message);
        launch(null);
        send(push("NewText"));
        assertTrue(hasLayer(navIcon(), R.id.drawer_badge_layer));
        assertTrue(TestSupport.waitFor(() -> MessageStore.getInstance().getMessage("push-msg-1") != null));

        int[] refreshes = drawerRefreshes();
        send(push("SelfPresence"));
        assertTrue(refreshes[0] > 0);

        // Sets room-a as the pending group join, so the MucInvite dialog shows that room and
        // GcJoin makes it active.
        ChatRoomManager.getInstance().handleIntent(activity, new Intent().putExtra("mucgcjoin", "room-a"));
        send(push("unknown-type")); // harmless mistake: ignored
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        send(push("MucInvite"));
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("room-a", shadowOf(invite).getMessage().toString());
        invite.dismiss();

        send(push("GcJoin"));
        assertTrue(MessageStore.getInstance().isRoomActive("room-a"));

        Intent accepted = push("MUC_JOIN_ACCEPTED");
        Bundle data = new Bundle();
        data.putString("roomId", "room-b");
        // The accepted room travels as "roomId" in a "data" bundle nested in the message bundle.
        accepted.getBundleExtra("message").putBundle("data", data);
        send(accepted);
        assertTrue(MessageStore.getInstance().isRoomActive("room-b"));

        send(push("MUC_JOIN_REJECTED"));
        assertEquals(activity.getString(R.string.unable_to_process),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void ucaasErrorShowsADialogWhoseOkSignsOut() {
        launch(null);
        SharedPrefs.putBoolean("autoLogin", true);
        send(new Intent(activity.getString(R.string.ucaas_error)).putExtra("error_message", "licence gone"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("licence gone", shadowOf(dialog).getMessage().toString());
        // Showing the dialog alone does not sign out; only the OK click, then idling the looper,
        // finishes the activity and clears autoLogin.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        assertFalse(SharedPrefs.getBoolean("autoLogin", true));
    }

    @Test
    public void dataSaverChangeStoresTheRestrictStatus() {
        launch(null);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        // A context broadcast rather than a local one, delivered when the main looper is idled;
        // the receiver reads the status set on the shadow.
        activity.sendBroadcast(new Intent("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));
        TestSupport.idle();
        assertEquals(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED,
                SharedPrefs.getInt("restrictBackgroundStatus", -1));
    }

    @Test
    public void connectivityChangeTogglesTheBannerAndFragmentFlagsAndFastLogsIn() {
        launch(null);
        NetworkFlagProbe probe = new NetworkFlagProbe();
        // commitNow attaches the probe before any broadcast, so it sees both the lost and the
        // restored network.
        activity.getSupportFragmentManager().beginTransaction().add(probe, "probe").commitNow();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        View banner = activity.findViewById(R.id.network_error_bar);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Boolean.FALSE, probe.available);

        // Baseline count: the reconnection, with login status 101 stored first, must add at least
        // one login request.
        int logins = SignInService.getInstance().requests().size();
        SharedPrefs.putInt("LOGIN_STATUS", 101);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        TestSupport.idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Boolean.TRUE, probe.available);
        assertTrue(TestSupport.waitFor(() -> SignInService.getInstance().requests().size() > logins));
    }

    @Test
    public void contentObserverHandlesEachUri() throws Exception {
        // A call launch for number 5550100; the callsettingsCompleted change below must turn it
        // into exactly one SipStack request.
        Intent call = new Intent().putExtra("launch-action", "call").putExtra("launch-type", "number")
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("5550100")));
        launch(call);
        ContentNotifier notifier = ContentNotifier.getInstance();
        long before = ContactManager.getInstance().getLastReloadTime();
        // The short sleep lets a reload after the change get a later time than the baseline read
        // just before.
        Thread.sleep(5);
        notifier.notifyChange(Uri.parse("content://com.android.contacts"));
        TestSupport.idle();
        assertTrue(ContactManager.getInstance().getLastReloadTime() > before);

        int dials = SipStack.getInstance().requests().size();
        notifier.notifyChange(Uri.parse("observer:callsettingsCompleted"));
        TestSupport.idle();
        assertEquals(dials + 1, SipStack.getInstance().requests().size());
        // the observer removed itself: a later change reaches it no more
        long reloaded = ContactManager.getInstance().getLastReloadTime();
        notifier.notifyChange(Uri.parse("content://com.android.contacts"));
        TestSupport.idle();
        assertEquals(reloaded, ContactManager.getInstance().getLastReloadTime());
    }

    @Test
    public void copyingToTheClipboardShowsATooltipToast() {
        launch(null);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "copied"));
        TestSupport.idle();
        assertEquals(activity.getString(R.string.content_copied), ShadowToast.getTextOfLatestToast());
    }

    /** A network-aware fragment that remembers the last flag it was given. */
    public static class NetworkFlagProbe extends RefreshableFragment {
        /**
         * Stays null until the first onStateChanged, so null tells that no flag ever arrived.
         */
        Boolean available;

        @Override
        public void onStateChanged(boolean value) {
            super.onStateChanged(value);
            available = value;
        }
    }
}
