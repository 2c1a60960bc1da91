package org.belrito.iris.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import common.android.base.data.group.ParticipantInfo;
import common.android.base.logging.Logger;
import common.android.base.model.messaging.MessageModel;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.ucaas.connect.R;
import com.google.android.gms.common.api.GoogleApiClient;

import iris.client.core.callbacks.ActivityCallbacks;
import iris.client.core.manager.VoicemailManager;
import iris.client.core.messaging.ChatRepository;
import iris.client.core.services.AppStartup;
import iris.client.core.services.NotificationCustomizationManager;
import iris.client.core.services.NotificationStore;
import iris.client.core.session.UserSession;
import iris.client.core.voicemail.VoicemailFragment;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.customviews.SquaredLinearLayoutManager;
import org.belrito.iris.datamodel.AppNotification;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.AudioCallFragment;
import org.belrito.iris.fragments.CallForwardSettingsFragment;
import org.belrito.iris.fragments.CallLogFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.ContentFragment2;
import org.belrito.iris.fragments.FavouritesFragment;
import org.belrito.iris.fragments.HistoryFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.SettingsFragment;
import org.belrito.iris.fragments.WebLinksFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;
import org.belrito.iris.widget.CallFeatureWidgetProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreenActivity extends AlertActivity implements
    View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    SearchView.OnQueryTextListener,
    ActivityCallbacks,
    ActivityListener,
    MenuItem.OnMenuItemClickListener,
    View.OnLongClickListener,
    MenuAdapter.SlideMenuListener {

    private static final String LOG_TAG = "HomeScreenActivity";
    /**
     * 360000 ms is 6 minutes; applied as the voicemail poll interval each time the drawer opens.
     */
    private static final long REFRESH_INTERVAL = 360000L;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private Toolbar toolbar2;
    private Handler handler = new Handler();
    private GoogleApiClient googleApiClient;
    private ArrayList<DrawerMenuItem> menuItems;
    private MenuAdapter menuAdapter;
    private Dialog dialog;
    private View.OnClickListener clickListener;
    private Intent deferredIntent;
    /**
     * Time of the last presence request in ms; 0 means none has been sent, which lets the first
     * request through.
     */
    private long lastBackgroundTime = 0;
    private boolean refreshing = false;
    private ImageView headerImage;
    private TextView titleView;
    private ViewGroup overlay;
    private AccessibilityManager accessibilityManager;

    /**
     * Refreshes the session only while not logging out and a user profile exists. Otherwise the
     * web view fragment's loading state and progress are cleared, and no link is opened.
     */
    private void openWebLink(final Contact contact,
                             LinkBean.Link link, final boolean autoLogin) {

        Logger.debug(LOG_TAG, "web link replace tag with value");
        if (!AppStartup.getInstance().isLoggingOut() && AppStartup.getInstance().getUserProfile() != null) {
            AppStartup.getInstance().refreshSession();
        } else {
            WebViewFragment weblinkFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);
            if (weblinkFragment != null) {
                weblinkFragment.setLoading(false);
                weblinkFragment.setProgressVisibility(View.GONE);
            }
            return;
        }

        if (AppStartup.getInstance().getLoginDetails() != null && link != null) {
            if (!TextUtils.isEmpty(link.getUrl())) {
                Logger.debug(LOG_TAG, "login Details available");
                String url = link.getUrl();
                // The optional token becomes a required one only for links whose target is "ext".
                // That placeholder then reaches the "%(BWToken)" check below and starts a token
                // fetch. For every other target, "%(OptionalBWToken)" survives to the last replace
                // and becomes "0".
                if (url.contains("OptionalBWToken")) {
                    if ("ext".equalsIgnoreCase(link.getTarget())) {
                        url = url.replaceAll("OptionalBWToken", "BWToken");
                    }
                }
                String sipName = null;

                ConfigDetailsBean configDetails = getConfigDetails();

                if (configDetails != null) {
                    sipName = getConfigDetails().getSipUsername();
                }
                String workPhone = null, mobilePhone = null, extension = null;
                if (contact != null) {
                    workPhone = AppHelper.getPhoneNumber(contact, 2, false);
                    mobilePhone = AppHelper.getPhoneNumber(contact, 8, false);
                    extension = AppHelper.getPhoneNumber(contact, 4, false);
                }

                boolean eValue = link.isEncode();

                // Masks token values before logging: a key ending in "BWToken" or "token", then
                // "=", then the value up to and including the next "&", becomes "******&". For
                // example "a=1&token=abc&b=2" logs as "a=1&******&b=2". Only pairs followed by a
                // later "&" match.
                Logger.debug(LOG_TAG, "Before replace url " + url.replaceAll("(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)", "******&"));
                // Placeholders must start with a literal "%(", but the name inside the parentheses
                // matches in any case, so "%(firstname)" is replaced too. Every value except the
                // language and the optional token goes through encodeUrlParam with this link's
                // encode flag.
                final String urlValue = url.replaceAll("%(\\((?i)BWUserID\\))", encodeUrlParam(AppStartup.getInstance().getUserId(), eValue))
                        .replaceAll("%(\\((?i)FirstName\\))", encodeUrlParam(AppStartup.getInstance().getUserProfile().getFirstName(), eValue))
                        .replaceAll("%(\\((?i)LastName\\))", encodeUrlParam(AppStartup.getInstance().getUserProfile().getLastName(), eValue))
                        .replaceAll("%(\\((?i)Username\\))", encodeUrlParam(sipName, eValue))
                        .replaceAll("%(\\((?i)JID\\))", encodeUrlParam(AppStartup.getInstance().getUserProfile().getImpId(), eValue))
                        .replaceAll("%(\\((?i)EMailAddress\\))", encodeUrlParam(AppStartup.getInstance().getUserProfile().getEmailAddress(), eValue))
                        .replaceAll("%(\\((?i)WorkPhone\\))", encodeUrlParam(workPhone, eValue))
                        .replaceAll("%(\\((?i)MobilePhone\\))", encodeUrlParam(mobilePhone, eValue))
                        .replaceAll("%(\\((?i)Extension\\))", encodeUrlParam(extension, eValue))
                        .replaceAll("%(\\((?i)Language\\))", encodeUrlParam(Locale.getDefault().getLanguage(), eValue))
                        .replaceAll("%(\\((?i)XSP\\))", encodeUrlParam(AppStartup.getInstance().getLoginDetails().getXspUrl(), eValue))
                        .replaceAll("%(\\((?i)OptionalBWToken\\))", "0");

                Logger.debug(LOG_TAG, "After replace url " + urlValue.replaceAll("(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)", "******&"));
                // This check is case-sensitive and runs on the already substituted URL. The token
                // is fetched asynchronously and the link is opened from the callback. When
                // ensureTimerStarted() returns false, this request is dropped and only logged.
                if (urlValue.contains("%(BWToken)")) {
                    if (ensureTimerStarted()) {
                        Logger.debug(LOG_TAG, "Fetch LoginToken");
                        AppStartup.getInstance().fetchLoginToken()
                                .subscribe(loginToken -> openLinkWithToken(urlValue, "(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)", link, autoLogin, loginToken), this::onRequestError);
                    } else {
                        Logger.debug(LOG_TAG, "Fetching LoginToken in progress");
                    }
                } else {
                    openLink(link, urlValue, autoLogin);
                }
            }

        }
    }

    private void updateXsiWidget(Context context) {
        if (AppHelper.isXsiEnabled() && getResources().getBoolean(R.bool.xsiWidgetEnabled)) {
            Logger.debug(LOG_TAG, "update XSI Widget");
            AppHelper.updateWidget(1, CallFeatureWidgetProvider.class);
            // The signed-in notification key depends on whether call-from is enabled or available.
            AppHelper.sendWidgetNotification(HomeScreenActivity.this, AppHelper.isCallFromEnabled() || AppHelper.isCallFromAvailable() ? "notification_signin_call_from" : "notification_signin");
        } else {
            // When signed out or with XSI off, the call control toggle is reset before the widget
            // shows the sign-out state.
            SharedPrefs.putBoolean("call_control_notification", false); //turn off the toggle button when user sign out
            AppHelper.sendWidgetNotification(context, "notification_signout");
            AppHelper.updateWidget(2, CallFeatureWidgetProvider.class);
        }
    }

    private void toggleDrawer(View view){
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * An alert is shown only when the pull call result is false.
     */
    private void showPullCallError(boolean z, Throwable th) throws Exception {
        if (!z) {
            showAlert(getString(R.string.error), getString(R.string.pull_call_error));
        }
    }

    /**
     * The stored expiry is in seconds, hence the multiplication by 1000, and -1 means no expiry is
     * stored. Both conversions truncate: 71 hours 59 minutes left gives 71 hours and then 2 days.
     * A token that is already past expiry gives zero or negative days, which always passes the
     * warn-days check.
     */
    private void checkTokenExpiry() {
        Long tokenExpiryDate = SharedPrefs.getTokenExpiry();

        if (tokenExpiryDate != -1) {
            long tokenExpiryDateInMilliSeconds = tokenExpiryDate * 1000;
            long remainsTime = TimeUnit.MILLISECONDS.toHours(tokenExpiryDateInMilliSeconds - System.currentTimeMillis());
            long remaining_days = TimeUnit.HOURS.toDays(remainsTime);
            Logger.debug(LOG_TAG, "Checking the token expiration to show the dialog asking the user to relogin. [ExpiryDays:" + tokenExpiryDateInMilliSeconds + "]");
            if (remaining_days <= getTokenWarnDays()) {
                AppHelper.showTokenExpiryDialog(this, remaining_days);
            }
        }
    }

    private void setupLayout() {
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The phone listener is attached one second after layout setup.
        handler.postDelayed(() -> attachPhoneListener(), 1000);

        recyclerView.setLayoutManager(new SquaredLinearLayoutManager(this));

        overlay.setOnClickListener(this);

        scheduleDeferredUpdate();

        if(!AppHelper.isUmsDisabled()) {
            resetUmsState();
        }

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                try{
                    if (menuAdapter != null) {
                        VoicemailManager.getInstance().setPollInterval(REFRESH_INTERVAL);
                        hideKeyboard();
                        if (NotificationStore.getInstance().getCount() > 0) {
                            // 0 is View.VISIBLE.
                            menuAdapter.getNotificationHeader().setVisibility(0);
                            // The newest notification is the last in the store's list; the count
                            // check above keeps this index from being -1.
                            AppNotification item = (AppNotification) NotificationStore.getInstance().getNotifications().get(NotificationStore.getInstance().getNotifications().size() - 1);
                            menuAdapter.getNotificationHeader().bind(getApplicationContext(), item);
                        } else {
                            menuAdapter.getNotificationHeader().setVisibility(View.GONE);
                        }

                        // Sharing lastBackgroundTime with other callers means opening the drawer
                        // fetches presence at most once per 10 seconds.
                        fetchPresence(10000, false);
                        if (!AppHelper.isUmsDisabled()) {
                            resetUmsState();
                        }
                        clearNotification();
                        updateRoomButtons();
                        refreshSliderUi();
                    }
                }catch (Exception e){
                    Logger.error("HomeScreenActivity", e.getMessage(), e);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // A web view landing page is resumed only when no content fragment covers it.
                if (isContentFrameEmpty() && getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG);

                    if (fragment != null) {
                        WebViewFragment webViewFragment = (WebViewFragment) fragment;
                        webViewFragment.resumeWebView();
                    }
                }
                // Each time the drawer closes, the menu returns to the top.
                if(recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });


        setNavigationButton(true, null, -1);

        // The listener is created once and reused when the layout is set up again.
        if(this.clickListener == null) {
            this.clickListener = view -> toggleDrawer(view);
        }
        toolbar2.setNavigationOnClickListener(clickListener);

        initToolbar();


        initSlidingLayer();

    }


    /**
     * Returns without showing anything when there is no database helper or the message is not
     * found. Only the display step runs on the UI thread.
     */
    private void loadMessage(String messageId) {
        IrisApp application = (IrisApp) getApplication();

        MessageBean messageBean = null;
        if (application.getDbHelper() != null) {
            messageBean = application.getDbHelper().getMessage(messageId);
        }
        final MessageBean messageBeanFinal = messageBean;
        if (messageBeanFinal == null) {
            return;
        }
        runOnUiThread(() -> showMessage(messageBeanFinal));
    }

    private void refreshPresence2() {
        if (menuAdapter != null) {
            Logger.info(LOG_TAG, "Updating the presence");
            // Clearing the pool makes every row bind again with fresh presence instead of reusing
            // cached views.
            recyclerView.getRecycledViewPool().clear();
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * All steps share one try block, so an exception in any step skips the remaining steps,
     * including the receiver unregistrations, and is only logged.
     */
    private void cleanUpData() {
        Logger.debug(LOG_TAG, "[logout] HomeScreenActivity cleanUpData Started");
        try {
            if (menuAdapter != null && menuItems != null) {
                menuItems.clear();
                refreshSliderUi();
            }

            MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);

            if (mainFragment != null) {
                mainFragment.cleanUp();
            }
            // Only the web view cache clear is posted to the UI thread; the other steps run on the
            // calling thread.
            runOnUiThread(() -> clearWebViewCache());
            clearCookies();
            unregisterLocalReceiver(gcmReceiver);
            unregisterLocalReceiver(doNotDisturbReceiver);
            unregisterLocalReceiver(errorReceiver);
            unregisterLocalReceiver(updateReceiver);
            unregisterReceiverSafely(dataSaverReceiver);
        } catch (Exception exception) {
            Logger.error(LOG_TAG, "[logout] " + exception.getMessage(), exception);
        }
        Logger.debug(LOG_TAG, "[logout] HomeScreenActivity cleanUpData Completed");
    }

    /**
     * Throttles presence requests: a request is skipped if the last one was sent less than
     * "interval" ms ago. The time is stamped when the request is sent, not when it succeeds, so
     * failed requests also count. Without isRefresh the callback is null, and on refresh a failure
     * is ignored.
     */
    private void fetchPresence(long interval, final boolean isRefresh) {
        if (AppHelper.isPresenceEnabled()) {

            if (lastBackgroundTime == 0 || System.currentTimeMillis() - lastBackgroundTime > interval) {
                Callback<PresenceInfoResponse> callback = null;

                if (isRefresh) {
                    callback = new Callback<PresenceInfoResponse>() {
                        @Override
                        public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
                            onPresenceUpdated();
                            if (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
                                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                                if (fragment instanceof WebViewFragment) {
                                    WebViewFragment webViewFragment = (WebViewFragment) fragment;
                                    webViewFragment.reloadPresence();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {
                        }
                    };
                }


                UserSession.getInstance().fetchPresence(callback);
                lastBackgroundTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Looks in the chat repository first, then in the local database. When neither has the
     * message, a participant list is built from the raw ids. Each element of participants must be
     * a String, and the id doubles as the display name. With no messages and no participants,
     * nothing is shown.
     */
    private void openMessage(final String messageId, final String type, final List participants) {
        IrisApp application = (IrisApp) getApplication();
        if (AppHelper.isChatRepositoryEnabled()) {
            MessageModel messageModel = ChatRepository.getInstance().findMessage(messageId);

            if (messageModel != null) {
                MessageBean messageBean = ChatRepository.getInstance().toMessageBean(messageModel);
                runOnUiThread(() -> onMessageReceived(messageBean));
                return;
            }
        }
        ArrayList messageBeans = application.getDbHelper().getMessages(messageId, 1, type);
        if (messageBeans == null || messageBeans.size() == 0) {
            if (participants != null && participants.size() != 0) {
                final List<ParticipantInfo> participantList = new ArrayList<>();
                for (Object obj : participants) {
                    String id = (String) obj;
                    ParticipantInfo participant = new ParticipantInfo();
                    participant.setId(id);
                    participant.setDisplayName(id);
                    participant.setFirstName("");
                    participant.setLastName("");
                    participant.setEmail("");
                    participant.setCompany("");
                    participant.setPhone("");
                    participant.setStatus("");
                    participantList.add(participant);
                }
                runOnUiThread(() -> showListForType(participantList, type));
            }
        } else {
            runOnUiThread(() -> onFirstMessage(messageBeans));
        }
    }


    private void handleProfileResponse(AppHelper.Result response) throws Exception {
        UserProfileData profileData = (UserProfileData) response.getValue();
        if (profileData != null) {
            AppStartup.getInstance().setUserProfile(profileData);

            updateUserName(profileData);
        }
    }

    /**
     * VoicemailFragment counts as full screen only while voicemail is enabled. WebLinksFragment
     * counts only when config details exist and the link type is not "direct".
     */
    private boolean isFullScreenFragment(Fragment fragmentName) {
        if (fragmentName instanceof AudioCallFragment || fragmentName instanceof HistoryFragment
                || fragmentName instanceof ContentFragment2 || fragmentName instanceof ContentFragment
                || fragmentName instanceof CallForwardSettingsFragment
                || fragmentName instanceof FavouritesFragment || fragmentName instanceof CallLogFragment || fragmentName instanceof CallSettingsFragment || fragmentName instanceof SettingsFragment) {
            return true;
        } else if (fragmentName instanceof VoicemailFragment && VoicemailManager.getInstance().isVoicemailEnabled()) {
            return true;
        } else {
            ConfigDetailsBean configDetails = getConfigDetails();
            if (configDetails != null) {
                LinkBean linkBean = configDetails.getLinkBean();
                return (fragmentName instanceof WebLinksFragment) && linkBean != null && !linkBean.getType().equals("direct");
            }
            return false;
        }
    }


    /**
     * A null bundle is ignored. The caller's bundle is modified in place: "nativeContact" is set,
     * and on one path "fragmentId" is set too.
     */
    private void launchContactProfile(Bundle bundle) {
        Logger.info(LOG_TAG, "Launching Contact Profile Screen");
        if (bundle != null) {
            bundle.putBoolean("nativeContact", true);
            if (bundle.getBoolean("contentView", false)) {
                if (getLandingPage() != DeploymentModel.TargetType.RECENT_CALLS) {
                    bundle.putInt("fragmentId", 2011);
                    showMainDialogFragment(bundle);
                } else {
                    addContentFragment(bundle, null);
                }
            } else {
                showContactDetail(bundle);
            }
        }
    }

    /**
     * The fixed ids are always handled here. 1025 is handled here only when voicemail is enabled,
     * and 1018 only when config details exist and the link type is not "direct".
     */
    private boolean isMenuHandledLocally(int menuId) {
        if (menuId == 1005 || menuId == 1006 || menuId == 1007 || menuId == 1009 || menuId == 1013 || menuId == 1014 || menuId == 1015 || menuId == 1034) {
            return true;
        } else if (menuId == 1025 && VoicemailManager.getInstance().isVoicemailEnabled()) {
            return true;
        } else {
            ConfigDetailsBean configDetails = getConfigDetails();

            if (configDetails != null) {
                LinkBean linkBean = configDetails.getLinkBean();
                return menuId == 1018 && linkBean != null && !linkBean.getType().equals("direct");
            }
            return false;
        }
    }


    /**
     * On a tablet with a web view landing page the toolbar is always hidden. With an empty content
     * frame, only tablet landscape keeps the toolbar, and its title, subtitle, count and cancel
     * views are hidden.
     */
    private void updateToolbarVisibility() {
        if (getResources().getBoolean(R.bool.isTablet) && getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
            toolbar.setVisibility(View.GONE);
        } else {
            if (isContentFrameEmpty()) {
                toolbar.setNavigationIcon(null);
                if (getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    hideToolbarView(R.id.unreadcount);
                    hideToolbarView(R.id.toolbar_title);
                    hideToolbarView(R.id.toolbar_subtitle);
                    hideToolbarView(R.id.toolbar_cancel);
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.GONE);
                }
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes link entries and every copy of divider 3 after the first, so repeated calls rebuild
     * the links instead of adding to them. Links are inserted only when that divider is present.
     */
    private void addWebLinks() {
        Logger.debug(LOG_TAG, "create Web link");
        Iterator<DrawerMenuItem> itemItr = menuItems.iterator();
        DrawerMenuItem menuItem;
        boolean isDividerFound = false;
        while (itemItr.hasNext()) {
            menuItem = itemItr.next();
            if (menuItem.getId() == getResources().getInteger(R.integer.menu_support_link_id)) {
                itemItr.remove();
            }
            if (menuItem.getId() == getResources().getInteger(R.integer.menu_divider_id_3)) {
                if (isDividerFound) {
                    itemItr.remove();
                }
                isDividerFound = true;
            }

        }
        ConfigDetailsBean configDetails = getConfigDetails();

        if (configDetails != null) {
            LinkBean linkBean = configDetails.getLinkBean();
            if (linkBean != null && linkBean.isEnabled() && linkBean.getLinkSize() > 0) {

                List<LinkBean.Link> links = linkBean.getLinks();
                ArrayList<DrawerMenuItem> webLinkButtons = null;
                Logger.debug(LOG_TAG, "Link type: " + linkBean.getType());
                if (linkBean.getType().equals("direct")) {

                    if (links != null && links.size() > 0) {

                        webLinkButtons = new ArrayList<>();

                        // Icons cycle by a link's position in the full list, and disabled links
                        // still advance the counter. With links [A on, B off, C on], A gets
                        // weblink_1 and C gets weblink_3.
                        int[] icons = {R.drawable.weblink_1, R.drawable.weblink_2, R.drawable.weblink_3};


                        int counter = 0;
                        for (LinkBean.Link link: links ) {
                            if (link.isEnabled()) {
                                int icon = icons[counter % 3];
                                DrawerMenuItem menuItem1 = new DrawerMenuItem(getResources().getInteger(R.integer.menu_support_link_id), 0, icon);
                                menuItem1.setLink(link);
                                if (NotificationCustomizationManager.getInstance().isCustomized(this)) {
                                    menuItem1.setCustomized(true);
                                } else {
                                    menuItem1.setCustomized(false);
                                }
                                webLinkButtons.add(menuItem1);
                            }
                            counter++;
                        }

                    }
                }
                 else {
                    if (links != null && links.size() > 0) {
                        webLinkButtons = new ArrayList<>();
                        // Any link type other than "direct" collapses all links into one drawer
                        // entry.
                        DrawerMenuItem button = new DrawerMenuItem(getResources().getInteger(R.integer.menu_support_link_id), R.string.support_links, R.drawable.link);
                        webLinkButtons.add(button);
                    }

                }

                if (webLinkButtons != null && webLinkButtons.size() > 0) {
                    Logger.debug(LOG_TAG, "web button links size: " + webLinkButtons.size());


                    DrawerMenuItem dividerItem = new DrawerMenuItem(getResources().getInteger(R.integer.menu_divider_id_3), 0, 0);

                    // The position comes from indexOf, which relies on DrawerMenuItem equality.
                    // When nothing matches (-1), nothing is inserted. Because the new divider goes
                    // in at the old divider's index, the old divider ends up after the links, and
                    // the next call removes it as the duplicate.
                    int index = menuItems.indexOf(dividerItem);

                    // The divider goes in front of the web links, which are inserted at the existing divider
                    webLinkButtons.add(0, dividerItem);
                    if (index != -1) {
                        menuItems.addAll(index, webLinkButtons);
                    }
                }
            }
        }
    }

    /**
     * Both the type and the room title are compared ignoring case.
     */
    private boolean isGroupChatFrom(String groupId, MessageBean messageBean) throws Exception {
        if ("groupchat".equalsIgnoreCase(messageBean.getType()) && groupId.equalsIgnoreCase(getRoomTitle(messageBean))) {
            return true;
        }
        return false;
    }

}
