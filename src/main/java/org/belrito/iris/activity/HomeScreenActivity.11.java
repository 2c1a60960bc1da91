package org.belrito.iris.activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import common.android.app.logging.Logger;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.common.calls.Call;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.ucaas.connect.R;
import com.cisco.uc.PresenceManager;
import com.google.android.gms.common.api.GoogleApiClient;

import e.a.v.b.a;

import iris.core.service.analytics.AnalyticsTracker;
import iris.core.service.calls.VoicemailManager;
import iris.core.service.callbacks.ActivityCallbacks;
import iris.core.service.managers.AppStartup;
import iris.core.service.managers.ContactStore;
import iris.core.service.managers.GeoLocationManager;
import iris.core.service.managers.MessageStore;
import iris.core.service.managers.NetworkStatus;
import iris.core.service.managers.SessionStore;
import iris.core.service.presence.PresenceService;
import java.util.ArrayList;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.AppNavigator;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactDatabase;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.MeetingFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.OverlayFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.SearchableFragment;
import org.belrito.iris.fragments.GroupMembersFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.fragments.AnywhereFragment;
import org.belrito.iris.fragments.HubFragment;
import org.belrito.iris.util.TaskRunner;
import org.belrito.iris.util.SharedPrefs;
import org.belrito.iris.util.BackgroundRefresher;
import org.belrito.iris.util.AppHelper;

/**
 * Home screen host. It switches fragments in the content and menu frames, handles search queries,
 * and runs refresh work when returning from the background.
 */
public class HomeScreenActivity extends AlertActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        SearchView.OnQueryTextListener, ActivityCallbacks,
        ActivityListener, MenuItem.OnMenuItemClickListener, View.OnLongClickListener, MenuAdapter.SlideMenuListener {
    private RelativeLayout bannerLayout;
    private TextView navText;
    private ImageView navImage;
    private boolean backgroundMode;
    /**
     * Kept as one field so the same listener instance is registered on every resume.
     */
    private PresenceManager.PresenceNotification presenceListener = this::onPresenceChanged;
    private AppNavigator authManager;
    private Intent guestIntent;
    private Intent pendingIntent = null;
    private Runnable fetchContactsTask = () -> TaskRunner.execute(AppStartup.getInstance().getContactFetchTask());
    private boolean paused;
    private Intent deferredIntent;
    private int badgeCount = 0;
    private DataChangeObserver contentObserver;
    private Drawable menuUp;
    private ArrayList<DrawerMenuItem> menuItems;
    private MenuAdapter menuAdapter;
    private OutgoingCallSwitchListener menuCheckListener;
    private View contentView;
    private boolean voiceCallRequested = false;
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
    private Intent startIntent;
    private String currentScreen = null;
    /**
     * Created while the activity is constructed, so posted work runs on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Method used to handle onQueryTextChange.
     *
     * @param query - The string.
     * @return true or false.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        filterContacts(query);

        // The dialog's fragment manager is preferred when present, so the filter reaches the
        // fragment in that manager's content frame.
        FragmentManager manager = this.getDialogFragmentManager();
        if (manager == null) {
            manager = this.getSupportFragmentManager();
        }
        Fragment messageFragment = manager.findFragmentById(R.id.content_frame);
        if (messageFragment instanceof SearchableFragment) {
            ((SearchableFragment) messageFragment).filter(query);
        }
        // Returning true marks the query as handled by this listener.
        return true;
    }

    /**
     * Method used to handle onQueryTextSubmit.
     *
     * @param query - The string.
     * @return true or false.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        filterContacts(query);
        // Returning true stops SearchView from performing its default submit action.
        return true;
    }

    /**
     * Method used to resume the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppHelper.isPresenceEnabled()) {
            PresenceService.getInstance().register(presenceListener);
            this.refreshPresence();
        }

        // A null action never matches, because equalsIgnoreCase returns false for null.
        if ("action_voice_call".equalsIgnoreCase(getIntent().getAction())) {
            voiceCallRequested = true;
            Logger.debug("AutomaticUpdateCheck", "From - onResume()");
        }

        // When returning from a paused state the full refresh runs inline and the flag is cleared.
        // Otherwise onResumeRefresh is posted to the handler, so it runs only after onResume has
        // returned.
        if (this.paused) {
            this.paused = false;

            if (isContentFrameEmpty()) {
                setNavigationButton(true, null, -1);
            }

            // Refreshed on every return from pause. Connecting and updating happen only when
            // voicemail is enabled.
            VoicemailManager.getInstance().refresh();
            if (VoicemailManager.isEnabled()) {
                VoicemailManager.getInstance().forListener(this)
                        .connect();
                VoicemailManager.getInstance().update();
            }

            SessionStore.getInstance().refresh();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(OverlayFragment.TAG);
            // The overlay is dismissed only if it is visible and VoicemailManager reports nothing
            // pending.
            if (fragment != null && fragment.isVisible() && !VoicemailManager.getInstance().hasPending()) {
                dismissFragmentOverlay(false);
            }
            if (getDialogController().isResetPending()) {
                resetToLandingPage();
            }
            if (AppHelper.isConfigRefreshNeeded()) {
                refreshConfig();
            }
            if (this.deferredIntent != null) {
                Logger.debug("HomeScreenActivity", "Process mMissedCallIntent");
                VoicemailManager.getInstance().forListener(this)
                        .handleIntent(this.deferredIntent);
                // Cleared after handling so the same deferred intent is not replayed on the next
                // resume.
                this.deferredIntent = null;
            }

            this.scheduleRefresh();
            if (this.authManager != null) {
                this.authManager.attach(this);
            }
        } else {
            handler.post(this::onResumeRefresh);
        }

        // The offline banner is shown only while the network is unavailable. A missing banner
        // layout is skipped.
        if (null != bannerLayout) {
            if (NetworkStatus.getInstance().isAvailable(this)) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                bannerLayout.setVisibility(View.VISIBLE);
            }
        }
        if (AppHelper.isLocationEnabled()) {
            boolean disableGeoLocation = getResources().getBoolean(R.bool.disableGeoLocation);
            int preferGeoLocation = GeoLocationManager.getInstance().getMode() == GeoLocationManager.Mode.AUTOMATIC_LOCATION ? 1 : 0;
            SharedPrefs.putBoolean("disableGeoLocation", disableGeoLocation);
            // preferGeoLocation is 1 only in AUTOMATIC_LOCATION mode, so the mode is forced to
            // manual only when the resource disables geo location and automatic mode is active.
            // The flag itself is written to SharedPrefs on every resume.
            if (disableGeoLocation && preferGeoLocation != 0) {
                // In case geo location is disabled, switch manual mode by default
                GeoLocationManager.getInstance().setMode(GeoLocationManager.Mode.MANUAL_LOCATION);
            }
        }
    }

    /**
     * Method used to save the entries before resume the activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Method used to start the activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        applyAppearanceMode();
        // Coming back from a paused state moves the app to the foreground directly. Otherwise the
        // pending start work is posted to run after onStart.
        if (this.paused) {
            onForeground(true);
        } else {
            handler.post(this::runPendingStart);
        }
    }

    /**
     * Method used to stop the activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Any failure to unregister is only logged, so the release and save steps below still run.
        try {
            unregisterReceiverSafely(connectivityReceiver);
        } catch (Exception e) {
            Logger.error("HomeScreenActivity", e.getMessage(), e);
        }

        AppHelper.releaseResources();
        SharedPrefs.saveAll();
        SharedPrefs.putLong("BACKGROUND_START_TIME", System.currentTimeMillis());
    }

    public boolean isCommonDialogHidden() {
        CommonDialogFragment commonDialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        // Treated as hidden when there is no fragment with that tag, it has no dialog yet, or its
        // dialog is not showing.
        return (commonDialogFragment == null || commonDialogFragment.getDialog() == null || !commonDialogFragment.getDialog().isShowing());
    }

    public void scheduleRefresh() {
        BackgroundRefresher backgroundRefresher = new BackgroundRefresher(this);
        backgroundRefresher.refresh();
        // The contact fetch starts 20000 ms (20 s) after the background refresh is kicked off. The
        // same Runnable object is posted on each call.
        handler.postDelayed(fetchContactsTask, 20000);
    }

    public void launchGroupMembers(ArrayList<Contact> contactMembers, FragmentManager manager) {
        Logger.info("HomeScreenActivity", "Launching Group Member from Member List");
        GroupMembersFragment groupMemberFragment = new GroupMembersFragment();
        groupMemberFragment.setMembers(contactMembers);
        FragmentTransaction ft;
        if (manager == null)
            ft = getSupportFragmentManager().beginTransaction();
        else
            ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, groupMemberFragment, GroupMembersFragment.TAG);
        ft.addToBackStack(GroupMembersFragment.TAG);
        // commitAllowingStateLoss avoids an IllegalStateException after state is saved. The
        // transaction may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void requestSipConference() {
        Logger.info("HomeScreenActivity", "Request Sip Conference ");
        requestSipAction(3);
    }

    public void openDefaultScreen() {
        this.pendingIntent = null;

        Bundle subFragmentBundle = new Bundle();
        if (getResources().getBoolean(R.bool.isTablet)) {
            subFragmentBundle.putInt("fragmentId", 2005);
            showMainDialogFragment(subFragmentBundle);
        } else {
            launchAnyWhereScreen(subFragmentBundle, null);
        }
    }

    public void requestSipTransfer() {
        Logger.info("HomeScreenActivity", "Request Sip Transfer ");
        requestSipAction(2);

    }

    public boolean isCurrentUser(String contactuserId) {
        // A null or empty id never matches. Otherwise the comparison ignores case.
        if (!TextUtils.isEmpty(contactuserId))
            return contactuserId.equalsIgnoreCase(getCurrentUserId());
        else {
            return false;
        }
    }

    public void launchAnyWhereScreen(Bundle subfragmentBundle, FragmentManager manager) {
        Logger.info("HomeScreenActivity", "Launching AnyWhere Screen");

        FragmentTransaction ft;
        if (manager == null) {
            // The manager is reassigned so the tag lookup below uses the same manager as the
            // transaction.
            manager = getSupportFragmentManager();
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = manager.beginTransaction();
        }

        // An existing AnywhereFragment is reused as is, keeping its old arguments. Only a newly
        // created one gets the bundle and a back stack entry.
        AnywhereFragment anyWhereFragment = (AnywhereFragment) manager.findFragmentByTag(AnywhereFragment.TAG);
        if (anyWhereFragment == null) {
            anyWhereFragment = new AnywhereFragment();
            anyWhereFragment.setArguments(subfragmentBundle);
            ft.addToBackStack(AnywhereFragment.TAG);
        }

        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, anyWhereFragment, AnywhereFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public boolean isContentFrameEmpty() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment that is found but not added counts as empty.
        return !(fragment != null && fragment.isAdded());
    }

    public boolean isDialpadEnabled() {
        ConfigDetailsBean configDetails = getConfigDetails();
        if (configDetails != null) {
            return configDetails.isDialpadDisplayEnabled();
        } else {
            // With no config details, the dialpad defaults to enabled.
            return true;
        }
    }

    public void launchHubScreen(FragmentManager manager) {
        Logger.info("HomeScreenActivity", "Launching Hub Screen");
        HubFragment hubFragment = new HubFragment();
        FragmentTransaction ft;
        if (manager == null)
            ft = getSupportFragmentManager().beginTransaction();
        else
            ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, hubFragment, HubFragment.TAG);
        ft.addToBackStack(HubFragment.TAG);
        ft.commitAllowingStateLoss();
        hideFromAccessibility();
    }

    /**
     * A null itemView is treated like a hidden one, so the navigation size applies. If Textview is
     * null, nothing changes.
     */
    public void applyTextStyle(TextView itemView, TextView Textview) {
        if (null != itemView && null != Textview) {
            if (itemView.getVisibility() == View.VISIBLE) {
                Textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.FixedMediumStyle));
            } else
                Textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.FixedNavigationStyle));
        } else if (null != Textview) {
            Textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.FixedNavigationStyle));
        }
    }

    @Override
    public void showDialpadTab() {
        Logger.info("HomeScreenActivity", "Show Dialpad Tab");

        DialPadFragment dialPadFragment = (DialPadFragment) getSupportFragmentManager().findFragmentByTag("DialPadDialogFragment");
        if (dialPadFragment == null) {
            dialPadFragment = new DialPadFragment();
        }

        // Running pending transactions right away makes the new dialog fragment findable by its
        // tag, so a repeat call reuses it instead of showing a second one. Any exception from that
        // step is ignored.
        if (!dialPadFragment.isAdded()) {
            getDialogController().show(dialPadFragment, "DialPadDialogFragment");
            try {
                getSupportFragmentManager().executePendingTransactions();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * To display participants in a group call
     *
     * @param groupCall Groupcall
     */
    @Override
    public void showRoomParticipants(Call groupCall) {
        String callGroupId = VoicemailManager.getInstance().getCallTitle(groupCall);
        // Without a call title, the remote contact infos are shown instead of opening a group
        // chat.
        if (!TextUtils.isEmpty(callGroupId)) {
            e.a.k_2.A(MessageStore.getInstance().getMessages()).v(messageBean -> isGroupChatFrom(callGroupId, messageBean)).Q(e.a.c0.a.c()).F(a.c()).d(new e.a.a0.b<MessageBean>() {
                @Override
                public void onComplete() {

                }

                @Override
                public void a(Throwable e) {
                    Logger.debug("HomeScreenActivity", e.getMessage());
                }

                @Override
                public void c(MessageBean messageBean) {
                    String messageBeanTitle = getMessageTitle(messageBean);
                    openPersonalChat(messageBeanTitle, callGroupId);
                }
            });
        } else {
            showContactInfos(groupCall.getRemoteContactInfosList());
        }
    }

    public void continueFastLogin(boolean executePostRegistrationTasks) {
        Logger.debug("HomeScreenActivity", "Continue fast login after upgrade action");
        e.a.w.b fastLogin =
                authManager.fastLogin(this, executePostRegistrationTasks)
                        .w(e.a.c0.a.a())
                        .k(a.c())
                        .s(this::onFastLoginSuccess, this::onFastLoginError);
        // The subscription is handed to authManager, which holds it from here.
        authManager.addDisposable(fastLogin);
    }

    public void showMainDialogFragment(Bundle subFragmentBundle) {
        CommonDialogFragment commonDialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        if (commonDialogFragment == null || commonDialogFragment.getDialog() == null || !commonDialogFragment.getDialog().isShowing()) {
            Logger.info("HomeScreenActivity", "Launching MainDialogFragment");
            Fragment commondialogFragment = new CommonDialogFragment();
            commondialogFragment.setArguments(subFragmentBundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(commondialogFragment, "CommonDialogFragment");
            ft.commitAllowingStateLoss();
        } else {
            // Only a showing dialog reaches this point. It is dismissed, and the call repeats so
            // that a new CommonDialogFragment is added with the new bundle.
            if (commonDialogFragment.getDialog() != null && commonDialogFragment.getDialog().isShowing()) {
                commonDialogFragment.getDialog().dismiss();
                showMainDialogFragment(subFragmentBundle);
            } else {
                commonDialogFragment.updateArguments(subFragmentBundle);
            }
        }
    }

    public void launchCallsScreen(Bundle subFragmentBundle, FragmentManager manager) {
        popFragmentByTag(CallsFragment.TAG);
        resetNavigation();
        if (null == subFragmentBundle) {
            subFragmentBundle = new Bundle();
        }
        // On a tablet whose landing page is not recent calls, and when the bundle carries no
        // fragmentId, the screen opens inside the main dialog. A phone, a recent-calls landing
        // page or an explicit fragmentId takes the fragment path below.
        if (getLandingPage() != DeploymentModel.TargetType.RECENT_CALLS && getResources().getBoolean(R.bool.isTablet) && subFragmentBundle.getInt("fragmentId", -1) == -1) {
            subFragmentBundle.putInt("fragmentId", 2004);
            showMainDialogFragment(subFragmentBundle);
        } else {
            FragmentTransaction ft;
            String callSummaryPage = CallsFragment.TAG;
            if (manager == null)
                manager = this.getSupportFragmentManager();
            ft = manager.beginTransaction();
            currentScreen = "Conversation Summary";
            AnalyticsTracker.getInstance().trackScreen(currentScreen);
            int contentFrame;
            // With recent calls as the landing page, the fragment goes into the menu frame with no
            // transition. Otherwise it slides into the content frame.
            if (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS) {
                resetNavigation();
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                contentFrame = R.id.menu_frame;
            } else {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                contentFrame = R.id.content_frame;
            }

            Fragment fragment = manager.findFragmentByTag(callSummaryPage);

            if (null == fragment) {
                Logger.debug("HomeScreenActivity", "CallsFragment not found");
                fragment = new CallsFragment();
                fragment.setArguments(subFragmentBundle);
            } else {
                Logger.debug("HomeScreenActivity", "CallsFragment found");
            }

            // Unlike the Anywhere screen, this is added to the back stack even when an existing
            // CallsFragment is reused.
            ft.addToBackStack(callSummaryPage);
            ft.replace(contentFrame, fragment, callSummaryPage);
            ft.commitAllowingStateLoss();

            this.invalidateOptionsMenu();
        }
    }

    public void updateSliderMenu() {
        Logger.debug("HomeScreenActivity", "update slider menu");
        // The same list object is cleared and refilled because the adapter is built once around
        // it. Later calls only post a refresh to contentView.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        } else {
            menuItems.clear();
        }

        int xmlResource = R.array.leftslidemenu;

        // Order matters: web links are appended, and voicemail and call pull entries are adjusted,
        // only after the base items are loaded from the array resource.
        menuItems.addAll(loadMenuItems(HomeScreenActivity.this, xmlResource));
        addWebLinks();
        removeVoicemailMenu();
        updateCallPullMenu();

        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter(HomeScreenActivity.this, menuItems, HomeScreenActivity.this);
            menuAdapter.setSlideListener(this);
            if (!AppHelper.isSlideOutMenuLocked()) {
                menuAdapter.setSlideOutListener(this);
            }
            menuCheckListener = new OutgoingCallSwitchListener();
            menuAdapter.setCheckListener(menuCheckListener);
        } else {
            contentView.post(this::onRefreshRequested);
        }
    }

    public boolean isDetailPaneShowing() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            SplitViewFragment splitViewFragment = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
            // On a tablet, detail is showing unless the split view is missing or both of its panes
            // are empty. On a phone, it is showing when a MainFragment fills the menu frame, or a
            // MainFragment or MessageFragment fills the content frame.
            return !(null == splitViewFragment || splitViewFragment.isPaneEmpty(MainFragment.TAG) && splitViewFragment.isPaneEmpty(MessageFragment.TAG));
        } else {
            if (getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MainFragment) {
                return true;
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return fragment instanceof MainFragment || fragment instanceof MessageFragment;
            }
        }
    }

    /**
     * Reports the paused flag that onResume and onStart branch on.
     */
    public boolean getRefreshPending() {
        return this.paused;
    }

    public void launchMeetingScreen(FragmentManager manager) {
        Logger.info("HomeScreenActivity", "Launching Meeting Screen");
        MeetingFragment meetingFragment = new MeetingFragment();
        FragmentTransaction ft;
        if (manager == null)
            ft = getSupportFragmentManager().beginTransaction();
        else
            ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, meetingFragment, MeetingFragment.TAG);
        ft.addToBackStack(MeetingFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * Method used to store the Clicked Item.
     */
    public void setSelectedPosition(int position) {
        // The position is stored in badgeCount.
        this.badgeCount = position;
    }

    public void fetchContactDetails(LinkBean.Link link, boolean isForceLinkOpen, boolean showProgress) {
        Logger.debug("HomeScreenActivity", "Fetch contact details ");

        if (showProgress) {
            AppHelper.showProgressDialog(HomeScreenActivity.this, "");
        }
        // The current contact is looked up in the store first, then in the database by IMP id,
        // then by user id. It may still be null when passed on.
        Contact currentContact = ContactStore.getInstance().findContact(ContactStore.getInstance().getCurrentUserId());
        if (currentContact == null) {
            ContactDatabase iContactDatabase = ((IrisApp) getApplicationContext()).getContactDatabase();
            if (iContactDatabase != null) {
                UserProfileData upd = AppStartup.getInstance().getUserProfile();
                if (upd != null) {
                    String userImpId = upd.getImpId();
                    if (!TextUtils.isEmpty(userImpId)) {
                        currentContact = iContactDatabase.findByUserId(userImpId);
                    }
                    String userName = upd.getUserId();
                    if (currentContact == null && !TextUtils.isEmpty(userName)) {
                        currentContact = iContactDatabase.findByUserId(userName);
                    }
                }
            }
        }
        openWebLink(currentContact, link, isForceLinkOpen);
    }

    /**
     * Reports the backgroundMode flag.
     */
    public boolean getUpgradeInProgress() {
        return backgroundMode;
    }

    public void openMessage(MessageBean messageBean) {
        this.openConversation(messageBean, false, 0);
    }
}
