package org.belrito.iris.activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.android.base.ui.fragment.RefreshableFragment;
import core.android.base.logging.Logger;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.ucaas.connect.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import e.a.l;

import client.app.services.analytics.AnalyticsTracker;
import client.app.services.voicemail.VoicemailManager;
import client.app.services.user.UserSession;
import client.app.services.callbacks.ActivityCallbacks;
import client.app.services.callbacks.LocationStatusListener;
import client.app.services.data.AppStartup;
import client.app.services.data.ContactRepository;
import client.app.services.data.MessageStore;
import client.app.services.data.NotificationStore;
import client.app.services.data.StartupTasks;
import client.app.services.data.WindowRegistry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.AppNavigator;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.fragments.BaseChatFragment;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.ChatListFragment;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.fragments.ContentFragment2;
import org.belrito.iris.util.SessionFlags;
import org.belrito.iris.util.SharedPrefs;
import org.belrito.iris.util.AppHelper;

public class HomeScreenActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener,
        ActivityCallbacks, ActivityListener, MenuItem.OnMenuItemClickListener,
        View.OnLongClickListener, MenuAdapter.SlideMenuListener {

    private Toolbar toolbar2;
    private String currentTitle;
    private TextView titleView;
    private boolean backgroundMode;
    private AppNavigator authManager;
    private View contentView;
    private ArrayList<DrawerMenuItem> menuItems;
    private MenuAdapter menuAdapter;
    private List<BroadcastReceiver> registeredReceivers = new ArrayList<>();

    private Drawable defaultNavIcon;
    private Status locationStatus;
    private LinkedHashMap<Fragment, Fragment.SavedState> savedFragmentStates = new LinkedHashMap<>();
    private LocationStatusListener locationListener;

    private void refreshMenuState() {
        if (isDialpadEnabled() && menuAdapter != null) {
            if (getTargetTypeOrNull() != DeploymentModel.TargetType.DIAL_PAD) {
                DrawerMenuItem menuItemDial = readSliderItem(this, R.array.menu_dialpad);
                // readSliderItem builds a new item, so contains and indexOf rely on DrawerMenuItem
                // equality. The list entry is replaced with the fresh item carrying the new
                // enabled flag.
                if (menuItems != null && menuItems.contains(menuItemDial)) {
                    // The dial pad item is enabled only while voicemail is not disabled, and this
                    // runs only when the dial pad is not the target screen.
                    boolean isEnabledVM = !(VoicemailManager.getInstance().isVoicemailDisabled());
                    menuItemDial.setEnabled(isEnabledVM);
                    menuItems.set(menuItems.indexOf(menuItemDial), menuItemDial);
                    refreshSliderUi();
                }
            }
            if (getTargetTypeOrNull() == DeploymentModel.TargetType.RECENT_CALLS) {
                RecentCallsFragment recentCallsFragment = (RecentCallsFragment) getSupportFragmentManager().findFragmentByTag(RecentCallsFragment.FRAGMENT_TAG);
                if (recentCallsFragment != null) {
                    recentCallsFragment.refreshList();
                }
            }
            Fragment fragment = null;
            if (getResources().getBoolean(R.bool.isTablet)) {
                FragmentManager fragmentManager = getDialogFragmentManager();
                if (fragmentManager != null) {
                    fragment = fragmentManager.findFragmentByTag(ContentFragment.FRAGMENT_TAG);
                }
            } else {
                fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
            if (fragment != null && fragment instanceof ContentFragment) {
                ContentFragment contentFragment = (ContentFragment) fragment;
                // An emptied content list is closed: as a dialog on tablets, or by popping its
                // back stack entry inclusively on phones.
                if (contentFragment.getCount() == 0) {
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        dismissCommonDialog();
                    } else {
                        try {
                            // popBackStack throws IllegalStateException once the activity state
                            // has been saved. It is ignored here, leaving the empty list on
                            // screen.
                            getSupportFragmentManager().popBackStack(ContentFragment.FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } catch (IllegalStateException e) {
                        }
                    }
                }
            }
        }
    }

    private void onMessageReceived(MessageBean roomMessageBean) {
        openMessage(roomMessageBean);
    }

    /**
     * Clears the previous snapshot, then saves the state of every back stack entry from index
     * start upward. Each entry's name is used as the fragment tag, so entries not named after a
     * fragment tag are skipped. LinkedHashMap keeps the back stack order.
     */
    private void saveBackStackStates(int start, FragmentManager fragmentManager) {
        savedFragmentStates.clear();
        for (int i = start; i < fragmentManager.getBackStackEntryCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(i).getName());
            if (fragment != null) {
                savedFragmentStates.put(fragment, fragmentManager.saveFragmentInstanceState(fragment));
            }
        }
    }

    private void onFastLoginSuccess(Boolean success) throws Exception {
        if (success) {
            completeLogin();
        }
    }

    private void refreshUi() {
        refreshSliderUi();
    }

    private void showListForType(List list, String type) {
        // A type of "chat" in any case selects mode 2. Any other value, including null, selects
        // mode 4.
        showList(false, list, "chat".equalsIgnoreCase(type) ? 2 : 4);
        AppHelper.hideProgress();
    }

    private void onFastLoginError(Throwable throwable) throws Exception {
        logoutUser();
    }

    private void updateVoipMenu(boolean force) {
        // Nothing happens before the content view and adapter exist, or while the activity was
        // launched with "launch_login" set.
        if (contentView != null && !getIntent().getBooleanExtra("launch_login", false) && menuAdapter != null) {
            DrawerMenuItem item = menuAdapter.findItem(getResources().getInteger(R.integer.menu_use_voip));
            boolean useVoip = AppHelper.isVoipEnabled();
            // && binds tighter than ||, so the menu is rebuilt when the VoIP item's presence
            // disagrees with the setting, or when forced. Example: VoIP on and no item found means
            // a rebuild.
            if (useVoip && item == null || !useVoip && item != null || force) {
                Logger.debug("HomeScreenActivity", "VOIP option not listed, update slider menu list");
                updateSliderMenu();
            }
        }
    }

    private void onFirstMessage(ArrayList messages) {
        openMessage((MessageBean) messages.get(0));
    }

    private void onRefreshRequested() {
        refreshSliderUi();
    }

    private void onConfigDownloaded() {
        Logger.debug("HomeScreenActivity", "On config download complete");
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        if (!isWrongFragmentForType(fragment) && fragment instanceof WebViewFragment && getConfigDetails() != null && getConfigDetails().getDeploymentModel() != null) {
            LinkBean.Link landingLink = getConfigDetails().getDeploymentModel().getLandingPageLink();
            if (landingLink != null && !TextUtils.isEmpty(landingLink.getUrl())) {
                WebViewFragment webViewFragment = (WebViewFragment) fragment;
                String landingPageURL = webViewFragment.getLandingPageUrl();
                // When the fragment already shows this landing page with url parameters, only the
                // link object is swapped so the current page stays. Any other case resets the
                // loaded flag and reloads the landing page.
                if (landingLink.getUrl().equals(landingPageURL) && !TextUtils.isEmpty(webViewFragment.getUrlParams())) {
                    webViewFragment.updateLandingPageLink(getConfigDetails().getDeploymentModel().getLandingPageLink());
                } else {
                    Logger.debug("HomeScreenActivity", "Refresh landing page");
                    webViewFragment.setPageLoaded(false);
                    webViewFragment.setLandingPageLink(getConfigDetails().getDeploymentModel().getLandingPageLink());
                    webViewFragment.loadLandingPage();
                }
            }
        }
    }

    private void openLink(final LinkBean.Link link, final String url, final boolean token) {
        try {
            if (backgroundMode) {
                return;
            }
            AppHelper.hideProgress();
            // Mask the BWToken value before logging
            final String newUrl = url.replaceAll("(?i)(\\s*BWToken\\s*)(\\s*=\\s*)([^&]*)", "******");
            Logger.debug("HomeScreenActivity", "encoded url: " + newUrl);
            WebViewFragment webviewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.FRAGMENT_TAG);
            // A token-less link goes to an existing web view fragment. Otherwise the link target
            // picks the handler: "main" retitles a fragment, "csw" refreshes a fragment's status,
            // and anything else opens the url in an external app.
            if (!token && webviewFragment != null) {
                // For the landing page, the full url is stored under "landing_page_url_params" so
                // its parameters can be reused.
                if (link.getUrl().equalsIgnoreCase(webviewFragment.getLandingPageUrl())) {
                    SharedPrefs.putString("landing_page_url_params", url);
                }
                // Fragment and view calls are posted to the UI thread because this method may be
                // reached from a background callback.
                runOnUiThread(() -> webviewFragment.loadUrl(url));
            } else {
                if (link.getTarget() != null && link.getTarget().equalsIgnoreCase("main")) {
                    runOnUiThread(() -> refreshFragmentTitle(url));
                } else {
                    if (link.getTarget() != null && link.getTarget().equalsIgnoreCase("csw")) {
                        runOnUiThread(() -> refreshFragmentStatus(url));
                    } else {
                        AnalyticsTracker.getInstance().trackEvent("Web Link");
                        Intent intentView = new Intent(Intent.ACTION_VIEW);
                        intentView.setData(Uri.parse(url));
                        AppHelper.startExternalActivity(intentView);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("HomeScreenActivity", e.getMessage(), e);
        }
    }

    private String getRoomTitle(MessageBean message) {
        // The other party is the sender for received messages and the recipient for sent ones.
        // When that is the current user, the "my room" title is used.
        String memberUserId = !message.isSender() ? message.getFrom() : message.getTo();
        if (!TextUtils.isEmpty(memberUserId) && memberUserId.equalsIgnoreCase(UserSession.getInstance().getUserId())) {
            return getResources().getString(R.string.my_room);
        }
        Contact contact = TextUtils.isEmpty(memberUserId) ? null : ContactRepository.getInstance().findContact(memberUserId);
        String title = contact != null ? AppHelper.getDisplayName(contact) : null;
        // Falls back to the raw user id when there is no contact or the display name is empty.
        title = !TextUtils.isEmpty(title) ? title : memberUserId;
        return String.format(getString(R.string.others_room), title);
    }

    private void handleLocationSettings(LocationSettingsResult locationSettingsResult) {
        locationStatus = locationSettingsResult.getStatus();
        // Status codes not listed here are ignored, as is SETTINGS_CHANGE_UNAVAILABLE. The status
        // is still kept in locationStatus.
        switch (locationStatus.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Logger.debug("HomeScreenActivity", "Location::log Device Location service is already enabled.");
                if (locationListener != null) {
                    locationListener.onLocationEnabled(locationStatus.getStatusCode() == LocationSettingsStatusCodes.SUCCESS);
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Show the dialog by calling startResolutionForResult()
                    Logger.debug("HomeScreenActivity", "Location::log Requesting for user action to enabled the Device Location service for balanced power accuracy.");
                    // The user's answer comes back to onActivityResult with request code 10010.
                    locationStatus.startResolutionForResult(HomeScreenActivity.this, 10010);
                } catch (IntentSender.SendIntentException e) {
                    Logger.e("HomeScreenActivity", e.getMessage(), e);
                }
                break;
        }
    }

    private void unregisterLocalReceiver(BroadcastReceiver broadcastReceiver) {
        // Only receivers recorded in registeredReceivers are unregistered. The entry is dropped
        // even if unregistering throws, so a failed call is not retried.
        if (registeredReceivers.contains(broadcastReceiver)) {
            try {
                Logger.debug("HomeScreenActivity", "Removed " + broadcastReceiver.getClass().getName());
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                Logger.e("HomeScreenActivity", "Error while unregister local receiver", e);
            }
            registeredReceivers.remove(broadcastReceiver);
        }
    }

    private String encodeUrlParam(String url, boolean queryParam) {
        try {
            // Null becomes an empty string, and the input is returned unchanged when queryParam is
            // false.
            if (url == null) {
                return "";
            }
            return queryParam ? Uri.encode(url, "UTF-8") : url;
        } catch (Exception e) {
            Logger.e("HomeScreenActivity", e.getMessage(), e);
        }
        return url;
    }

    private void onSettingsResult(Boolean fromSettings) throws Exception {
        if (fromSettings) {
            completeLogin();
        }
    }

    private void openLinkWithToken(String urlNoToken, String token, LinkBean.Link link, boolean isBWToken, String pattern) throws Exception {
        Logger.debug("HomeScreenActivity", "After replace LoginToken " + urlNoToken.replaceAll(token, "******&"));
        // The placeholder "%(BWToken)" is matched with the name in any case. pattern is a
        // replaceAll replacement string, so '$' and '\' in it are interpreted. finishLogin runs
        // only after openLink returns.
        openLink(link, urlNoToken.replaceAll("%(\\((?i)BWToken\\))", pattern), isBWToken);
        finishLogin();
    }

    private void unregisterReceiverSafely(BroadcastReceiver broadcastReceiver) {
        if (registeredReceivers.contains(broadcastReceiver)) {
            try {
                Logger.debug("HomeScreenActivity", "Removed " + broadcastReceiver.getClass().getName());
                unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                Logger.e("HomeScreenActivity", "Error while unregister receiver", e);
            }
            registeredReceivers.remove(broadcastReceiver);
        }
    }

    private int countFragments() {
        int fragmentCount = 0;
        // The fragment list may hold null entries, so only non-null fragments are counted.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragmentCount++;
            }
        }
        return fragmentCount;
    }

    private void updateUserName(UserProfileData userProfileData) {
        if (userProfileData != null) {
            try {
                if (!TextUtils.isEmpty(userProfileData.getFirstName()) && !TextUtils.isEmpty(userProfileData.getLastName())) {
                    // Names that AppHelper.isCjkName accepts are joined last name first with no
                    // separator. Other names give "First Last" or "Last, First" depending on
                    // AppHelper.firstNameFirst. The name is set only when both parts are
                    // non-empty, but the profile item is always refreshed.
                    if (AppHelper.isCjkName(userProfileData.getFirstName(), userProfileData.getLastName())) {
                        menuAdapter.getProfileItem().setName(userProfileData.getLastName() + userProfileData.getFirstName());
                    } else {
                        if (AppHelper.firstNameFirst) {
                            menuAdapter.getProfileItem().setName(userProfileData.getFirstName() + " " + userProfileData.getLastName());
                        } else {
                            menuAdapter.getProfileItem().setName(userProfileData.getLastName() + ", " + userProfileData.getFirstName());
                        }
                    }
                }
                menuAdapter.getProfileItem().refresh(getApplicationContext());
            } catch (Exception e) {
                Logger.e("HomeScreenActivity", e.getMessage(), e);
            }
        }
    }

    private void onSessionError(Throwable throwable) throws Exception {
        logoutUser();
    }

    private void onRequestError(Throwable throwable) throws Exception {
        AppHelper.hideProgress();
        Logger.e("HomeScreenActivity", throwable.getMessage(), throwable);
        finishLogin();
    }

    private void resetNavigation2() {
        fetchPresence(0L, true);
        refreshHomeScreen(true);
    }

    /**
     * Walks the whole fragment tree, recursing into the child manager of every added fragment.
     * Only fragments that are attached and added get onStateChanged, and the first matching type
     * wins.
     */
    private void propagateFragmentFlag(FragmentManager fragmentManager, boolean value) {
        if (fragmentManager != null) {
            try {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment != null) {
                        if (fragment.getActivity() != null && fragment.isAdded()) {
                            if (fragment instanceof BaseDialogFragment) {
                                ((BaseDialogFragment) fragment).onStateChanged(value);
                            } else if (fragment instanceof BaseChatFragment) {
                                ((BaseChatFragment) fragment).onStateChanged(value);
                            } else if (fragment instanceof ChatListFragment) {
                                ((ChatListFragment) fragment).onStateChanged(value);
                            } else if (fragment instanceof RefreshableFragment) {
                                ((RefreshableFragment) fragment).onStateChanged(value);
                            }
                        }
                        if (fragment.isAdded()) {
                            propagateFragmentFlag(fragment.getChildFragmentManager(), value);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private int getPasswordWarnDays() {
        ConfigDetailsBean configDetailsBean = AppHelper.getConfigDetailsBean();
        if (configDetailsBean != null) {
            // The resource value serves as the default passed to the config bean and as the result
            // when no bean exists.
            return configDetailsBean.getPasswordExpiryWarnBeforeDays(getResources().getInteger(R.integer.passwordExpiryWarnBeforeDays));
        }
        return getResources().getInteger(R.integer.passwordExpiryWarnBeforeDays);
    }

    private void checkLoginStatus() {
        // An unset LOGIN_STATUS reads as -1, so a logged-in user without a stored status also
        // triggers a login.
        if (AppHelper.isLoggedIn() && SharedPrefs.getInt("LOGIN_STATUS", -1) != 101) {
            performLogin(false);
        }
    }

    private void checkLaunchIntent(final l emitter) throws Exception {
        // fromIntent is TRUE only when authManager handled the launch intent. In that case the app
        // session is initialised before the value is passed to c.
        Boolean fromIntent = Boolean.FALSE;
        if (!authManager.handleLaunchIntent(this, getIntent())) {
            emitter.c(fromIntent);
        } else {
            fromIntent = Boolean.TRUE;
            ((IrisApp) getApplicationContext()).initSession();
            emitter.c(fromIntent);
        }
        emitter.onComplete();
    }

    private void updateHamburgerIcon() {
        // Priority order: notifications, unread voicemail, unread messages (web view target with
        // messaging on), any voicemail, then the plain menu icon.
        if (isShowingRootFragment()) {
            Drawable drawable = null;
            if (NotificationStore.getInstance().getCount() > 0) {
                Logger.verbose("HomeScreenActivity", "Updating the Hamburger Icon");
                drawable = ContextCompat.getDrawable(this, R.drawable.drawer_with_notification);
                if (drawable != null) {
                    // These casts and layer indices require the drawer drawables to be layer lists
                    // with enough layers. drawer_with_notification needs at least four.
                    AppHelper.tintDrawable(((LayerDrawable) drawable).getDrawable(3), R.color.AppNotification);
                    AppHelper.tintDrawable(((LayerDrawable) drawable).getDrawable(1), R.color.PrimaryBackground);
                    AppHelper.tintDrawable(((LayerDrawable) drawable).getDrawable(0), R.color.PrimaryText);
                }
            } else {
                if (VoicemailManager.getInstance().getUnreadVoicemailCount() > 0) {
                    Logger.verbose("HomeScreenActivity", "Updating the VM Hamburger Icon");
                    drawable = ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                    if (drawable != null) {
                        AppHelper.tintDrawable(((LayerDrawable) drawable).getDrawable(0), R.color.PrimaryText);
                    }
                } else {
                    if (getTargetTypeOrNull() == DeploymentModel.TargetType.WEB_VIEW && AppHelper.isMessagingEnabled() && MessageStore.getInstance().getUnreadCount() > 0) {
                        Logger.verbose("HomeScreenActivity", "Updating the Messages Hamburger Icon");
                        drawable = ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                        if (drawable != null) {
                            AppHelper.tintDrawable(((LayerDrawable) drawable).getDrawable(0), R.color.PrimaryText);
                        }
                    } else {
                        if (VoicemailManager.getInstance().getVoicemailCount() > 0) {
                            Logger.verbose("HomeScreenActivity", "Updating the VM Hamburger Icon");
                            drawable = ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                            if (drawable != null) {
                                AppHelper.tintDrawable(((LayerDrawable) drawable).getDrawable(0), R.color.PrimaryText);
                            }
                        } else if (defaultNavIcon == null) {
                            // The plain icon is built and tinted once and then cached. It is used
                            // whenever no badge drawable was chosen.
                            defaultNavIcon = ContextCompat.getDrawable(this, R.drawable.action_menu);
                            AppHelper.tintDrawable(defaultNavIcon, R.color.PrimaryText);
                        }
                    }
                }
            }
            toolbar2.setNavigationIcon(drawable == null ? defaultNavIcon : drawable);
            toolbar2.setNavigationContentDescription(R.string.side_menu_icon);
        }
    }

    private void filterContacts(String query) {
        currentTitle = query;
        FragmentManager fragmentInterface;
        // Looks for the fragment in the dialog manager first, then the split view child manager,
        // then the activity's own manager.
        fragmentInterface = getDialogFragmentManager();
        if (fragmentInterface == null) {
            fragmentInterface = getSplitViewChildFragmentManager();
        }
        if (fragmentInterface == null) {
            fragmentInterface = getSupportFragmentManager();
        }
        Fragment fragment = fragmentInterface.findFragmentById(R.id.content_frame);
        if (fragment instanceof ContentFragment2) {
            ((ContentFragment2) fragment).onSearchQuery(query);
        } else if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).onSearchQuery(query);
        } else {
            // A MainFragment in the menu frame gets the query only when the content frame holds
            // neither searchable type.
            fragment = fragmentInterface.findFragmentById(R.id.menu_frame);
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).onSearchQuery(query);
            }
        }
    }
    private void finishStartup() {
        AppStartup.getInstance().setStage(5);
        refreshOnUiThread();
        scheduleRefresh3();
        if (AppHelper.isVoipSupported()) {
            // The slider menu is rebuilt here only when VoIP is supported.
            updateSliderMenu();
        }
        StartupTasks.run(this);
    }

    private void onStartupComplete(Bundle bundle, long currentTime, Object object) throws Exception {
        if ((Boolean) object) {
            // compareAndSet flips the shared flag only once. Only the first caller gets true and
            // performs the fast login.
            boolean lDoFastLogin = SessionFlags.contentObserverFlag.compareAndSet(false, true);
            // The content observer is registered when restoring from saved state or when doing the
            // fast login.
            boolean lRegisterContentObserver = (bundle != null || lDoFastLogin);
            Logger.debug("HomeScreenActivity", "lDoFastLogin = " + lDoFastLogin + " lRegisterContentObserver = " + lRegisterContentObserver);
            registerListeners();
            scheduleRefresh1();
            layoutContentPane(null);
            setupActivity(bundle, lRegisterContentObserver, lDoFastLogin);
            authManager.processIntent(this, getIntent());
            Log.d("======== ", "HomeScreenActivity onCreate" + (System.currentTimeMillis() - currentTime));
        }
        ((IrisApp) AppHelper.getAppContext()).getNotificationManager().cancel(1002);
    }

    private void layoutContentPane(View view) {
        // With no view given, the first screen is chosen from the deployment target type, falling
        // back to messages.
        if (view == null) {
            if (getTargetTypeOrNull() == DeploymentModel.TargetType.WEB_VIEW) {
                showPrimaryWebFragment(false);
            } else if (getTargetTypeOrNull() == DeploymentModel.TargetType.RECENT_CALLS) {
                launchCallsScreen(null, null);
            } else if (getTargetTypeOrNull() == DeploymentModel.TargetType.DIAL_PAD) {
                showDialPad(null, null);
            } else {
                showMessages();
            }
        }
        updatePlaceholderText();

        // On tablets the pane width is a fraction of the screen width in pixels, truncated.
        // Landscape 1920 gives 640. Portrait 500 gives 300, 800 gives 400, and 1200 gives 516.
        // contentView must already exist here.
        if (getResources().getBoolean(R.bool.isTablet)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (AppHelper.isLandscape()) {
                lp.width = metrics.widthPixels / 3;
            } else {
                if (metrics.widthPixels < 600) {
                    lp.width = (int) (metrics.widthPixels * 0.6);
                } else {
                    if(metrics.widthPixels <= 800) {
                        lp.width = (int) (metrics.widthPixels * 0.50);
                    } else {
                        lp.width = (int) (metrics.widthPixels * 0.43);
                    }
                }
            }
            contentView.setLayoutParams(lp);
        }
        setupLayout();
    }

    private String getMessageTitle(MessageBean message) {
        String userId = AppHelper.isOutgoing(message) ? message.getTo() : message.getFrom();
        String title = WindowRegistry.getInstance().findWindowId(null, userId);
        // Uses the registered window id for the other party if there is one, otherwise the window
        // id stored on the message.
        return title == null ? message.getWindowId() : title;
    }

}
