package org.belrito.iris.activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import shared.android.base.logging.Logger;
import shared.android.base.model.conference.Participant;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.common.calls.Call;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.umslibrary.model.Message;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.ucaas.connect.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import e.a.v.b.a;

import app.core.lib.analytics.Analytics;
import app.core.lib.voicemail.VoicemailManager;
import app.core.lib.session.UserSession;
import app.core.lib.callbacks.ActivityCallbacks;
import app.core.lib.manager.AppStartup;
import app.core.lib.manager.SessionController;
import app.core.lib.contacts.ContactListFragment;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.datamodel.StatusInfo;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.ConferenceParticipantsFragment;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.ContactProfileBackFragment;
import org.belrito.iris.fragments.CallLogFragment;
import org.belrito.iris.fragments.ContactProfileFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.fragments.ContentFragment2;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.util.ContactSyncHelper;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.BrandingUtils;

/**
 * Hosts the drawer menu and routes screens into R.id.content_frame. On tablets (R.bool.isTablet)
 * some destinations go to showTabletContent or the split view instead.
 */
public class HomeScreenActivity extends AlertActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, ActivityCallbacks, ActivityListener, MenuItem.OnMenuItemClickListener, View.OnLongClickListener
        , MenuAdapter.SlideMenuListener {
    private boolean paused;
    private ArrayList<DrawerMenuItem> menuItems;
    private Drawable defaultNavIcon;
    private GoogleApiClient googleApiClient;
    private RecyclerView recyclerView;
    private MenuAdapter menuAdapter;
    private Toolbar toolbar2;
    private RelativeLayout bannerLayout;
    private View contentView;
    private DrawerLayout drawerLayout;
    private TextView emptyStateText;
    private ViewGroup callProgressView;
    private RelativeLayout panelLayout;
    private TextView callRoomButton, joinRoomButton;
    private Toolbar toolbar;
    MenuItem searchMenuItem;
    private Timer timer;
    private OutgoingCallSwitchListener menuCheckListener;
    private Handler handler = new Handler();
    private Runnable fetchContactsTask = () -> ContactSyncHelper.sync(AppStartup.getInstance().getContactStore());
    /**
     * backgroundMode is read when the task runs, not when it is posted, so a task queued in the
     * foreground does nothing if the app has gone to the background by then.
     */
    private Runnable deferredTask = new Runnable() {
        @Override
        public void run() {
            if (!backgroundMode) {
                SessionController.getInstance().checkIdleState();
            }
        }
    };
    private boolean keepSession;

    @Override
    public void onCallUpdated(Call call, boolean isIncoming) {
        if (VoicemailManager.getInstance().isShowing()) {
            VoicemailManager.getInstance().refresh();
        }
    }

    /**
     * Runs deferredTask on the handler's thread after 20000 ms (20 s). Each call queues another
     * run, because nothing here removes an earlier posting.
     */
    public void postDeferredTask() {
        handler.postDelayed(deferredTask, 20000);
    }



    /**
     * The null check under synchronized builds the client at most once per instance, so later
     * calls keep the first client. It is only built here, not connected.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient == null) {
            Logger.info("HomeScreenActivity", "Building Google API Client for GCM");
            googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
    }

    @Override
    public void onMenuPositionChanged(final int position) {

        View view = recyclerView.getChildAt(position);

        // Position 0 never triggers anything. Disabled items and the apps divider are also ignored
        // below.
        if (position == 0) {
            return;
        }

        if (position != RecyclerView.NO_POSITION) {
            DrawerMenuItem menu = menuItems.get(position);
            DrawerMenuItem menuItem = menuItems.get(position);

            if (!menuItem.isEnabled()) {
                return;
            }

            if (menuItem.getId() == getResources().getInteger(R.integer.menu_use_voip)) {
                // With a listener set, the VoIP row only flips its checked state through the
                // listener. The drawer stays open and no screen is launched.
                if (menuCheckListener != null) {
                    menuCheckListener.applyOutgoingOption(menu, !menu.isChecked());
                    return;
                }
                View checkView = view.findViewById(R.id.slideswitch);
                if (checkView != null) {
                    Rect rect = new Rect();
                    checkView.getHitRect(rect);
                    return;
                }
            }

            if (menuItem.getId() == getResources().getInteger(R.integer.menu_divider_apps_id)) {
                return;
            }

            drawerLayout.closeDrawers();

            if (position < 0) {
                return;
            }

            int fragmentId = menuItems.get(position).getId();
            // Tablets show locally handled ids in the tablet content area, with fragmentId and
            // position in the bundle. Phones, and ids not handled locally, go through
            // launchScreen.
            boolean handleTablet = getResources().getBoolean(R.bool.isTablet) &&
                    isMenuHandledLocally(fragmentId);
            if (handleTablet) {
                Bundle bundle = new Bundle();
                bundle.putInt("fragmentId", fragmentId);
                bundle.putInt("position", position);
                showTabletContent(bundle);
            } else {
                launchScreen(position, fragmentId, null, null);
            }
        }
    }

    public void initializeServices() {
        UserSession.getInstance().initialize(null);
    }

    public void refreshCallLog() {
        CallLogFragment callLogFragment = (CallLogFragment) getSupportFragmentManager().findFragmentByTag(CallLogFragment.TAG);
        if (callLogFragment != null) {
            callLogFragment.refresh();
        }
    }

    /**
     * Called by the slide menu; the work is handed to the UI thread.
     */
    @Override
    public void onSlideMenuReady() {
        executeOnUiThread(this::handleSlideMenuReady);
    }

    public void launchMessageScreen(Bundle bundle, FragmentManager fragmentManager) {
        // Nothing is launched while paused. The request is dropped, not queued.
        if (paused) {
            Logger.debug("HomeScreenActivity", "Can't launch app is in background");
            return;
        }
        // On tablets whose landing page is not messaging, the split view takes over. With no split
        // view, or with MainFragment shown in it, the bundle is wrapped under "details" with
        // fragmentId 2008. Otherwise a bundle without fragmentId gets 2009. A bundle that already
        // has a fragmentId falls through to the normal path. On tablets, bundle must not be null.
        if (getResources().getBoolean(R.bool.isTablet) &&
                getLandingPage() != DeploymentModel.TargetType.MESSAGING) {
            SplitViewFragment splitViewFragment = (SplitViewFragment)
                    getSupportFragmentManager().findFragmentByTag("SplitViewFragment");

            if (splitViewFragment == null || splitViewFragment.isFragmentShown(MainFragment.TAG)) {
                Bundle bundle1 = new Bundle();
                bundle1.putBundle("details", bundle);
                bundle1.putInt("fragmentId", 2008);
                launchSplitView(bundle1);
                return;
            } else if (bundle.getInt("fragmentId", -1) == -1) {
                bundle.putInt("fragmentId", 2009);
                launchSplitView(bundle);
                return;
            }
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        MainFragment mainFragment = (MainFragment) fragmentManager.findFragmentByTag(MainFragment.TAG);
        if (mainFragment != null) {
            // Flagged before the message screen replaces it.
            mainFragment.setRefreshPending(true);
        }

        try {
            // The inclusive pop removes any earlier message entry and everything above it. After
            // the add below, only one message screen is on this back stack.
            fragmentManager.popBackStack(MessageFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e1) {
            // No back stack to remove
        }

        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        MessageFragment messageFragment = new MessageFragment();
        messageFragment.setArguments(bundle);
        // Only phones trim the rest of the back stack. Tablets keep it.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            popBackStackExcept();
        }
        fragmentTransaction.replace(R.id.content_frame, messageFragment, MessageFragment.TAG);
        fragmentTransaction.addToBackStack(MessageFragment.TAG);
        // commitAllowingStateLoss lets this run after state is saved. The transaction can then be
        // lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        // A "remove_view" flag dismisses an open CommonDialogFragment, and only on tablets.
        if (getResources().getBoolean(R.bool.isTablet) && bundle.getBoolean("remove_view", false)) {
            BaseDialogFragment commonDialogFragment = (CommonDialogFragment)
                    getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
            if (commonDialogFragment != null) {
                commonDialogFragment.dismiss();
            }
        }
    }

    public void refreshUiOnMainThread() {
        runOnUiThread(this::refreshUi);
    }

    /**
     * Restarts the wait, so only the newest 20 s timer stays live. On timeout the task runs on the
     * Timer's own thread; it only logs and clears the field.
     */
    public void awaitLoginToken() {
        Logger.debug("HomeScreenActivity", "awaitLoginToken...");
        cancelAwaitLoginToken();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug("HomeScreenActivity", "LoginToken wait time out");
                timer = null;
            }
        }, 20000);
    }

    /**
     * Looks in the split view's child fragment manager first, then in the activity's. Returns the
     * shown message's window id, or null when there is no message fragment or no message.
     */
    public String getCurrentUserId() {
        FragmentManager fragmentManager = getSplitViewChildFragmentManager();
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        MessageFragment mf = (MessageFragment) fragmentManager
                .findFragmentByTag(MessageFragment.TAG);
        if (mf != null) {
            Message msg = mf.getMessage();
            if (msg != null) {
                final String chatId = msg.getWindowId();
                return chatId;
            }
        }
        return null;
    }

    /**
     * Earlier participant entries are not popped, so repeated calls stack up on the back stack. A
     * null fragmentManager means the activity's own.
     */
    public void launchConferenceParticipants(Bundle bundle, FragmentManager fragmentManager) {
        Logger.info("HomeScreenActivity", "Launching Conference Participant Fragment");
        ConferenceParticipantsFragment conferenceParticipantFragment = new ConferenceParticipantsFragment();
        conferenceParticipantFragment.setArguments(bundle);

        FragmentTransaction ft = null;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }

        ft.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, conferenceParticipantFragment,
                ConferenceParticipantsFragment.TAG);
        ft.addToBackStack(ConferenceParticipantsFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public void reloadFragments(boolean force) {
        Fragment fragment = null;
        if (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            // The web view landing page reloads only with exactly one back stack entry, unless
            // force is set. A contact list in the content frame is always refreshed.
            if (fragment instanceof WebViewFragment &&
                    (getSupportFragmentManager().getBackStackEntryCount() == 1 || force)) {
                WebViewFragment webViewFragment = (WebViewFragment) fragment;
                webViewFragment.reload();
            }
        }
        fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ContactListFragment) {
            ContactListFragment contactFragment = (ContactListFragment) fragment;
            contactFragment.refresh();
        }
    }

    @Override
    public void showCallLogTab() {
        if (AppHelper.isCallLogEnabled()) {
            Logger.info("HomeScreenActivity", "Show call log Tab");
            VoicemailManager.getInstance().hide();
            launchCallsScreen(null, null);
        }
    }

    public void showConferenceParticipants(Vector<Participant> participants) {
        Bundle bundle = new Bundle();
        // The participants go into the bundle as a Serializable under "participantlist". Tablets
        // use fragmentId 2012. Phones hide voicemail first.
        bundle.putSerializable("participantlist", participants);
        if (getResources().getBoolean(R.bool.isTablet)) {
            bundle.putInt("fragmentId", 2012);
            showTabletContent(bundle);
        } else {
            VoicemailManager.getInstance().hide();
            launchConferenceParticipants(bundle, null);
        }
    }

    @Override
    public void showXsiCall() {
        Logger.info("HomeScreenActivity", "Show Xsi Call");
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. showXsiCall runs after the current message finishes.
        new Handler().post(() -> VoicemailManager.getInstance().showXsiCall());
    }

    public boolean shouldKeepSession() {
        // Messaging landing pages keep the session only when keepSession is set. Every other
        // landing page always keeps it.
        return keepSession || getLandingPage() != DeploymentModel.TargetType.MESSAGING;
    }

    @Override
    public void getUiControls(View panel) {

        drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        toolbar2 = (Toolbar) findViewById(R.id.menu_tool_bar);
        toolbar = (Toolbar) findViewById(R.id.content_tool_bar);
        bannerLayout = (RelativeLayout) findViewById(R.id.network_error_bar);
        contentView = findViewById(R.id.slider);
        recyclerView = (RecyclerView) findViewById(R.id.RecyclerView);
        callProgressView = (ViewGroup) findViewById(R.id.call_progress_bar);
        defaultNavIcon = ContextCompat.getDrawable(this, R.drawable.action_menu);

        // Tinted before it becomes the navigation icon, so the toolbar shows the tinted drawable.
        AppHelper.tintDrawable(defaultNavIcon, R.color.PrimaryText);

        toolbar2.setBackgroundColor(BrandingUtils
                .getBrandedColor(this, R.color.PrimaryBackground));
        toolbar2.setNavigationIcon(defaultNavIcon);

        toolbar.setBackgroundColor(BrandingUtils
                .getBrandedColor(this, R.color.PrimaryBackground));

        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        callRoomButton = (TextView) findViewById(R.id.callRoomId);
        callRoomButton.setOnClickListener(this);
        callRoomButton.setTextColor(BrandingUtils
                .getBrandedColor(this, R.color.TertiaryBackground));
        joinRoomButton = (TextView) findViewById(R.id.joinRoomId);
        joinRoomButton.setOnClickListener(this);
        joinRoomButton.setTextColor(BrandingUtils
                .getBrandedColor(this, R.color.TertiaryBackground));

        panelLayout = (RelativeLayout) findViewById(R.id.rooms_layout_root);

        emptyStateText = (TextView) findViewById(R.id.no_item_selected);
        emptyStateText.setTextColor(BrandingUtils
                .getBrandedColor(this, R.color.DimmedText));
        emptyStateText.setBackgroundColor(BrandingUtils.getBrandedColor(this,
                R.color.ContentBackground));
    }

    public void showContactProfile(Bundle bundle) {
        // A null bundle does nothing. UserSession's user id must not be null. A match opens the
        // user's own profile instead.
        if (bundle != null) {
            if (UserSession.getInstance().getUserId().equalsIgnoreCase(bundle
                    .getString("contactId"))) {
                openUserProfile();
                return;
            }
            bundle.putBoolean("nativeContact", false);

            // With "contentView" set, a RECENT_CALLS landing page pushes the profile onto the back
            // stack. Any other landing page shows it as tablet content 2010.
            if (bundle.getBoolean("contentView", false)) {
                if (getLandingPage() != DeploymentModel.TargetType.RECENT_CALLS) {
                    bundle.putInt("fragmentId",
                            2010);
                    showTabletContent(bundle);
                } else {
                    launchContactProfile(bundle, null);
                }
            } else {
                showContactDetail(bundle);
            }
        }
    }

    public void clearContentFrame() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A ContentFragment2 stays in the frame; any other fragment is removed. The empty state is
        // shown either way.
        if (fragment != null && !(fragment instanceof ContentFragment2)) {
            removeContentFragment(fragment);
        }
        showEmptyContent();
    }

    public void postVoipMenuUpdate(final boolean isRoomCall) {
        // Posting to contentView defers the update to the UI thread. getUiControls must have run
        // first.
        contentView.post(() -> updateVoipMenu(isRoomCall));
    }

    public void launchContactProfile(Bundle bundle, FragmentManager fragmentManager) {
        if (bundle != null) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }

            try {
                // Both profile tags are popped inclusively. At most one profile screen stays on
                // this back stack.
                fragmentManager.popBackStack(
                        ContactProfileFragment.TAG,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.popBackStack(
                        ContactProfileBackFragment.TAG,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException ex) {
                // No back stack to remove
            }

            Logger.info("HomeScreenActivity", "Launching Contact Profile Screen");
            ContactProfileFragment fragment = new ContactProfileFragment();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);

            transaction.replace(R.id.content_frame, fragment, ContactProfileFragment.TAG);
            transaction.addToBackStack(ContactProfileFragment.TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    public void reloadUserProfile() {
        UserProfileData data = AppStartup.getInstance().getUserProfileData();
        // Cached profile data is used when present. Otherwise the profile is fetched and the
        // result goes to handleProfileResponse.
        if (data != null) {
            updateUserName(data);
        } else {
            AppStartup.getInstance().fetchUserProfile(true).w(e.a.c0.a.c()).k(a.c())
                    .s(response -> handleProfileResponse(response)
                            , error -> Logger.error("HomeScreenActivity", "Error while reload avatar", error));
        }
    }

    public void updateMenuStatus(StatusInfo statusInfo) {
        // With no header, the status is not shown anywhere.
        if (menuAdapter.getHeader() != null) {
            menuAdapter.getHeader().update(this, statusInfo);
        }
    }

    public void cancelAwaitLoginToken() {
        // Safe to call repeatedly: a null timer makes it a no-op.
        if (timer != null) {
            Logger.debug("HomeScreenActivity", "cancelAwaitLoginToken...");
            timer.cancel();
            timer = null;
        }
    }

    public void toggleSlidingLayerOnMainThread() {
        runOnUiThread(this::toggleSlidingLayer);
    }

    /**
     * Returns false only for unknown hosts. A null host makes the string switch throw
     * NullPointerException. Known hosts return true even when nothing launches, and analytics then
     * logs "unrecognized scheme". Example: host "dialpad" sets 1009. On phones it goes to
     * launchScreen with position -1, and "OK" is logged.
     */
    public boolean handleDeepLink(Uri uri, View view) {
        // Handles deep links by host name and the optional "ref" query parameter

        String host = uri.getHost();

        String ref = uri.getQueryParameter("ref");

        int fragment = -1;
        String errorMsg = "unrecognized scheme";

        switch (host) {
            case "messages":
                fragment = 1001;
                break;

            case "profile":
                fragment = 1032;
                break;

            case "callroom":
                fragment = 1002;
                break;

            case "groups":
                fragment = 1006;
                break;

            case "favorites":
                fragment = 1005;
                break;

            case "dialpad":
                fragment = 1009;
                break;

            case "callhistory":
                // With call logs disabled, fragment stays -1. Nothing launches, but true is still
                // returned.
                if (AppHelper.isCallLogEnabled()) {
                    fragment = 1010;
                }
                break;

            case "directory":
                fragment = 1007;
                break;

            case "voicemail":
                fragment = 1025;
                break;

            case "weblink":
                Logger.info("HomeScreenActivity", "Launching Support Links fragment");
                ConfigDetailsBean configDetailsBean = getConfigDetails();
                if (configDetailsBean != null) {
                    LinkBean linkBean = configDetailsBean.getLinkBean();
                    // Only a "direct" link type searches links; the type must not be null. Any
                    // other type opens 1018. The first link whose ref equals the "ref" parameter,
                    // ignoring case, wins. Target "main" opens in place; other targets go to
                    // fetchContactDetails.
                    if (linkBean != null && linkBean.getType().equals("direct")) {
                        int size = linkBean.getLinks() != null ? linkBean.getLinks().size() : 0;
                        for (int i = 0; i < size; i++) {
                            String refValue = ((LinkBean.Link) linkBean.getLinks().get(i)).getRef();
                            if (!TextUtils.isEmpty(refValue) && !TextUtils.isEmpty(ref)
                                    && refValue.equalsIgnoreCase(ref)) {
                                LinkBean.Link link = (LinkBean.Link) linkBean.getLinks().get(i);
                                if (link != null && link.getUrl() != null) {
                                    if (link.getTarget() != null
                                            && link.getTarget().equalsIgnoreCase("main")) {
                                        openWebLink(link);
                                    } else {
                                        fetchContactDetails(link, true, true);
                                    }
                                    errorMsg = "OK";
                                    // This break leaves only the for loop. The switch ends at the
                                    // break after the loop.
                                    break;
                                }
                            }
                        }
                    } else {
                        fragment = 1018;
                    }
                }
                break;

            case "availability":
                fragment = 1031;
                break;

            case "location":
                fragment = 1033;
                break;

            case "callsettings":
                fragment = 1034;
                break;

            case "settings":
                fragment = 1015;
                break;

            case "about":
                fragment = 1019;
                break;

            case "close":
                // Returns before the analytics call, so "close" is never logged.
                dismissDialog();
                return true;

            default:
                Logger.debug("DeepLink", "URL not supported");
                return false;
        }

        if (fragment != -1) {
            // Same tablet/phone split as drawer selection, but no position goes into the tablet
            // bundle.
            boolean handleTab = getResources().getBoolean(R.bool.isTablet) &&
                    isMenuHandledLocally(fragment);
            if (handleTab) {
                Bundle bundle = new Bundle();
                bundle.putInt("fragmentId", fragment);
                showTabletContent(bundle);
            } else {
                launchScreen(-1, fragment, null, view);
            }
            errorMsg = "OK";
        }
        Analytics.getInstance().getEventLogger().logDeepLink(uri.toString(), errorMsg);
        return true;
    }

}
