package org.belrito.iris.activity;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.android.app.logging.Logger;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.umslibrary.model.DeploymentModel.TargetType;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.ucaas.connect.R;
import com.google.android.gms.common.api.GoogleApiClient;

import shared.app.base.manager.VoicemailManager;
import shared.app.base.manager.dialog.CallDialogFragment;
import shared.app.base.callbacks.ActivityCallbacks;
import shared.app.base.data.NotificationStore;
import shared.app.base.data.AppStartup;
import shared.app.base.voicemail.VoicemailFragment;
import java.util.LinkedHashMap;
import java.util.Map;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.datamodel.NavigationItem;
import org.belrito.iris.fragments.AddLocationFragment;
import org.belrito.iris.fragments.AnywhereFragment;
import org.belrito.iris.fragments.AnywhereSettingsFragment;
import org.belrito.iris.fragments.AppearanceFragment;
import org.belrito.iris.fragments.CallForwardRingFragment;
import org.belrito.iris.fragments.CallForwardSettingsFragment;
import org.belrito.iris.fragments.CallFromFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.ContactDetailDialogFragment;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.InCallFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.NewChatDialogFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.SettingsEditFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;

/**
 * Home screen that hosts the main screens in content_frame. On tablets most secondary screens live
 * in the child manager of the "CommonDialogFragment" overlay; on phones they go into the
 * activity's own support fragment manager.
 */
public class HomeScreenActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, ActivityCallbacks, ActivityListener, MenuItem.OnMenuItemClickListener, View.OnLongClickListener, MenuAdapter.SlideMenuListener {
    private static final String TAG = "HomeScreenActivity";
    private Toolbar toolbar;
    private ImageView headerImage;
    private DrawerLayout drawerLayout;
    private ViewGroup callProgressView;
    /**
     * Created with the no-arg constructor during activity construction, so it is bound to that
     * thread's looper. Posted work runs there after the current callback returns.
     */
    private Handler handler = new Handler();
    private Dialog dialog;
    private boolean refreshPending = false;
    private int badgeCount = 0;
    private TextView titleText;
    private TextView titleView;
    private GoogleApiClient googleApiClient;
    /**
     * Insertion order matters: restoreFragments replays the entries in this order, so the last
     * entry put here ends up on top.
     */
    private LinkedHashMap<Fragment, Fragment.SavedState> savedFragmentStates = new LinkedHashMap<>();
    private boolean paused;

    public void openUserProfile() {
        // Nothing opens without a current user. The user is looked up again below, so it is
        // assumed to stay set for the length of this call.
        if (AppStartup.getInstance().getCurrentUser() != null) {
            Logger.info(TAG, "Launching User Profile Screen");
            UserProfileFragment userProfileFragment = new UserProfileFragment();
            Bundle arguments = new Bundle();
            String impId = AppStartup.getInstance().getCurrentUser().getImpId();
            // TextUtils.isEmpty covers both null and "", so either case falls back to the user id.
            arguments.putString("contactId", TextUtils.isEmpty(impId) ? AppStartup.getInstance().getCurrentUser().getUserId() : impId);
            userProfileFragment.setArguments(arguments);
            getFragmentNavigator().showFragment(userProfileFragment, UserProfileFragment.TAG);
        }
    }

    /**
     * A drawable of -1 removes the navigation icon. The listener is only installed when this is
     * not the navigation button. Toolbar visibility is recalculated in both branches.
     */
    public void setNavigationButton(boolean isNavigationButton, View.OnClickListener listener, int drawable) {
        if (isNavigationButton) {
            updateHamburgerIcon();
        } else {
            if (drawable != -1) {
                Drawable backPress = AppHelper.getDrawableWithColor(drawable, R.color.PrimaryText);
                toolbar.setNavigationIcon(backPress);
            } else {
                toolbar.setNavigationIcon(null);
            }
            toolbar.setNavigationOnClickListener(listener);
        }
        updateToolbarVisibility();
    }

    public int getCurrentPosition() {
        return badgeCount;
    }

    public void openVoiceMail() {
        Logger.debug(TAG, "Voice mail action");
        // The drawer is closed before the early return, so tapping voicemail while it is already
        // shown still closes the drawer.
        drawerLayout.closeDrawers();
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        FragmentManager dialogFragmentManager = isTablet ? getDialogFragmentManager() : getSupportFragmentManager();
        // On tablets, voicemail sits inside the common dialog. With no dialog attached the manager
        // is null and voicemail counts as not displayed.
        boolean isVoiceMailDisplayed = dialogFragmentManager != null && dialogFragmentManager.findFragmentById(R.id.content_frame) instanceof VoicemailFragment;
        if (isVoiceMailDisplayed) {
            Logger.debug(TAG, "Voice mail fragment is already in foreground");
            return;
        }
        // Dismiss the contact detail and call dialogs if they are showing.
        Fragment fragment = (getSupportFragmentManager()).findFragmentByTag("ContactDetailDialogFragment");
        if (fragment instanceof ContactDetailDialogFragment) {
            ((ContactDetailDialogFragment) fragment).dismissAllowingStateLoss();
        }
        Fragment calldialogFragment = (getSupportFragmentManager()).findFragmentByTag("calldialogfragment");
        if (calldialogFragment instanceof CallDialogFragment) {
            ((CallDialogFragment) calldialogFragment).dismissAllowingStateLoss();
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            Bundle bundle = new Bundle();
            bundle.putInt("fragmentId", 1025);
            bundle.putInt("position", 0);
            showMainDialogFragment(bundle);
        } else {
            launchScreen(0, 1025, null, null);
        }
    }

    public void openAnywhere(FragmentManager manager) {
        Logger.info(TAG, "Launching AnyWhere Screen");
        AnywhereFragment anywhereFragment = new AnywhereFragment();
        // A null manager falls back to the activity's manager. The four animations are enter,
        // exit, pop-enter and pop-exit, so Back slides the screen out the way it came in.
        manager = manager == null ? getSupportFragmentManager() : manager;
        FragmentTransaction fragTrans = manager.beginTransaction();
        fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragTrans.replace(R.id.content_frame, anywhereFragment, AnywhereFragment.TAG);
        fragTrans.addToBackStack(AnywhereFragment.TAG);
        // This commits even after onSaveInstanceState. If the activity is later recreated from
        // saved state, this transaction can be lost.
        fragTrans.commitAllowingStateLoss();
    }

    public void openWebLink(LinkBean.Link link) {
        Logger.info(TAG, "Launching Web Link View Fragment");
        WebLinkFragment fragment = new WebLinkFragment();
        fragment.setLink(link);
        fragment.setActionListener(null);
        getFragmentNavigator().showFragment(fragment, WebLinkFragment.TAG);
    }

    public void refreshOnUiThread() {
        // Callers may be on a background thread. The refresh is marshalled to the UI thread
        // because it touches views.
        runOnUiThread(() -> refreshRecentCalls());
    }

    public GoogleApiClient getApiClient() {
        return googleApiClient;
    }

    /**
     * Each saved fragment is re-created by class name with its original arguments and saved state,
     * and each is pushed as its own back-stack entry. With three entries, Back walks through all
     * three. A class that cannot be instantiated, for example one without a public no-arg
     * constructor, is logged and skipped. The map is not cleared here.
     */
    public void restoreFragments(FragmentManager fragmManager) {
        if (savedFragmentStates.size() > 0) {
            for (Map.Entry<Fragment, Fragment.SavedState> entry : savedFragmentStates.entrySet()) {
                try {
                    FragmentTransaction ft = fragmManager.beginTransaction();
                    Fragment newFragment = Fragment.instantiate(this, entry.getKey().getClass().getName(), entry.getKey().getArguments());
                    newFragment.setInitialSavedState(entry.getValue());
                    ft.replace(R.id.content_frame, newFragment, newFragment.getClass().getSimpleName());
                    ft.addToBackStack(newFragment.getClass().getSimpleName());
                    ft.commitAllowingStateLoss();
                } catch (Fragment.InstantiationException exception) {
                    Logger.debug(TAG, "InstantiationException");
                }
            }
        }
    }

    public void scheduleRefresh() {
        handler.post(() -> refreshMenuState());
    }

    public TargetType getLandingPage() {
        // The preference holds a TargetType ordinal, with -1 meaning unset. An ordinal outside
        // values() throws, is caught, and falls back to MESSAGING like the unset case.
        int defaultLandingPage = SharedPrefs.getInt("landing_page", -1);
        if (defaultLandingPage != -1) {
            try {
                return TargetType.values()[defaultLandingPage];
            } catch (Exception e) {
                Logger.error(TAG, "Error while get landing page", e);
            }
        }
        return TargetType.MESSAGING;
    }

    public void refreshMessagingFragment() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        FragmentManager fragmentManager = isTablet ? getDialogFragmentManager() : getSupportFragmentManager();
        if (fragmentManager != null) {
            // The cast assumes whatever is tagged VoicemailFragment.TAG is a VoicemailFragment. On
            // tablets nothing happens when no common dialog is attached.
            VoicemailFragment messagingFragment = (VoicemailFragment) fragmentManager.findFragmentByTag(VoicemailFragment.TAG);
            if (messagingFragment != null) messagingFragment.refreshView();
        }
    }

    public void updateHeader(NavigationItem model) {
        titleText.setText(model.getTitle());
        if (NotificationStore.getInstance().getCount() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(String.format(getString(R.string.notification_count), NotificationStore.getInstance().getCount()));
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (model.getType() == 1012 || model.getType() == 1018) {
            headerImage.setVisibility(View.VISIBLE);
        } else headerImage.setVisibility(View.GONE);
        applyDataModel(model);
        updateHamburgerIcon();
    }

    /**
     * Returns null when the common dialog is not attached, and every caller has to check for that.
     */
    public FragmentManager getDialogFragmentManager() {
        CommonDialogFragment fragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        if (fragment != null) {
            return fragment.getChildFragmentManager();
        }
        return null;
    }

    public void openAddLocation(String telephoneNumber, FragmentManager manager) {
        Logger.info(TAG, "Launching Add Location Screen");
        Fragment addLocationFragment = new AddLocationFragment();
        Bundle arg = new Bundle();
        arg.putString("telephonenumber", telephoneNumber);
        addLocationFragment.setArguments(arg);
        manager = manager == null ? getSupportFragmentManager() : manager;
        FragmentTransaction fragTrans = manager.beginTransaction();
        fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragTrans.replace(R.id.content_frame, addLocationFragment, AddLocationFragment.TAG);
        fragTrans.addToBackStack(AddLocationFragment.TAG);
        fragTrans.commitAllowingStateLoss();
    }

    public void onFragmentChanged(Fragment fragment) {
        runWhenReady(this::invalidateOptionsMenu);
        if (fragment instanceof CallDialogFragment) {
            toolbar.setVisibility(View.GONE);
        } else {
            updateToolbarVisibility();
        }
        if (fragment instanceof AddLocationFragment || fragment instanceof AnywhereSettingsFragment || fragment instanceof UserProfileFragment || fragment instanceof CallForwardSettingsFragment || fragment instanceof SettingsEditFragment) {
            TextView save = (TextView) toolbar.findViewById(R.id.toolbar_cancel);
            save.setText(R.string.save);
            save.setVisibility(View.VISIBLE);
            // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth reports the label's
            // natural width before the first layout pass. Without it the width would still be 0
            // here.
            save.measure(0, 0);       //must call measure!
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            int width = save.getMeasuredWidth();
            int navigationWidth = getResources().getDimensionPixelSize(R.dimen.toolbar_nav_icon_width);
            // Example: a 1080 px display, a 200 px Save label and a 168 px navigation icon give
            // 1080 - 200 - 168 - 100 = 612 px for the custom title.
            int toolbarWidth = size.x - width - navigationWidth - 100;
            View customview = toolbar.findViewById(R.id.customToolbarRoot);
            if (customview != null) {
                ViewGroup.LayoutParams params = customview.getLayoutParams();
                params.width = toolbarWidth;
                customview.setLayoutParams(params);
            }
        } else {
            // Hide the toolbar action and let the custom toolbar wrap its content.
            TextView cancel = (TextView) toolbar.findViewById(R.id.toolbar_cancel);
            if (cancel != null) {
                cancel.setText(R.string.cancel);
                cancel.setVisibility(View.GONE);
            }
            View customview = toolbar.findViewById(R.id.customToolbarRoot);
            if (customview != null) {
                ViewGroup.LayoutParams layoutParams = customview.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                customview.setLayoutParams(layoutParams);
            }

        }
        // The configured landing screen gets the hamburger instead of a back arrow. getLandingPage
        // rereads the preference on each comparison.
        if ((getLandingPage() == TargetType.MESSAGING && fragment instanceof MainFragment) || (getLandingPage() == TargetType.WEB_VIEW && fragment instanceof WebViewFragment) || (getLandingPage() == TargetType.RECENT_CALLS && fragment instanceof RecentCallsFragment) || (getLandingPage() == TargetType.DIAL_PAD && fragment instanceof ContentFragment)) {
            setNavigationButton(true, null, -1);
        }
        // This only applies when the web-view landing page is the sole back-stack entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && getLandingPage() == TargetType.WEB_VIEW && fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).setMode(101);
        }
        updateCallProgress();
    }

    public void openChat(boolean fromChatTabFloatingButton, int chatType, String conversationId) {
        NewChatDialogFragment fragment = new NewChatDialogFragment();
        Bundle bundle = new Bundle();
        if (fromChatTabFloatingButton)
            bundle.putBoolean(getString(R.string.from_fab), fromChatTabFloatingButton);
        bundle.putInt("chat_type", chatType);
        bundle.putString("conversation_id", conversationId);
        fragment.setArguments(bundle);
        getFragmentNavigator().showFragment(fragment, NewChatDialogFragment.TAG);
    }


    public void onCallEnded() {
        Logger.debug(TAG, "ended");
        Logger.debug("AutomaticUpdateCheck", "From - onCallended");
        if (refreshPending) {
            refreshPending = false;
        }
        handler.postDelayed(() -> resetNavigation2(), 1000);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void openAnywhereSettings(FragmentManager manager) {
        Logger.info(TAG, "Launching AnyWhere Screen");
        AnywhereSettingsFragment anywhereFragment = new AnywhereSettingsFragment();
        manager = manager == null ? getSupportFragmentManager() : manager;
        FragmentTransaction fragTrans = manager.beginTransaction();
        fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragTrans.replace(R.id.content_frame, anywhereFragment, AnywhereSettingsFragment.TAG);
        fragTrans.addToBackStack(AnywhereSettingsFragment.TAG);
        fragTrans.commitAllowingStateLoss();
    }

    // Pops the current screen from the common dialog's or the activity's back stack.
    public void dismissFragmentOverlay(boolean fromContentFragment) {
        try {
            if (fromContentFragment) {
                FragmentManager childFragmentManager = getDialogFragmentManager();
                if (childFragmentManager != null && childFragmentManager.getBackStackEntryCount() > 0) {
                    if (childFragmentManager.getBackStackEntryCount() == 1) {
                        dismissCommonDialog();
                    } else {
                        childFragmentManager.popBackStackImmediate();
                    }
                }
            } else {
                FragmentManager manager = getSupportFragmentManager();
                if (manager.getBackStackEntryCount() > 1) manager.popBackStackImmediate();
            }
        } catch (Exception e) {
        }
    }

    public void updateCallProgress() {
        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The call-progress bar shows whenever voicemail is enabled, except on phones while a call
        // dialog, in-call screen or ContentFragment is on top of a non-empty content frame.
        if (VoicemailManager.getInstance().isEnabled() && (getResources().getBoolean(R.bool.isTablet) || isContentFrameEmpty() || (!(topFragment instanceof CallDialogFragment) && !(topFragment instanceof InCallFragment) && !(topFragment instanceof ContentFragment)))) {
            setBarColor(R.color.SymbolicRed);
            callProgressView.setVisibility(View.VISIBLE);
        } else {
            TextView txtView = (TextView) callProgressView.findViewById(R.id.callProgressText);
            // The text is cleared so stale text does not reappear when the bar is next shown.
            txtView.setText("");
            setBarColor(R.color.PrimaryBackground);
            callProgressView.setVisibility(View.GONE);
            (new Handler()).postDelayed(this::updateHamburgerIcon, 200);
        }
    }

    public void openAppearance(FragmentManager manager) {
        Logger.info(TAG, "Launching Appearance Fragment");
        AppearanceFragment appearance = new AppearanceFragment();
        getFragmentNavigator().showFragment(appearance, AppearanceFragment.TAG);
    }

    public void setCallProgressText(String text) {
        // Text set while the bar is hidden is dropped, not stored for later.
        if (callProgressView.getVisibility() == View.VISIBLE) {
            TextView txtView = (TextView) callProgressView.findViewById(R.id.callProgressText);
            txtView.setText(text);
        }
    }

    public void openCallForwardRing(int callFordId, FragmentManager manager) {
        Logger.info(TAG, "Launching Call Forward Ring Screen");
        CallForwardRingFragment callForwardRing = new CallForwardRingFragment();
        Bundle arg = new Bundle();
        arg.putInt("call_fwd_id", callFordId);
        callForwardRing.setArguments(arg);
        manager = manager == null ? getSupportFragmentManager() : manager;
        FragmentTransaction fragTrans = manager.beginTransaction();
        fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragTrans.replace(R.id.content_frame, callForwardRing, CallForwardRingFragment.TAG);
        fragTrans.addToBackStack(CallForwardRingFragment.TAG);
        fragTrans.commitAllowingStateLoss();
    }

    public void resetToLandingPage() {
        // popBackStackImmediate is synchronous, so the loop ends exactly when the stack is empty.
        // The landing screen is then opened on top of an empty back stack.
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        TargetType type = getLandingPage();
        if (type == TargetType.WEB_VIEW) {
            // The argument is true only when no config details are available yet.
            showPrimaryWebFragment(getConfigDetails() == null);
        } else if (type == TargetType.RECENT_CALLS) {
            launchCallsScreen(null, null);
        } else if (type == TargetType.DIAL_PAD) {
            showDialPad(null, null);
        } else {
            openContent(null, null);
        }
        updateDrawerSelection();
        getFragmentNavigator().setBackNavigationEnabled(false);
    }

    public void openCallForwardSettings(int callFordId, FragmentManager manager) {
        Logger.info(TAG, "Launching Call Forward Settings Screen");
        CallForwardSettingsFragment callForwardSettings = new CallForwardSettingsFragment();
        Bundle arg = new Bundle();
        arg.putInt("call_fwd_id", callFordId);
        callForwardSettings.setArguments(arg);
        manager = manager == null ? getSupportFragmentManager() : manager;
        FragmentTransaction fragTrans = manager.beginTransaction();
        fragTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragTrans.replace(R.id.content_frame, callForwardSettings, CallForwardSettingsFragment.TAG);
        fragTrans.addToBackStack(CallForwardSettingsFragment.TAG);

        fragTrans.commitAllowingStateLoss();
        hideFromAccessibility();
    }

    public void refreshMenuFragment() {
        // Only the fragment in menu_frame is refreshed, and only while the root screen is showing.
        // Other fragment types there are left alone.
        if (isShowingRootFragment()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).refreshContent();
            } else if (fragment instanceof RecentCallsFragment) {
                ((RecentCallsFragment) fragment).refreshContent();
            } else if (fragment instanceof ContentFragment) {
                ((ContentFragment) fragment).refreshData();
            }
        }
    }

    public void openCallFrom(FragmentManager manager) {
        Logger.info(TAG, "Launching CallFrom Screen");
        CallFromFragment callFrom = new CallFromFragment();
        FragmentTransaction fragmentTransaction;
        // Same fallback as the other openers: a null manager means the activity's own manager.
        fragmentTransaction = manager == null ? getSupportFragmentManager().beginTransaction() : manager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.content_frame, callFrom, "CallFromFragment");
        fragmentTransaction.addToBackStack("CallFromFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void scheduleMenuRefresh() {
        // Posted rather than run inline, so it executes after the current callback has finished.
        handler.post(() -> processPendingIntent());
    }

    public void onVoiceMailCountChanged() {
        Logger.debug(TAG, "update vm count");
        refreshSliderUi();
        updateHamburgerIcon();
    }

    public void openCallSettings(FragmentManager manager) {
        Logger.info(TAG, "Launching CallSettings Fragment");
        CallSettingsFragment FFSettings = new CallSettingsFragment();
        FragmentTransaction transaction = manager == null ? getSupportFragmentManager().beginTransaction() : manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, FFSettings, CallSettingsFragment.TAG);
        transaction.addToBackStack(CallSettingsFragment.TAG);
        transaction.commitAllowingStateLoss();
    }
}
