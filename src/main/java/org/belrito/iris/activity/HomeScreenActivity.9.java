package org.belrito.iris.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lib.core.util.log.Logger;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.ucaas.connect.R;
import com.google.android.gms.common.api.GoogleApiClient;

import client.core.service.tracking.ScreenTracker;
import client.core.service.manager.VoicemailManager;
import client.core.service.callbacks.ActivityCallbacks;
import client.core.service.callbacks.LocationCallback;
import client.core.service.helpers.LocationHelper;
import client.core.service.helpers.NotificationManager;
import client.core.service.helpers.RecentCallsManager;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.datamodel.db.GroupData;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.CallLogFragment;
import org.belrito.iris.fragments.ConferenceParticipantsFragment;
import org.belrito.iris.fragments.ContactProfileBackFragment;
import org.belrito.iris.fragments.ContactProfileFragment;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.ContentFragment2;
import org.belrito.iris.fragments.DialingServiceFragment;
import org.belrito.iris.fragments.GroupMemberFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.ParticipantFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SharedPrefs;

public class HomeScreenActivity extends AlertActivity implements View
.OnClickListener, GoogleApiClient
.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, ActivityCallbacks, ActivityListener, MenuItem.OnMenuItemClickListener, View.OnLongClickListener, MenuAdapter.SlideMenuListener{

    private Toolbar toolbar;
    private Toolbar toolbar2;
    private String currentTitle;
    private TextView titleView;

    private String currentScreen = null;
    private MenuAdapter menuAdapter;
    private Drawable defaultNavIcon;
    private LocationCallback locationListener;

    /**
     * Created on the thread that builds the activity, normally the main thread, so posted work
     * runs there after the current message.
     */
    private Handler handler = new Handler();

    MenuItem searchMenuItem;
    private DrawerLayout drawerLayout;
    private boolean flagged = false;

    public void popBackStackExcept() {
        DeploymentModel.TargetType landingPage = getLandingPage();

        // Stays null for any target type the switch does not list. equalsIgnoreCase(null) is
        // false, so in that case only MainFragment entries are kept.
        String landingPageName = null;

        switch (landingPage) {
            case WEB_VIEW:
                landingPageName = WebViewFragment.TAG;
                break;
            case MESSAGING:
                landingPageName = MainFragment.TAG;
                break;
            case RECENT_CALLS:
                landingPageName = RecentCallsFragment.TAG;
                break;
            case DIAL_PAD:
                landingPageName = ContentFragment.TAG;
                break;
        }

        // popBackStack only queues each pop, so the entry count and indexes stay the same while
        // this loop runs. An inclusive pop removes the named entry and every entry added after it,
        // which can include a kept landing-page entry that sits higher in the stack.
        for(int i=0; i< getSupportFragmentManager().getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry existingFragment = getSupportFragmentManager().getBackStackEntryAt(i);

            if (existingFragment.getName().equalsIgnoreCase(landingPageName) == false &&
                    existingFragment.getName().equalsIgnoreCase(MainFragment.TAG) == false) {

                getSupportFragmentManager().popBackStack(existingFragment.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public void updateOutgoingCallOption() {
        if (menuAdapter != null) {
            DrawerMenuItem item = menuAdapter.findItem(this.getResources().getInteger(R.integer.menu_use_voip));

            if (item != null) {

                // The item is checked only when voicemail is enabled and the outgoing call option
                // equals 3.
                boolean targetOnNet = VoicemailManager.getInstance().isEnabled() &&
                        CallSettings.getInstance().getOutgoingCallOption() == 3;

                Logger.d("HomeScreenActivity", "Outgoing Call Option :" + targetOnNet);
                item.setChecked(targetOnNet);
                refreshSliderUi();
            }
        }
    }

    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Find the currently focused view, so we can grab the correct window token from it.
            View view = this.getCurrentFocus();
            // With no focused view there is no window token, so the keyboard is left as it is. Any
            // failure here is logged, not thrown.
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.e("HomeScreenActivity", e.getMessage(), e);
        }
    }

    public void showDialingService(FragmentManager fragmentManager) {
        Logger.i("HomeScreenActivity", "Launching Dialing Service Screen");

        Fragment dialingServiceFragment = new DialingServiceFragment();

        // A null manager means the activity's own fragment manager.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R
                .anim.slide_out_right);
        transaction.replace(R.id.content_frame, dialingServiceFragment, DialingServiceFragment.TAG);
        transaction.addToBackStack(DialingServiceFragment.TAG);
        // commitAllowingStateLoss lets this run after state has been saved, but the transaction is
        // then not kept if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void updateVoicemailCount() {
        Logger.d("HomeScreenActivity", "update vm count");
        refreshSliderUi();
        updateHamburgerIcon();
    }

    public void setRecentCallsEnabled(boolean enabled) {
        Fragment recentCallsFragment = null;

        // Where the recent calls fragment lives depends on the landing page and device type. If
        // the fragment found is not a RecentCallsFragment, the manager is left unchanged.
        if (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS) {
            recentCallsFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        } else {

            if (getResources().getBoolean(R.bool.isTablet)) {
                FragmentManager fragmentManager = getDialogFragmentManager();

                if (fragmentManager != null) {

                    recentCallsFragment = fragmentManager.findFragmentByTag(RecentCallsFragment.TAG);
                }
            } else {

                recentCallsFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }

        if (recentCallsFragment instanceof RecentCallsFragment) {

            RecentCallsManager voiceMailManager = RecentCallsManager.getInstance();
            voiceMailManager.setEnabled(enabled);
        }

    }

    public void showDialPadForType(int actionId, int dialPadType, FragmentManager fragmentManager) {
        Logger.i("HomeScreenActivity", "Launching Dialpad Fragment");

        Fragment dialPadFragment = new ContentFragment();

        Bundle args = new Bundle();
        // Each call adds a new dial pad fragment carrying these arguments and does not reuse an
        // existing one.
        args.putInt("sip_type", actionId);
        args.putInt("type", dialPadType);
        dialPadFragment.setArguments(args);

        FragmentTransaction transaction;

        if (fragmentManager == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = fragmentManager.beginTransaction();
        }

        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R
                .anim.slide_out_right);
        transaction.replace(R.id.content_frame, dialPadFragment, ContentFragment.TAG);
        transaction.addToBackStack(ContentFragment.TAG);
        transaction.commitAllowingStateLoss();

        hideFromAccessibility();

    }

    public void dismissDialog() {
        BaseDialogFragment webLinkFragment = (WebLinkFragment) getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG);

        // Dismissing the web link dialog also leaves search mode. Without that dialog, the
        // fragment overlay is dismissed instead.
        if (webLinkFragment != null) {
            webLinkFragment.dismiss();
            setSearchMode(false);
        } else {
            dismissFragmentOverlay(false);
        }
    }

    public void showDialPad(Bundle arguments, FragmentManager fragmentManager) {

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        popFragmentByTag(ContentFragment.TAG);

        resetNavigation();
        Fragment dialPadFragment;

        if (arguments == null) {
            arguments = new Bundle();
        }

        // On tablets, when the landing page is not the dial pad, a request with no "fragmentId"
        // (-1 means absent) is sent to the main dialog fragment with id 2002. A caller that
        // already supplied an id goes past this step and builds the dial pad inline.
        if (getLandingPage() != DeploymentModel.TargetType.DIAL_PAD) {

            if (getResources().getBoolean(R.bool.isTablet)) {

                if (arguments.getInt("fragmentId", -1) == -1) {
                    arguments.putInt("fragmentId", 2002);
                    showMainDialogFragment(arguments);
                    return;
                }
            }
        }

        FragmentTransaction transaction;


        transaction = fragmentManager.beginTransaction();

        currentScreen = "DialPad";
        ScreenTracker.getInstance().setScreen(currentScreen);

        int fragmentId;

        // When the dial pad is the landing page it replaces the menu frame without animation.
        // Otherwise it slides into the content frame.
        if (getLandingPage() == DeploymentModel.TargetType.DIAL_PAD) {
            resetNavigation();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentId = R.id.menu_frame;
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R
                    .anim.slide_out_right);
            fragmentId = R.id.content_frame;
        }

        dialPadFragment = fragmentManager.findFragmentByTag(ContentFragment.TAG);

        // Only a newly created dial pad gets these arguments and a back stack entry. A dial pad
        // found by tag is reused with its old arguments, and its replace is not added to the back
        // stack.
        if (dialPadFragment == null) {
            Logger.d("HomeScreenActivity", "DialpadFragment not found");
            dialPadFragment = new ContentFragment();
            dialPadFragment.setArguments(arguments);
            transaction.addToBackStack(ContentFragment.TAG);
        } else {
            Logger.d("HomeScreenActivity", "DialpadFragment found");
        }

        transaction.replace(fragmentId, dialPadFragment, ContentFragment.TAG);

        transaction.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    /**
     * Clear notification
     */
    public void clearNotification() {
        NotificationManager.Notification n = NotificationManager.getInstance().getNotification(200);

        if (n != null) {
            // The tag is set before cancelling. The lookup by id 200 returns null when there is
            // nothing to cancel.
            n.setTag("HomeScreenActivity");

            NotificationManager.getInstance().cancel(n);
        }
    }

    public void postConfigDownloaded() {
        // Posted so that onConfigDownloaded runs on the handler's thread, whichever thread calls
        // this.
        handler.post(() -> {
            onConfigDownloaded();
        });
    }

    /**
     * Sets up the search action of the given menu and its expand and collapse handling.
     *
     * @param menu
     */
    public void setupSearchMenu(final Menu menu) {

        /* Associate searchable configuration with the SearchView */
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        AppHelper.tintIcon(searchItem.getIcon(), R.color.PrimaryText);
        AppHelper.setDrawerIndicator(R.drawable.action_top_nav_arrow, R.color.PrimaryText);
        MenuItemCompat.setContentDescription(searchItem, getString(R.string.ctd_searchButton));
        searchItem.setOnActionExpandListener(new MenuItem
                .OnActionExpandListener() {

            private void collapseMainToolbar() {
                toolbar.collapseActionView();
            }

            private void collapseSearchToolbar() {
                toolbar2.collapseActionView();
                toolbar2.findViewById(R.id.toolbar_cancel).setVisibility(View.GONE);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Logger.i("HomeScreenActivity", "Setting visibility of FAB button to visible based on search option expansion");

                final FragmentManager dialogFragmentManager = getDialogFragmentManager();

                // Fragments are looked up in the dialog manager first, then the split view child
                // manager, then the activity's manager.
                FragmentManager fragmentManager = dialogFragmentManager != null ? dialogFragmentManager : getSplitViewChildFragmentManager();
                fragmentManager = fragmentManager != null ? fragmentManager : getSupportFragmentManager();
                Fragment child = fragmentManager.findFragmentById(R.id.content_frame);

                if (child instanceof ContentFragment2) {

                    dismissFragmentOverlay(getResources().getBoolean(R.bool.isTablet));
                } else if (child instanceof MainFragment) {

                    MainFragment manager = (MainFragment) child;
                    manager.setSearchActive(true);
                    // The toolbar collapse is posted so that it runs after this collapse callback
                    // has returned, not inside it.
                    new Handler().post(() -> collapseMainToolbar());
                }

                child = fragmentManager.findFragmentById(R.id.menu_frame);

                if (child instanceof MainFragment) {

                    MainFragment manager = (MainFragment) child;
                    manager.setSearchActive(true);
                    showOverlay(false, null, -1);
                    new Handler().post(() -> collapseSearchToolbar());
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Logger.i("HomeScreenActivity", "Setting visibility of FAB button to invisible based on search option expansion");
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(HomeScreenActivity.this);

                FragmentManager dialogFragmentManager = getDialogFragmentManager();
                dialogFragmentManager = dialogFragmentManager != null ? dialogFragmentManager : getSplitViewChildFragmentManager();
                dialogFragmentManager = dialogFragmentManager != null ? dialogFragmentManager : getSupportFragmentManager();

                Fragment child = dialogFragmentManager.findFragmentById(R.id.menu_frame);

                if (child instanceof MainFragment) {

                    MainFragment manager = (MainFragment) child;
                    manager.setSearchActive(false);
                }

                return true;
            }
        });

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                FragmentManager dialogFragmentManager = getDialogFragmentManager();
                // Unlike the expand and collapse handlers, the focus handler skips the split view
                // child manager. It falls back straight to the activity's manager.
                dialogFragmentManager = dialogFragmentManager != null ? dialogFragmentManager : getSupportFragmentManager();

                Fragment currentScreen = dialogFragmentManager.findFragmentById(R.id.content_frame);
                if (currentScreen != null && currentScreen instanceof ContentFragment2) {
                    ((ContentFragment2) currentScreen).setSearchFocus(b);
                }
            }
        });
        if (searchManager != null && getComponentName() != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo
                    (getComponentName()));
        }
        // The query field stays expanded inside the action view instead of showing only the search
        // icon.
        searchView.setIconifiedByDefault(false);

        // onBackPressed keeps this item to collapse an expanded search before doing any other back
        // navigation.
        searchMenuItem = menu.findItem(R.id.action_search);
    }

    public void showMainFragment(FragmentManager fragmentManager) {

        Fragment mainFragment = new ContentFragment2();

        FragmentTransaction transaction;

        if (fragmentManager == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = fragmentManager.beginTransaction();
        }

        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R
                .anim.slide_out_right);

        transaction.replace(R.id.content_frame, mainFragment, ContentFragment2.TAG);
        transaction.addToBackStack(ContentFragment2.TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void loadContactSortSettings() {
        // Stored sort values apply only when "contactDisplaySortSettings" is true. Both default to
        // true if missing.
        if (SharedPrefs.getBoolean("contactDisplaySortSettings", false)) {

            AppHelper.displayFirstNameFirst = SharedPrefs.getBoolean("displayFirstNameFirst", true);
            AppHelper.sortByFirstName = SharedPrefs.getBoolean("sortByFirstName", true);
        } else {

            AppHelper.resetContactSortSettings();
        }
    }

    public void onLocationReady(LocationCallback locationListener) {

        // Location updates for the given listener are requested only through
        // LocationHelper.runWithPermission.
        LocationHelper.runWithPermission(this, () -> requestLocationUpdates(locationListener));
    }

    public void scheduleDeferredUpdate() {

        // Posted so that initHomeScreen runs later on the handler's thread, not during the
        // caller's current step.
        handler.post(() -> initHomeScreen());
    }

    public void showGroupMember(FragmentManager fragmentManager, GroupData groupData) {
        Logger.i("HomeScreenActivity", "Launching Group Member from group data");

        GroupMemberFragment callLogFragment = new GroupMemberFragment();
        callLogFragment.setGroup(groupData);

        FragmentTransaction transaction;

        // Only the default manager gets slide animations. A caller-supplied manager replaces the
        // fragment without them.
        if (fragmentManager == null) {
            transaction = getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R
                .anim.slide_in_left, R.anim.slide_out_right);
        } else {
            transaction = fragmentManager.beginTransaction();
        }

        transaction.replace(R.id.content_frame, callLogFragment, GroupMemberFragment.TAG);
        transaction.addToBackStack(GroupMemberFragment.TAG);
        transaction.commitAllowingStateLoss();
    }

    public void requestNewSipCall() {
        Logger.i("HomeScreenActivity", "Request New Sip Call");
        requestSipAction(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("HomeScreenActivity", "[onActivityResult] requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + (data != null ? data.toString() : ""));
        super.onActivityResult(requestCode, resultCode, data);

        // Results with code 10112 return early. Every other code falls through and may also be
        // forwarded to a showing UserProfileFragment.
        if (requestCode == 1020) {
            CallLogFragment fragment = (CallLogFragment) getSupportFragmentManager().findFragmentByTag(CallLogFragment.TAG);

            if (fragment != null) {
                fragment.refreshCallLog();
            }
        } else if (requestCode == 10010) {
            // Only RESULT_OK and RESULT_CANCELED change the location listener. Any other result
            // code leaves it as it is.
            if (resultCode == Activity.RESULT_OK) {
                if (locationListener != null) {
                    Logger.d("HomeScreenActivity", "Location::log Device Location service is accepted");
                    locationListener.setEnabled(true);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.d("HomeScreenActivity", "Location::log Device Location service is rejected");
                if (locationListener != null) {
                    locationListener.disable();
                }
            }
        } else if (requestCode == 10020) {

            // The default screen opens only when the returned data carries id 1012. A null intent
            // is ignored.
            if (data != null && data.getIntExtra("id", -1) == 1012) {
                openDefaultScreen();
            }
        } else if (requestCode == 10112) {
            AppHelper.openDeviceSettings(this, false);
            return;
        }

        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(UserProfileFragment.TAG);


        // The result is forwarded only while the profile dialog is visible or its dialog window is
        // showing.
        if (fragment != null && (fragment.isVisible() || (fragment.getDialog() != null && fragment.getDialog().isShowing()))) {

            if (fragment instanceof UserProfileFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling goes in a fixed order: split view, then the drawer, then the expanded
        // search, then the content and menu frames. Each earlier step that acts returns without
        // reaching the later ones.
        SplitViewFragment splitViewFragment = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");

        if (splitViewFragment != null && splitViewFragment.isAdded()) {
            // closeDetail runs only when the split view is not active. The split view fragment is
            // dismissed in both cases.
            if (!AppHelper.isSplitViewActive()) {
                splitViewFragment.closeDetail();
            }

            splitViewFragment.dismiss();
            return;
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            Logger.i("HomeScreenActivity", "Closing the Navigation Drawer");
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if (this.searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            Logger.i("HomeScreenActivity", "Closing the Expanded SearchView");

            searchMenuItem.collapseActionView();
        } else {

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);

            // With nothing in the content frame and a landing-page fragment in the menu frame,
            // back sends the task to the background instead of finishing the activity.
            if (isContentFrameEmpty()) {
                if (fragment instanceof MainFragment || fragment instanceof WebViewFragment || fragment instanceof RecentCallsFragment
                    || fragment instanceof ContentFragment) {

                    // handle landing page back navigation
                    if (fragment instanceof WebViewFragment && ((WebViewFragment) fragment).canGoBack()) {

                        Logger.d("HomeScreenActivity", "handel landing web page back navigation");
                        return;
                    }

                    Logger.i("HomeScreenActivity", " Move the task containing this activity to the back of the activity stack");
                    this.moveTaskToBack(true);
                    return;
                }
            } else {

                Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                if (contentFragment != null) {

                    // A message or contact profile screen only resets the menu fragment's search
                    // here. It still falls through to the normal back handling below.
                    if (contentFragment instanceof MessageFragment) {

                        if (fragment instanceof MainFragment) {
                            ((MainFragment) fragment).resetSearch(true);
                        }
                    } else if (contentFragment instanceof ContactProfileFragment || contentFragment instanceof ContactProfileBackFragment) {
                        if (fragment instanceof RecentCallsFragment) {
                            ((RecentCallsFragment) fragment).clearSearch();
                            ((RecentCallsFragment) fragment).setSearchMode(true);
                        }
                    } else if (contentFragment instanceof ParticipantFragment) {
                        ((ParticipantFragment) contentFragment).close();
                        return;
                    } else if (contentFragment instanceof ConferenceParticipantsFragment) {
                        ((ConferenceParticipantsFragment) contentFragment).handleBackPressed();
                        return;
                    }
                }
            }


            try {
                getSupportFragmentManager().executePendingTransactions();
                // executePendingTransactions runs first so that transactions queued by
                // commitAllowingStateLoss are on the back stack before the default back handling
                // reads it. Any exception from either call is swallowed, so a back press can end
                // up doing nothing.
                super.onBackPressed();
            } catch (Exception e) {
                // failures while navigating back are ignored
            }
        }
    }
}
