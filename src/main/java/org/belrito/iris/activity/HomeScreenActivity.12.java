package org.belrito.iris.activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import core.android.app.log.Logger;
import core.android.app.model.LoginSession;
import core.android.app.model.muc.RoomProfile;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.umslibrary.model.Message;
import com.belrito.ucaas.connect.R;
import com.google.android.gms.common.api.GoogleApiClient;

import e.a.n;
import e.a.v.b.a;

import sdk.iris.core.settings.VoicemailManager;
import sdk.iris.core.sync.SyncScheduler;
import sdk.iris.core.callbacks.ActivityCallbacks;
import sdk.iris.core.managers.CallManager;
import sdk.iris.core.managers.ContactsManager;
import sdk.iris.core.managers.NetworkUtil;
import sdk.iris.core.managers.NotificationStore;
import sdk.iris.core.managers.RoomManager;
import sdk.iris.core.managers.SessionManager;
import sdk.iris.core.voicemail.VoicemailFragment;
import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.AppNavigator;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.datamodel.NotificationEvent;
import org.belrito.iris.fragments.AboutDialogFragment;
import org.belrito.iris.fragments.AssistantSettingsFragment;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.CallForwardSettingsFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.CallLogFragment;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.ContentFragment2;
import org.belrito.iris.fragments.FavoritesFragment;
import org.belrito.iris.fragments.GroupsFragment;
import org.belrito.iris.fragments.SupportLinksFragment;
import org.belrito.iris.util.SharedPrefs;
import org.belrito.iris.util.AppHelper;

public class HomeScreenActivity extends BaseActivity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SearchView.OnQueryTextListener,
        ActivityCallbacks,
        ActivityListener,
        MenuItem.OnMenuItemClickListener,
        View.OnLongClickListener,
        MenuAdapter.SlideMenuListener {

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private MenuAdapter menuAdapter;
    private ArrayList<DrawerMenuItem> menuItems;
    private GoogleApiClient googleApiClient;
    MenuItem searchMenuItem;
    private TextView titleText;
    private ImageView headerImage;
    private String currentTitle;
    private AppNavigator authManager;
    private Dialog dialog;

    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    private DataChangeObserver contentObserver;
    private boolean active;

    private boolean paused;


    private OutgoingCallSwitchListener menuCheckListener;
    private AccessibilityManager accessibilityManager;
    private Intent pendingIntent;

    private RelativeLayout bannerLayout;
    private Handler handler = new Handler();
    private Drawable defaultNavIcon;

    private ViewGroup callProgressView;

    private boolean initialized = false;
    private Toolbar toolbar2;

    private Intent guestIntent = null;



    /**
     * Opens the drawer entry identified by itemId. When fragmentManager is null, the activity's
     * own manager is used with slide animations, and the back stack is trimmed first. Entries that
     * set a tag are added to the back stack under it. Entries that leave tag null commit without a
     * back-stack entry, which can be an empty transaction.
     */
    public void launchMenuOption(int fragment, int itemId, FragmentManager fragmentManager, View dialMenuItem) {
        Logger.info("HomeScreenActivity", "Launching Support Links fragment");

        String tag = null;
        FragmentTransaction fragmentTransaction;
        if (fragmentManager == null) {
            fragmentTransaction= getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentFragment2) {
                // if content fragment is loaded into content_frame, do not pop it off
            } else {
                // Two-pane layouts keep two back-stack entries and single-pane layouts keep one.
                // Everything above that is popped so each menu choice starts from the base screen.
                int fragmentsToKeepGroup = (AppHelper.isTwoPane()) ? 2 : 1;
                while (getSupportFragmentManager().getBackStackEntryCount() > fragmentsToKeepGroup) {
                    // A pop can throw IllegalStateException; it is swallowed so the loop can
                    // continue. The loop still ends once the count drops to the limit.
                    try {
                        getSupportFragmentManager().popBackStackImmediate();
                    } catch (java.lang.IllegalStateException e) {
                        // ignored
                    }
                }
            }
        } else {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        switch (itemId) {
            case 1001:
                Logger.info("HomeScreenActivity", "Launching Messages fragment");
                // Messages and call history return early. The transaction built above is never
                // committed, and any expanded search view stays open.
                showMessages();
                return;
            case 1007:
                Logger.info("HomeScreenActivity", "Launching Directory fragment");
                ContentFragment2 contentFragment2 = new ContentFragment2();
                tag = ContentFragment2.TAG;
                fragmentTransaction.replace(R.id.content_frame, contentFragment2, tag);
                disableMainFragmentAccessibility();
                break;
            case 1010:
                Logger.info("HomeScreenActivity", "Launching Call History fragment");
                launchCallsScreen(null, null);
                disableMainFragmentAccessibility();
                return;
            case 1015:
                Logger.info("HomeScreenActivity", "Launching Preferences fragment");
                CallLogFragment callLogFragment = new CallLogFragment();
                tag = CallLogFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, callLogFragment, tag);
                disableMainFragmentAccessibility();
                break;
            case 1009:
                Logger.info("HomeScreenActivity", "Launching DialPad fragment");
                ContentFragment contentFragment = new ContentFragment();
                tag = ContentFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, contentFragment, tag);
                disableMainFragmentAccessibility();
                break;
            case 1005:
                Logger.info("HomeScreenActivity", "Launching Favories fragment");
                FavoritesFragment favoritesFragment = new FavoritesFragment();
                tag = FavoritesFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, favoritesFragment, tag);
                disableMainFragmentAccessibility();
                break;
            case 1018:
                Logger.info("HomeScreenActivity", "Launching Support Links fragment");
                ConfigDetailsBean  configDetailsBean= getConfigDetails();
                // With no config details, nothing is replaced and tag stays null, so only an empty
                // transaction is committed.
                if (configDetailsBean != null) {
                    LinkBean linkBean =configDetailsBean.getLinkBean();
                    if (null != linkBean && linkBean.getType().equals("direct")) {
                        // The fragment argument is used as an index into menuItems, so callers
                        // must pass the drawer position of the clicked row, not a fragment id.
                        LinkBean.Link link = menuItems.get(fragment).getLink();
                        if (link != null && link.getUrl() != null) {
                            if (link.getTarget() != null &&
                                    (link.getTarget().equalsIgnoreCase("main")
                                            || link.getTarget().equalsIgnoreCase("csw"))) {
                                openWebLink(link);
                            } else {
                                fetchContactDetails(link, true, true);
                            }
                        }
                        // A direct link returns before the transaction is committed, so the back
                        // stack popped above stays popped and the search view is not collapsed.
                        return;
                    } else {
                        SupportLinksFragment fragmentClass = new SupportLinksFragment();
                        tag = SupportLinksFragment.TAG;
                        fragmentTransaction.replace(R.id.content_frame, fragmentClass, tag);
                    }
                }
                break;
            case 1013:
                Logger.info("HomeScreenActivity", "Launching Call Forward fragment");
                Fragment forwardFragment = new CallForwardSettingsFragment();
                Bundle data = new Bundle();
                data.putInt("call_fwd_id", 201);
                forwardFragment.setArguments(data);
                tag = CallForwardSettingsFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, forwardFragment, tag);
                break;
            case 1034:
                Logger.info("HomeScreenActivity", "Launching Call Settings fragment");
                fragmentTransaction.replace(R.id.content_frame, new CallSettingsFragment(), CallSettingsFragment.TAG);
                tag = ContentFragment2.TAG;
                break;
            case 1014:
                Logger.info("HomeScreenActivity", "Launching Personal Assistant fragment");
                AssistantSettingsFragment fragmentClassAssistantSettings = new AssistantSettingsFragment();
                tag = AssistantSettingsFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, fragmentClassAssistantSettings, tag);
                break;
            case 1006:
                Logger.info("HomeScreenActivity", "Launching Groups fragment");
                GroupsFragment groupFragment = new GroupsFragment();
                tag = GroupsFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, groupFragment, tag);
                disableMainFragmentAccessibility();
                break;
            case 1002:
                Logger.info("HomeScreenActivity", "Launching Call My Room fragment");
                RoomProfile mucProfil = RoomManager.getInstance().getRoomProfile();
                if (CallManager.getInstance().hasMultipleCallOptions(mucProfil)) {
                    // The context menu is registered only for the duration of openContextMenu, so
                    // long-pressing the anchor later does not show it.
                    registerForContextMenu(dialMenuItem);// dialmenuItem for popup menu anchor
                    this.openContextMenu(dialMenuItem);
                    this.unregisterForContextMenu(dialMenuItem);
                } else {
                    CallManager.getInstance().callRoom(this, mucProfil, 1);
                }
                break;
            case 1017:
                Logger.info("HomeScreenActivity", "Launching Update Password fragment");
                showUpdatePassword();
                break;
            case 1029:
                Logger.info("HomeScreenActivity", "Clicked on call pull option");
                loadUserProfile(false);
                break;
            case 1025:
                Logger.info("HomeScreenActivity", "Clicked on voice mail option");

                if (VoicemailManager.getInstance().isVoicemailFragmentEnabled()) {
                    VoicemailFragment fragment1 =new VoicemailFragment();
                    tag = VoicemailFragment.TAG;
                    fragmentTransaction.replace(R.id.content_frame, fragment1, tag);
                } else if (VoicemailManager.hasVoicemailAccess()) {
                    String voiceMailNumber = VoicemailManager.getInstance().getVoicemailNumber();
                    CallManager.getInstance().callNumber(this, voiceMailNumber, 1);
                }
                disableMainFragmentAccessibility();
                break;
            case 1019:
                Logger.info("HomeScreenActivity", "Launching About fragment");
                AboutDialogFragment dialogFragment = new AboutDialogFragment();
                DialogLauncher dialogLauncher = getDialogLauncher();
                tag = AboutDialogFragment.TAG;
                dialogLauncher.showDialog(dialogFragment, tag);
                break;
            case 1020:
                Logger.info("HomeScreenActivity", "Launching Help WebPage");
                AppHelper.openHelpPage();
                break;
            case 1021:
                Logger.info("HomeScreenActivity", "Clicked on Signout option");
                SessionManager.getInstance().signOut(HomeScreenActivity.this);
                break;
            case 1032:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                openUserProfile();
                break;
            case 1033:
                shareLogs();
                break;
            case 1031:
                showSettingsFragment();
                break;
            default:
                break;
        }
        // Only entries that set a tag get a back-stack entry, so back returns to the previous
        // screen for them alone.
        if (tag != null) {
            fragmentTransaction.addToBackStack(tag);
        }
        if (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded()) {
            this.searchMenuItem.collapseActionView();
        }
        // Allows committing after state has been saved. The transaction may then be lost on
        // recreation instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void disableMainFragmentAccessibility() {
        // Hide the main fragment and the toolbar from accessibility services.
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            // Runs only while accessibility is enabled. The toolbar is hidden together with the
            // main fragment, and only when that fragment has a view.
            Fragment fragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
            if (fragment != null && fragment.getView() != null) {
                fragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                toolbar2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }


    public void openMessage(MessageBean messageBean, int launchSource) {
        openConversation(messageBean, false, launchSource);
    }


    public void setGuestIntent(Intent guestIntent) {
        Logger.debug("HomeScreenActivity", "setGuestIntent " + guestIntent);
        this.guestIntent = guestIntent;
    }

    class DataChangeObserver extends ContentObserver {
        DataChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                super.onChange(selfChange, uri);
                // This branch runs once per registration: the observer unregisters itself below. A
                // later call-settings completion is therefore not seen here.
                if (uri.toString().equalsIgnoreCase("observer:callsettingsCompleted")) {
                    active = true;
                    AppHelper.hideProgressDialog();
                    // An intent stored in pendingIntent takes priority over the one the activity
                    // was started with.
                    handleIntent(pendingIntent != null ?
                            pendingIntent : getIntent());
                    SessionManager.getInstance().unregisterObserver(contentObserver);

                    // The probe item only carries the use-VoIP menu id, so it can locate the
                    // stored entry. The checked state is then read and changed on the stored item.
                    DrawerMenuItem item = new DrawerMenuItem(getResources().getInteger(R.integer.menu_use_voip), 0, 0);
                    int index = menuItems.indexOf(item);
                    if (index != -1) {
                        item = menuItems.get(index);
                        // The VoIP switch counts as on only when VoIP is allowed and the outgoing
                        // call option equals 3.
                        boolean useVoipOutGoing = VoicemailManager.getInstance().isVoipAllowed() && CallSettings.getInstance().getOutgoingCallOption() == 3;
                        if (item.isChecked() != useVoipOutGoing) {
                            item.setChecked(useVoipOutGoing);
                            refreshSliderUi();
                        }
                    }

                } else if (uri.toString().equalsIgnoreCase("content://com.android.contacts")) {
                    ContactsManager.getInstance().reloadContacts();
                } else if ((uri.toString().equals(getString(R.string.vcardupdate))
                        || uri.toString().equalsIgnoreCase(getString(R.string.mucroomlistupdate))) && menuAdapter != null) {
                    updateRoomButtons();
                    refreshSliderUi();
                }
            } catch (Exception e) {
                Logger.error("HomeScreenActivity", e.getMessage(), e);
            } finally {
                // Cleared in finally, so any change notification (even an unrelated URI or one
                // that throws) drops a stored pending intent. Only the first call-settings
                // completion gets to use it.
                pendingIntent = null;
            }
        }
    }

    @Override
    public void onDataUpdate(NotificationEvent notification) {
        // Notifications can arrive on any thread; the snackbar is always shown on the UI thread.
        runOnUiThread(() -> showNotificationSnackbar(notification));
    }

    /**
     * Walks every fragment, descending into child managers, so dialogs nested inside other
     * fragments are closed too. State loss is allowed, so this also works after state has been
     * saved.
     */
    public void dismissAllDialogs(FragmentManager fragmentManager) {
        Logger.info("HomeScreenActivity", "dismiss all dialogs");
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment instanceof BaseDialogFragment) {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                }
                dismissAllDialogs(fragment.getChildFragmentManager());
            }
        }
    }

    public void joinRoom2(String roomName, String domain) {
        if (TextUtils.isEmpty(roomName)) {
            Logger.debug("HomeScreenActivity", "joinRoom() - roomId is null");
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof MessageFragment) {
            MessageFragment messageFragment = (MessageFragment) fragment;
            Message message = messageFragment.getMessage();
            // If the open conversation's window id starts with, or case-insensitively equals, the
            // room name, that conversation is refreshed in place instead of being opened again.
            if (!TextUtils.isEmpty(message.getWindowId()) && (message.getWindowId().startsWith(roomName) || message.getWindowId().equalsIgnoreCase(roomName))) {
                messageFragment.refreshConversation();
                return;
            }
        }
        IrisApp irisApplication = ((IrisApp) getApplicationContext());
        // Only the first matching message is used. The conversation is opened with join set, which
        // adds the "join" action.
        ArrayList<MessageBean> messageBeans = irisApplication.getMessageStore().findRoomMessages(roomName, domain, 1);
        if (messageBeans != null && messageBeans.size() > 0) {
            openConversation(messageBeans.get(0), true, 0);
        }
    }

    public void openConversation(MessageBean messageBean, boolean join, int launchSource) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("message", messageBean);
        arguments.putString("queryString", currentTitle);
        // On tablets, remove_view is passed as true.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        arguments.putBoolean("remove_view", isTablet);

        arguments.putInt("launch_mode", launchSource);
        if (join) {
            arguments.putString("actionString", "join");
        }

        showConversationFragment(arguments, null);
    }

    public void dismissCommonDialog() {
        // The fragment under this tag must be a CommonDialogFragment, otherwise the cast throws. A
        // missing fragment is skipped.
        BaseDialogFragment fragment = ((CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment"));
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public void postHandleBundle(Bundle bundle) {
        // Defers handling until after the current message on this activity's handler.
        handler.post(() -> handleBundle(bundle));
    }

    public void showMessages() {
        showMessagesFragment(null, null);
    }

    @Override
    public void onEmptyEvent() {

    }

    public class OutgoingCallSwitchListener implements CompoundButton.OnCheckedChangeListener {

        public void onSwitchOn(View view) {
            // The switch view must carry its menuItems position under the preference_slideswitch
            // tag; the cast fails if that tag is missing.
            int position = (int) view.getTag(R.id.preference_slideswitch);
            DrawerMenuItem item = menuItems.get(position);
            applyOutgoingOption(item, true);
        }

        public void onSwitchOff(View view) {
            int position = (int) view.getTag(R.id.preference_slideswitch);
            DrawerMenuItem item = menuItems.get(position);
            applyOutgoingOption(item, false);
        }

        private void applyOutgoingOption(DrawerMenuItem item, boolean switchOn) {
            AppHelper.showProgressDialog(HomeScreenActivity.this, "");

            // The settings update runs through the scheduler from getWorkerScheduler().
            // refreshMenuItem then redraws the VoIP row and hides the progress dialog shown above.
            e.a.q.d(e -> {
                int cisOptions = 0;
                if (switchOn) {
                    // Switching on first remembers the current option, so switching off can
                    // restore it. If nothing was stored, the session's default call option is
                    // used.
                    SharedPrefs.putInt("lastOutgoingCallOption", CallSettings.getInstance().getOutgoingCallOption());
                    cisOptions = 3;
                } else {
                    cisOptions = SharedPrefs.getInt("lastOutgoingCallOption", SessionManager.getInstance().getDefaultCallOption());
                }
                AppHelper.saveOutgoingCallOption(cisOptions);
                VoicemailManager.getInstance().refreshCallSettings();
                SessionManager.Request outgoingCallOptions = SessionManager.getInstance().createRequest(207);
                SessionManager.getInstance().sendRequest(outgoingCallOptions);
                if (!switchOn) {
                    SessionManager.getInstance().updateCallOption(3);
                }

                // The row is set from the resulting settings rather than from the switch position.
                // The switch can therefore end up unchecked even after being turned on.
                boolean useVoipOutGoing = VoicemailManager.getInstance().isVoipAllowed() && CallSettings.getInstance().getOutgoingCallOption() == 3;
                Logger.debug("HomeScreenActivity", "Outgoing Call Option :" + useVoipOutGoing);
                item.setChecked(useVoipOutGoing);
                e.onSuccess(Boolean.TRUE);
            }).j(authManager.getWorkerScheduler()).f(a.c()).g(o -> refreshMenuItem(o));
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                onSwitchOn(compoundButton);
            } else {
                onSwitchOff(compoundButton);
            }
        }

        /**
         * Looks up the row by the use-VoIP id rather than by position, so the refresh still works
         * if the menu order changes.
         */
        private void refreshMenuItem(Object ignored) throws Exception {
            int pos = menuAdapter.getPositionForId(getResources().getInteger(R.integer.menu_use_voip));
            menuAdapter.notifyItemChanged(pos);
            AppHelper.hideProgressDialog();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every context item is reported as handled, including those from the call-room popup.
        return true;
    }

    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("HomeScreenActivity", "Received message during network state change");

            boolean isNetworkAvailable = false;

            NetworkUtil networkUtil = NetworkUtil.getInstance();
            NetworkInfo networkInfo = NetworkUtil.getActiveNetworkInfo(context);
            if (networkInfo != null && networkInfo.isConnected()) {
                Logger.debug("HomeScreenActivity", "Connected to the network, Connected to " + ((networkUtil.isWifiConnected(context)) ? "Wifi" : "Mobile") + " Network");
                isNetworkAvailable = true;

                // Fast login is attempted only when the stored login status is 101; a missing
                // status reads as -1. Any failure in that chain sends the user back to the login
                // screen.
                if (SharedPrefs.getInt("LOGIN_STATUS", -1) == 101) {
                    authManager.getLoginSession().w(b -> fastLogin(b)).Q(authManager.getNetworkScheduler()).N(y -> Logger.debug("HomeScreenActivity", "Trying to do fastlogin."), e -> onFastLoginFailed(e));
                }
                // The offline banner is hidden only on an active, connected network. A network
                // that is present but disconnected shows it.
                bannerLayout.setVisibility(View.GONE);
                NotificationStore.getInstance().resync();
                SyncScheduler.resumeSync();
            } else {
                bannerLayout.setVisibility(View.VISIBLE);
            }

            // Fragment flags, voicemail items and the slider are updated in a later handler
            // message, after onReceive has returned.
            final boolean networkAvailable = isNetworkAvailable;
            handler.post(() -> onNetworkChanged(networkAvailable));
        }

        private void onNetworkChanged(boolean isNetworkAvailable) {
            propagateFragmentFlag(getSupportFragmentManager(), isNetworkAvailable);
            updateVoicemailItems();
            refreshSliderUi();
        }

        private n fastLogin(LoginSession loggedInBean) throws Exception {
            performFastLogin(loggedInBean);
            return e.a.k_2.D(Boolean.TRUE);
        }

        /**
         * The throwable is not inspected; any error in the fast-login chain leads to the login
         * screen.
         */
        private void onFastLoginFailed(Throwable t) throws Exception {
            Logger.info("HomeScreenActivity", "Either username or password is empty,so launching the LoginActivity");
            launchLoginActivity(false);
        }
    }
}
