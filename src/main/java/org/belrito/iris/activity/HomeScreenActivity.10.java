package org.belrito.iris.activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import shared.android.core.base.access.ContentAccess;
import shared.android.core.base.config.UCConfiguration;
import shared.android.core.logging.Logger;
import shared.android.core.model.call.CallTarget;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.ucaas.connect.R;
import com.cisco.uc.PresenceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import e.a.v.b.a;

import client.core.engine.callbacks.ActivityCallbacks;
import client.core.engine.managers.AppStartup;
import client.core.engine.managers.CallLauncher;
import client.core.engine.managers.GoogleApiManager;
import client.core.engine.managers.MeetingManager;
import client.core.engine.managers.ProfileSettingsManager;
import client.core.engine.managers.RoomManager;
import client.core.engine.managers.UnreadCountStore;
import client.core.engine.media.VoicemailManager;
import client.core.engine.presence.PresenceController;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.AppNavigator;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.util.ContactsFetcher;
import org.belrito.iris.util.RootDetector;
import org.belrito.iris.util.AppHelper;

public class HomeScreenActivity extends BaseActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, ActivityCallbacks,
        ActivityListener, MenuItem.OnMenuItemClickListener, View.OnLongClickListener, MenuAdapter.SlideMenuListener {

    private DataChangeObserver contentObserver;
    private AppNavigator authManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    private Toolbar toolbar;
    MenuItem searchMenuItem;
    private DrawerLayout drawerLayout;
    private GoogleApiClient googleApiClient;
    private TextView nameTextView;
    private TextView statusTextView;
    private boolean backgroundMode;
    private boolean paused;
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
    private boolean flagSet = false;
    private Handler handler = new Handler();
    /**
     * The listener is kept in a field so onPause can remove the same instance that was added.
     */
    private PresenceManager.PresenceNotification presenceListener = presence -> onPresenceChanged(presence);
    private Runnable fetchContactsTask = () -> ContactsFetcher.fetch(AppStartup.getInstance().getSettings());
    private Runnable deferredTask = new Runnable() {
        @Override
        public void run() {
            // The room is refreshed only while the app is not in background mode. onDestroy
            // removes this task from the handler.
            if (!HomeScreenActivity.this.backgroundMode) {
                RoomManager.getInstance().refreshRoom();
            }
        }
    };

    @Override
    public void onClick(View pView) {

        switch (pView.getId()) {
            case R.id.slider_header:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                openUserProfile();
                break;

            case R.id.shortcut_more_layout:
                Logger.debug("HomeScreenActivity", "Onclick of More");
                drawerLayout.closeDrawers();
                // Registering, opening and unregistering in one step shows the menu for this click
                // only. The view does not keep a long-press context menu.
                registerForContextMenu(pView);
                openContextMenu(pView);
                unregisterForContextMenu(pView);
                break;

            case R.id.notificationPanel:
            case R.id.more:

                dismissPopups();
                // Both notification entries use the same request code, 10020, so their results are
                // handled alike.
                startActivityForResult(new Intent(this, SystemNotificationsActivity.class), 10020);
                break;

            case R.id.sliderNotificationPanel:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                startActivityForResult(new Intent(this, SystemNotificationsActivity.class), 10020);
                break;

            case R.id.presence_container:
                // The settings fragment opens only when profile settings are available and
                // settings are enabled. Otherwise the user profile opens.
                if (ProfileSettingsManager.getInstance()
                        .isAvailable(this) && AppHelper.isSettingsEnabled()) {
                    showSettingsFragment();
                }
                else {
                    this.openUserProfile();
                }
                break;

            case R.id.shortcut_pull_call_layout:
                drawerLayout.closeDrawers();
                loadUserProfile(false);
                break;

            case R.id.toolbar_cancel:
                dismissFragmentOverlay(false);
                break;

            case R.id.call_progress_bar:
                if (VoicemailManager.getInstance().isActive()) {
                    VoicemailManager.getInstance().showActiveView();
                }
                break;

            case R.id.callRoomId:
                drawerLayout.closeDrawers();

                resetUmsState();

                CallTarget a1 = RoomManager.getInstance().getMyRoom();

                // When the room offers call options, the dialing_service_menu lets the user
                // choose. Otherwise the room is called directly with 1, the same value the
                // voice_call menu item passes.
                if (CallLauncher.getInstance().hasCallOptions(a1)) {
                    registerForContextMenu(pView);
                    openContextMenu(pView);
                    unregisterForContextMenu(pView);
                }
                else {
                    CallLauncher.getInstance().callTarget(HomeScreenActivity.this, a1, 1);
                }
                break;

            case R.id.joinRoomId:
                drawerLayout.closeDrawers();
                resetUmsState();
                showJoinRoom();
                break;
            case R.id.cancel:
                dismissPopups();
                break;
            default:
                break;

        }
    }

    /**
     * Rebuilds the home layout after a configuration change. Nothing happens until the activity
     * state is ready, so a change that arrives during startup leaves the views as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration pConfig) {

        super.onConfigurationChanged(pConfig);
        if (!getActivityState().isReady()) {
            return;
        }
        Logger.debug("HomeScreenActivity", "{=} on configuration changed");
        if (AppHelper.followsSystemAppearance()) {
            applyAppearanceMode();

            // Both fragments are detached before setContentView replaces the view tree.
            // executePendingTransactions makes the detach finish first, so the fragments can later
            // be attached to the new containers. commitAllowingStateLoss does not throw if the
            // state has already been saved.
            FragmentTransaction lFrgTxn = getSupportFragmentManager().beginTransaction();
            Fragment lSliderFrg = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            Fragment lContentFrg = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            lFrgTxn.detach(lSliderFrg);

            if (lContentFrg != null) {
                lFrgTxn.detach(lContentFrg);
            }

            lFrgTxn.commitAllowingStateLoss();

            getSupportFragmentManager().executePendingTransactions();

            setContentView(R.layout.activity_home);
            getUiControls(null);
            layoutContentPane(getWindow().getDecorView()
                    .getRootView());

            initializeViews();

            // The fragments found before the rebuild are attached again. They are now placed in
            // the new menu_frame and content_frame.
            lFrgTxn = getSupportFragmentManager().beginTransaction();
            lFrgTxn.attach(lSliderFrg);

            if (lContentFrg != null) {
                lFrgTxn.attach(lContentFrg);
            }

            lFrgTxn.commitAllowingStateLoss();

            getSupportFragmentManager().executePendingTransactions();

            if (VoicemailManager.getInstance().isActive()) {
                VoicemailManager.getInstance()
                        .refreshView();
                updateCallProgress();
            }

            refreshPhoneNumberFragment(getSupportFragmentManager());
        }

        // A phone without multi-pane hands the change to a scheduled task. A tablet or a
        // multi-pane layout is rebuilt right here.
        if (!getResources().getBoolean(R.bool.isTablet) && !AppHelper.isMultiPaneEnabled()) {
            scheduleTask(this::handlePhoneConfigurationChange);
        }
        else {

            if (getActivityState().shouldUpdateLandingPage()) {
                Logger.debug("HomeScreenActivity", "configuration changed & updating landing page");

                // The back stack is popped immediately until it is empty, so the landing page is
                // rebuilt from a bare stack. The flag is then cleared, and later changes take the
                // detach and attach path instead.
                while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }

                getActivityState().setUpdateLandingPage(false);

                setContentView(R.layout.activity_home);
                getUiControls(null);
                layoutContentPane(getWindow().getDecorView()
                        .getRootView());
                initializeViews();
                return;
            }
            else {
                FragmentTransaction lFrgTxn = getSupportFragmentManager().beginTransaction();
                Fragment lSliderFrg = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                Fragment lContentFrg = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                lFrgTxn.detach(lSliderFrg);

                if (lContentFrg != null) {
                    lFrgTxn.detach(lContentFrg);
                }

                lFrgTxn.commitAllowingStateLoss();

                getSupportFragmentManager().executePendingTransactions();

                setContentView(R.layout.activity_home);
                getUiControls(null);
                layoutContentPane(getWindow().getDecorView()
                        .getRootView());
                initializeViews();

                lFrgTxn = getSupportFragmentManager().beginTransaction();
                lFrgTxn.attach(lSliderFrg);

                // The content fragment is attached again only in portrait or while the content
                // pane is visible. Otherwise it stays detached.
                if (lContentFrg != null && (AppHelper.isPortraitOrientation() || isContentPaneVisible())) {
                    lFrgTxn.attach(lContentFrg);
                }
                lFrgTxn.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();

                if (VoicemailManager.getInstance()
                        .isActive()) {
                    updateCallProgress();
                }

                DeploymentModel.TargetType lLandingPage = getLandingPage();
                // With a web view landing page in portrait, the content frame and its toolbar stay
                // hidden.
                if (lLandingPage == DeploymentModel.TargetType.WEB_VIEW && AppHelper.isPortraitOrientation()) {
                    findViewById(R.id.content_frame).setVisibility(View.GONE);
                    findViewById(R.id.content_tool_bar).setVisibility(View.GONE);
                }

                if (getResources().getBoolean(R.bool.isTablet)) {
                    Fragment lFragment = null;
                    FragmentManager fragmentManager = getDialogFragmentManager();
                    if (fragmentManager != null) {
                        lFragment = fragmentManager.findFragmentByTag(ContentFragment.FRAGMENT_TAG);
                    }
                    // The keyboard comes back only for a content fragment that is visible and
                    // still has a view.
                    if (lFragment != null && lFragment.getView() != null && lFragment.isVisible()) {
                        AppHelper.restoreKeyboard(this, lFragment.getView());
                    }
                }
                clearBackStack();

            }

        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.info("HomeScreenActivity", "Google API Client On Connected");
        GoogleApiManager.getInstance().onClientConnected(googleApiClient);
    }

    /**
     * The error dialog is shown only while the activity is not finishing. getErrorDialog returns
     * null for errors it cannot resolve, and then nothing is shown.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult pResult) {
        Logger.info("HomeScreenActivity", "Google API Client On Failed");
        if (!this.isFinishing()) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            Dialog errorDialog = googleApiAvailability.getErrorDialog(this, pResult.getErrorCode(), 0);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.info("HomeScreenActivity", "Google API Client On Suspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        long start2 = System.currentTimeMillis();
        Logger.debug("HomeScreenActivity", "=============== Starting Homescreen activity " + System.currentTimeMillis());
        Log.d("======== ", "HomeScreenActivity onCreate" + (System.currentTimeMillis() - start2));
        super.createWithLayout(R.layout.activity_home, savedInstanceState);
        Logger.debug("HomeScreenActivity", "onCreate");
        applyBackgroundColor(R.color.PrimaryBackground);

        boolean lDoFastLogin;
        boolean lRegisterContentObserver = true;

        // The rooted-device check runs only on a fresh start (no saved state), so a recreated
        // activity is not stopped again.
        if (savedInstanceState == null && getResources().getBoolean(R.bool.should_prevent_running_on_rooted_device)
                && RootDetector.isRooted()) {
            Toast.makeText(this, getString(R.string.application_not_compatible_with_rooted_devices), Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }
        authManager = ((IrisApp)getApplicationContext()).getNavigator();
        // Logout and de-register intents log out and finish the activity before any UI is built.
        if ("action_logout".equals(getIntent().getAction())
                || "action_de_register".equals(getIntent().getAction())) {
            performLogout(false);
            finish();
            return;
        }

        getUiControls(null);
        if (!getIntent().hasExtra("launch_login")) {
            // Startup is completed in onStartupComplete from checkLaunchIntent. When the intent
            // carries "launch_login", the same steps run inline below instead.
            e.a.k_2.l(emitter -> checkLaunchIntent(emitter)).Q(e.a.c0.a.a()).F(a.c())
                    .M(obj -> onStartupComplete(savedInstanceState, start2, obj));
        }
        else {

            // compareAndSet lets only the first caller start the fast login. Every later instance
            // gets false. The content observer is registered either on a restore or by the
            // instance that started the fast login.
            lDoFastLogin = org.belrito.iris.util.LoginFlags.fastLoginStarted.compareAndSet(false, true);
            lRegisterContentObserver = (savedInstanceState != null) || lDoFastLogin;
            Logger.debug("HomeScreenActivity", "lDoFastLogin = " + lDoFastLogin + " lRegisterContentObserver = "
                    + lRegisterContentObserver);

            registerListeners();
            initializeViews();

            layoutContentPane(null);

            setupActivity(savedInstanceState, lRegisterContentObserver, lDoFastLogin);

            scheduleRefresh4();
            processLaunchIntent(getIntent());

            finishStartup();
            Log.d("======== ", "HomeScreenActivity onCreate" + (System.currentTimeMillis() - start2));
        }
    }


    /**
     * The meeting invite menu appears only for shortcut_more_layout and only when invites are
     * enabled. The guest link item is shown only when the link is not empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view,
                                    ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        MenuInflater lMenuInf = getMenuInflater();

        UCConfiguration lAdapter = CallController.getInstance()
                .getUCConfiguration();

        if (lAdapter.isMeetingInviteEnabled() && view.getId() == R.id.shortcut_more_layout) {
            lMenuInf.inflate(R.menu.send_meeting_invite_menu, contextMenu);

            if (!TextUtils.isEmpty(lAdapter.getGuestJoinLink())) {
                contextMenu.findItem(R.id.copyGuestJoinLink)
                        .setVisible(true);
            }
            else {
                contextMenu.findItem(R.id.copyGuestJoinLink)
                        .setVisible(false);
            }
        }

        // A room, a WebView or a slider view gets the dialing menu.
        if (view.getId() == R.id.callRoomId || view instanceof WebView || view.getId() == R.id.slider) {
            lMenuInf.inflate(R.menu.dialing_service_menu, contextMenu);
        }

        // For a slider, the number stored in the view tag is attached to every menu item as
        // "callingNumber". onMenuItemClick reads it back from there.
        String lMsgTo = null;
        if (view.getId() == R.id.slider) {
            lMsgTo = (String) view.getTag(R.id.data);
        }

        int lMax = contextMenu.size();
        for (int i = 0; i < lMax; i++) {
            contextMenu.getItem(i)
                    .setOnMenuItemClickListener(this);
            if (!TextUtils.isEmpty(lMsgTo)) {
                Intent iCallVia = new Intent();
                iCallVia.putExtra("callingNumber", lMsgTo);
                contextMenu.getItem(i)
                        .setIntent(iCallVia);
            }
        }
    }

    /* Creates the options menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        setupSearchMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.debug("HomeScreenActivity", "HomeScreenActivity onDestroy Started");

        try {
            // Handler.hasCallbacks exists only from API 29. Below that, removeCallbacks is called
            // directly, which is harmless when nothing is queued.
            if (Build.VERSION.SDK_INT >= 29) {
                if (handler.hasCallbacks(this.deferredTask)) {
                    handler.removeCallbacks(this.deferredTask);
                }
            }
            else {
                handler.removeCallbacks(this.deferredTask);
            }
        }
        catch (Exception e) {
        }

        // Voicemail is released with the background flag before super.onDestroy runs.
        if (VoicemailManager.isCreated()) {
            VoicemailManager.getInstance()
                    .release(backgroundMode);
        }
        super.onDestroy();
        cancelTask(fetchContactsTask);
        Logger.debug("HomeScreenActivity", "HomeScreenActivity onDestroy Completed");

        try {
            if (contentObserver != null) {
                // The content resolver is unregistered only when ContentAccess allows it. The
                // unread count store is unregistered whenever an observer exists.
                if (ContentAccess.isAllowed()) {
                    getContentResolver().unregisterContentObserver(contentObserver);
                }

                UnreadCountStore.getInstance()
                        .unregisterObserver(contentObserver);
            }
        }
        catch (Exception pE) {
            Logger.error("HomeScreenActivity", "Error while unregister observer", pE);
        }

        unregisterLocalReceiver(gcmReceiver);
        unregisterLocalReceiver(doNotDisturbReceiver);
        unregisterLocalReceiver(errorReceiver);
        unregisterLocalReceiver(updateReceiver);

        unregisterReceiverSafely(dataSaverReceiver);
        unregisterReceiverSafely(connectivityReceiver);

        if (clipChangeListener != null) {
            ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE))
                    .removePrimaryClipChangedListener(clipChangeListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed on key down, and the overflow menu is opened on key up.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true; // <- indicates that we handled the event
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toolbar.showOverflowMenu();
            return true; // <- indicates that we handled the event
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onLongClick(View pView) {
        // A long press on the room calls with 4097, while a plain click passes 1.
        if (pView.getId() == R.id.shortcut_call_room_layout || pView.getId() == R.id.callRoomId) {
            drawerLayout.closeDrawers();
            CallTarget a1 = RoomManager.getInstance().getMyRoom();
            CallLauncher.getInstance().callTarget(this, a1, 4097);
            return true;
        }
        return false;
    }

    /**
     * An item carrying "callingNumber" calls that number. Without it, the user's own room is
     * called. Every item is reported as handled, including unknown ids.
     */
    @Override
    public boolean onMenuItemClick(MenuItem pMenuItem) {
        Intent menuIntent = pMenuItem.getIntent();
        String lMsgTo = null;
        if (menuIntent != null && menuIntent.hasExtra("callingNumber")) {
            lMsgTo = menuIntent.getStringExtra("callingNumber");
        }
        switch (pMenuItem.getItemId()) {
            case R.id.copyMyRoomInvitation:
                Logger.debug("HomeScreenActivity", "Onclick of Copy My Room Invitation");
                String lStr = MeetingManager.getInstance().getRoomInvitation();
                // An empty invitation or link shows a toast instead of copying or emailing.
                if (!TextUtils.isEmpty(lStr)) {
                    AppHelper.copyToClipboard(this, lStr);
                }
                else {
                    Toast.makeText(this, getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.copyGuestJoinLink:
                Logger.debug("HomeScreenActivity", "Onclick of Copy Guest Join Link");
                String lStr1 = MeetingManager.getInstance().getGuestJoinLink();
                if (!TextUtils.isEmpty(lStr1)) {
                    AppHelper.copyToClipboard(this, lStr1);
                }
                else {
                    Toast.makeText(this, getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.emailMyRoomInvitation:
                Logger.debug("HomeScreenActivity", "Onclick of Email My Room Invitation");
                String lMessage = MeetingManager.getInstance().getRoomInvitation();
                if (!TextUtils.isEmpty(lMessage)) {
                    AppHelper.sendEmail(this, String.format(getString(R.string.myroom_invitation_subject),
                            (getString(R.string.app_full_name))), lMessage, null, null);
                }
                else {
                    Toast.makeText(this, getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.voice_call:
                Logger.debug("HomeScreenActivity", "Establishing voice call");
                if (!TextUtils.isEmpty(lMsgTo)) {
                    CallLauncher.getInstance().callNumber(this, lMsgTo, 1);

                }
                else {
                    CallTarget a1 = RoomManager.getInstance().getMyRoom();
                    CallLauncher.getInstance().callTarget(this, a1, 1);
                }
                break;

            case R.id.video_call:
                Logger.debug("HomeScreenActivity", "Establishing video call");
                if (!TextUtils.isEmpty(lMsgTo)) {
                    CallLauncher.getInstance().callNumber(this, lMsgTo, 2);
                }
                else {
                    CallTarget a1 = RoomManager.getInstance().getMyRoom();
                    CallLauncher.getInstance().callTarget(this, a1, 2);
                }
                break;

            default:
                break;
        }
        return true;
    }


    @Override
    protected void onNewIntent(Intent pIntent) {

        // New intents are ignored while the activity is finishing.
        if (isFinishing()) {
            Logger.debug("HomeScreenActivity", "Activity is finishing...");
            return;
        }

        Logger.debug("HomeScreenActivity", "onNewIntent called " + pIntent.getAction());

        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }

        // action_logout logs out and finishes the activity. action_de_register logs out but keeps
        // the activity open. Neither intent is passed on to the handlers below.
        if ("action_logout".equals(getIntent().getAction())
                || "action_de_register".equals(getIntent().getAction())) {
            performLogout(false);
            if ("action_logout".equals(getIntent().getAction())) {
                finish();
            }
            return;
        }

        authManager.handleIntent(this, pIntent);
        MeetingManager.getInstance().handleIntent(this, pIntent);
        handleCallingIntent(pIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        // While flagSet is true, option items are reported as not handled.
        if (flagSet) {
            return false;
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    protected void onPause() {

        // The presence listener is removed only when presence is enabled.
        if (AppHelper.isPresenceEnabled()) {
            PresenceController.getInstance().removeListener(presenceListener);
        }

        if (VoicemailManager.isCreated()) {
            VoicemailManager.getInstance()
                    .getController(this)
                    .pause();
        }


        super.onPause();
        CallLauncher.getInstance().onActivityPaused();
        // paused is set only after super.onPause and the call launcher have run.
        paused = true;

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Posting the setup makes it run after the current resume pass has finished.
        handler.post(this::onResumeSetup);
    }

    /*
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search item is stored again each time the menu is prepared, so it refers to the
        // current menu.
        searchMenuItem = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }
}
