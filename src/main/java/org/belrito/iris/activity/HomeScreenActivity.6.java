package org.belrito.iris.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import client.common.base.logging.Logger;
import client.common.base.model.contact.ContactInfo;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.ucaas.connect.R;
import com.cisco.uc.Presence;
import com.google.android.gms.common.api.GoogleApiClient;

import core.app.base.analytics.ScreenTracker;
import core.app.base.call.VoicemailManager;
import core.app.base.callbacks.ActivityCallbacks;
import core.app.base.manager.AppStartup;
import core.app.base.manager.ContactManager;
import core.app.base.manager.MessageStore;
import core.app.base.manager.WindowRegistry;
import core.app.base.notification.ScfNotificationManager;
import core.app.base.session.UserSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.fragments.AutoConfigBwksFragment;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.CallLogFragment;
import org.belrito.iris.fragments.ContactDetailDialogFragment;
import org.belrito.iris.fragments.ContactProfileBackFragment;
import org.belrito.iris.fragments.ContactProfileFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.NewCallFragment;
import org.belrito.iris.fragments.NewChatDialogFragment;
import org.belrito.iris.fragments.OptionsDialogFragment;
import org.belrito.iris.fragments.PhoneNumberFragment;
import org.belrito.iris.fragments.SettingsFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.SharedPrefs;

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
  private Dialog dialog;
  private AccessibilityManager accessibilityManager;
  private ImageView headerImage;
  private boolean active;
  /**
   * pendingIntent waits for the screen to be active or config to load. startIntent holds an intent
   * received while paused.
   */
  private Intent pendingIntent, startIntent, deferredIntent;
  private boolean refreshMessages;
  private Toolbar toolbar, toolbar2;
  private RecyclerView recyclerView;
  private TextView titleText;
  private boolean backgroundMode;
  private boolean paused;
  private boolean flagSet = false;
  private String currentScreen = null;
  private boolean refreshRequested = false;

  private void dismissDialogs() {
    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
      if (fragment instanceof DialogFragment) {
        ((DialogFragment) fragment).dismiss();
      }
    }
  }

  private void joinRoomFromSideMenu() {
    Logger.d("HomeScreenActivity", "Joing room from side menu");
    // Room type 2 opens the room URL. An empty URL shows a toast. Any other type joins or leaves
    // the in-app room.
    if (WindowRegistry.getInstance().getRoomType(UserSession.getInstance().getUserId()) == 2) {
      String webexUrl =
          WindowRegistry.getInstance().getWebexUrl(null, UserSession.getInstance().getUserId());

      if (!TextUtils.isEmpty(webexUrl)) {
        AppHelper.openWebexUrl(webexUrl);
      } else {
        Logger.d("HomeScreenActivity", "Webex url is empty");
        Toast.makeText(
                this, getString(R.string.room_info_not_available), Toast.LENGTH_LONG)
            .show();
      }
    } else {
      ContactInfo ownContactInfo = ContactManager.getInstance().getOwnContactInfo();
      if (ownContactInfo == null) {
        Logger.d("HomeScreenActivity", "ownContactInfo is null");
        return;
      }
      String roomId =
          WindowRegistry.getInstance().getRoomId(ownContactInfo.getId(), ownContactInfo.getName());
      if (roomId != null) {
        // Check if the person is in the room
        // If yes, then the next action is leave, else join.
        if (MessageStore.getInstance().isRoomActive(roomId)) {
          Logger.d("HomeScreenActivity", "Room is active called leaveRoom");
          MessageStore.getInstance().leaveRoom(roomId, false);
        } else {
          Logger.d("HomeScreenActivity", "Room is not active called joinRoom");
          joinRoom(roomId, ownContactInfo.getName());
        }
      } else {
        Logger.d("HomeScreenActivity", "joinRoom --- roomId is null");
      }
    }
    // Reached after both branches, but skipped by the early return when own contact info is
    // missing. A null roomId is only logged and still refreshes the slider.
    refreshSliderUi();
  }

  private void checkPhoneNumberPrompt() {
    // Prompt for a phone number only when none is stored yet
    if (TextUtils.isEmpty(SharedPrefs.getPhoneNumber(null)) && !AppHelper.isPhoneNumberSkipped()) {
      ConfigDetailsBean configDetailsBean = AppHelper.getConfigDetails();
      if (configDetailsBean != null && configDetailsBean.isPhoneNumberEnabled()) {
        showPhoneNumberScreen();
      }
    }
  }

  private void handleVoicemailAction() {
    if (VoicemailManager.getInstance().hasVoicemail()) {
      // With voicemail present but no voicemail config, nothing happens. The dial pad opens only
      // when there is no voicemail.
      if (AppStartup.getInstance().getVoicemailConfig() != null) openVoiceMail();
    } else {
      Bundle bundle = new Bundle();
      bundle.putInt("type", 0);
      showDialPad(bundle, null);
    }
  }

  private void showSettingsFragment() {
    SettingsFragment fragment = new SettingsFragment();
    getDialogHelper().showFragment(fragment, SettingsFragment.TAG);
  }

  private void showContentCopiedToast() {
    Toast.makeText(this, getString(R.string.content_copied), Toast.LENGTH_SHORT)
        .show();
  }

  private void onPresenceChanged(Presence presence) {
    refreshPresence();
  }

  public void resetNavigation() {
    AppHelper.hideProgress();
  }

  public void showNativeContactDetails(Bundle bundle, FragmentManager fm) {
    if (fm == null) fm = getSupportFragmentManager();
    // popBackStack throws IllegalStateException once state is saved. The pops are then skipped,
    // and the new screen is still committed. Popping both tags inclusively keeps earlier profile
    // screens from piling up under the new one.
    try {
      fm.popBackStack(
          ContactProfileBackFragment.TAG,
          FragmentManager.POP_BACK_STACK_INCLUSIVE);
      fm.popBackStack(
          ContactProfileFragment.TAG,
          FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } catch (IllegalStateException ignored) {
    }
    Logger.i("HomeScreenActivity", "Launching Contact Details Screen for Native contacts");
    Fragment fragment = new ContactProfileBackFragment();
    fragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    fragmentTransaction.setCustomAnimations(
        R.anim.slide_in_right,
        R.anim.slide_out_left,
        R.anim.slide_in_left,
        R.anim.slide_out_right);
    fragmentTransaction.replace(
        R.id.content_frame,
        fragment,
        ContactProfileBackFragment.TAG);
    fragmentTransaction.addToBackStack(ContactProfileBackFragment.TAG);
    // Committing with state loss allowed lets this run after onSaveInstanceState. The change may
    // be lost if the activity is later restored.
    fragmentTransaction.commitAllowingStateLoss();
  }

  public void showConversationSummary(Bundle bundle, FragmentManager fm) {
    if (bundle == null)
      bundle = new Bundle();
    if (getLandingPage() == DeploymentModel.TargetType.MESSAGING) {
      popFragmentByTag(MainFragment.TAG);
    }

    // On tablets outside messaging landing, without a fragmentId, the summary is shown through the
    // split view, marked with fragmentId 2008, instead of a frame.
    if (getLandingPage() != DeploymentModel.TargetType.MESSAGING
        && getResources().getBoolean(R.bool.isTablet)
        && bundle.getInt("fragmentId", -1) == -1) {
      bundle.putInt("fragmentId", 2008);
      showSplitView(bundle);
    } else {
      if (fm == null) fm = getSupportFragmentManager();
      FragmentTransaction transaction = fm.beginTransaction();
      int frameId;
      // Outside messaging landing, and without an explicit fragmentId, the screen slides into
      // content_frame. Otherwise it goes into menu_frame with no transition.
      if (getLandingPage() != DeploymentModel.TargetType.MESSAGING
          && bundle.getInt("fragmentId", -1) == -1) {
        transaction.setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            R.anim.slide_in_left,
            R.anim.slide_out_right);
        frameId = R.id.content_frame;
      } else {
        resetNavigation();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        frameId = R.id.menu_frame;
      }
      currentScreen = "Conversation Summary";
      Fragment fragment = fm.findFragmentByTag(MainFragment.TAG);
      // An existing MainFragment is reused and its arguments are replaced in place. Only a new one
      // is added to the back stack, so showing it again does not grow the stack. If the existing
      // fragment has null arguments, the new bundle is not applied.
      if (fragment == null) {
        Logger.d("HomeScreenActivity", "MessagesFragment not found");
        // Create new MainFragment
        fragment = new MainFragment();
        fragment.setArguments(bundle);
        transaction.addToBackStack(
            MainFragment.TAG);
      } else {
        Logger.d("HomeScreenActivity", "MessagesFragment found");
        if (fragment.getArguments() != null) {
          fragment.getArguments().clear();
          fragment.getArguments().putAll(bundle);
        }
      }
      transaction.replace(frameId, fragment, MainFragment.TAG);
      ScreenTracker.getInstance().trackScreen(currentScreen);
      transaction.commitAllowingStateLoss();
      invalidateOptionsMenu();
    }
  }

  public void requestSipAction(int actionType) {
    Bundle bundle = new Bundle();
    bundle.putInt("type", actionType);
    // Tablets open the main dialog with fragmentId 2003. Phones prepare a new call and push
    // NewCallFragment.
    if (getResources().getBoolean(R.bool.isTablet)) {
      bundle.putInt("fragmentId", 2003);
      showMainDialogFragment(bundle);
    } else {
      VoicemailManager.getInstance().prepareNewCall();
      showNewCallFragment(bundle, null);
    }
  }

  public void updateMessagesFragment(boolean isCallAdded) {
    // The split view's child manager is tried first. The activity's manager is used when that
    // returns null.
    FragmentManager fm = getSplitViewChildFragmentManager();
    if (fm == null) fm = getSupportFragmentManager();
    Fragment fragment = fm.findFragmentById(R.id.menu_frame);
    if (fragment instanceof MainFragment) {
      ((MainFragment) fragment).updateCallState(isCallAdded);
    }
  }

  public void showNewCallFragment(Bundle bundle, FragmentManager fm) {
    // An open contact detail dialog is closed, and any expanded action view collapsed, before the
    // new call screen is pushed.
    BaseDialogFragment contactDetailDialogFragment =
        (ContactDetailDialogFragment)
            getSupportFragmentManager()
                .findFragmentByTag("ContactDetailDialogFragment");
    if (contactDetailDialogFragment != null) {
      contactDetailDialogFragment.dismiss();
    }
    if (toolbar != null) {
      toolbar.collapseActionView();
    }
    Logger.i("HomeScreenActivity", "Launching New Call Fragment");
    Fragment fragment = new NewCallFragment();
    fragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction;
    if (fm == null) {
      fragmentTransaction = getSupportFragmentManager().beginTransaction();
    } else {
      fragmentTransaction = fm.beginTransaction();
    }
    fragmentTransaction.setCustomAnimations(
        R.anim.slide_in_right,
        R.anim.slide_out_left,
        R.anim.slide_in_left,
        R.anim.slide_out_right);
    fragmentTransaction.replace(
        R.id.content_frame,
        fragment,
        NewCallFragment.TAG);
    fragmentTransaction.addToBackStack(NewCallFragment.TAG);
    fragmentTransaction.commitAllowingStateLoss();
  }

  public void setDialog(Dialog dialog) {
    this.dialog = dialog;
  }

  public void launchNewChatWithoutShareText(boolean isFab, List<?> members, int type) {
    Logger.i("HomeScreenActivity", "Launching new chat window without share text");
    toolbar.collapseActionView();
    launchNewChat(isFab, members, type, null);
  }

  public void launchNewChat(boolean isFab, List<?> members, int type, String text) {
    NewChatDialogFragment newChatFragment = new NewChatDialogFragment();
    Bundle args = new Bundle();
    if (isFab) {
      // The flag is stored only when true, under a key taken from a string resource.
      args.putBoolean(getString(R.string.from_fab), isFab);
    }
    args.putInt("chat_type", type);
    // Members are stored only when non-empty. The list must implement Serializable, or the cast
    // throws ClassCastException.
    if (members != null && members.size() > 0) {
      args.putSerializable("members", (Serializable) members);
    }
    // The shared text may be null, which is the case for every call from the method without share
    // text.
    args.putString("shared_text", text);
    newChatFragment.setArguments(args);
    getDialogHelper().showFragment(newChatFragment, NewChatDialogFragment.TAG);
  }

  public void setOverflowButtonColor() {
    final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
    // The listener stays registered until a layout pass finds a non-null first view matching the
    // overflow description. An empty result, a null first view or an exception leaves it in place
    // to retry on the next layout. Any non-null first view removes it, even when that view is
    // neither image type.
    decorView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            try {
              final ArrayList<View> outViews = new ArrayList<View>();
              // The overflow button is found by its content description matching R.string.more. If
              // that text differs from the toolbar's overflow description, nothing is ever found
              // and the listener is never removed.
              decorView.findViewsWithText(
                  outViews,
                  getResources().getString(R.string.more),
                  View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
              if (outViews.isEmpty()) {
                return;
              }
              if (outViews.get(0) == null) return;
              if (outViews.get(0) instanceof AppCompatImageView) {
                final AppCompatImageView overflow =
                    (AppCompatImageView) outViews.get(0);
                // Horizontal padding comes from dimens, and vertical padding is zero.
                overflow.setPadding(
                    (int)
                        getResources()
                            .getDimension(R.dimen.overflow_menu_left_margin),
                    0,
                    (int)
                        getResources()
                            .getDimension(R.dimen.overflow_menu_right_margin),
                    0);
                // SRC_ATOP tints only the icon's opaque pixels with the branded text color.
                overflow.setColorFilter(
                    BrandingUtils.getBrandedColor(
                        HomeScreenActivity.this, R.color.PrimaryText),
                    PorterDuff.Mode.SRC_ATOP);
              } else if (outViews.get(0) instanceof AppCompatImageButton) {
                final AppCompatImageButton overflow =
                    (AppCompatImageButton) outViews.get(0);
                overflow.setPadding(
                    (int)
                        getResources()
                            .getDimension(R.dimen.overflow_menu_left_margin),
                    0,
                    (int)
                        getResources()
                            .getDimension(R.dimen.overflow_menu_right_margin),
                    0);
                overflow.setColorFilter(
                    BrandingUtils.getBrandedColor(
                        HomeScreenActivity.this, R.color.PrimaryText),
                    PorterDuff.Mode.SRC_ATOP);
              }
              decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } catch (Exception e) {
              Logger.e("HomeScreenActivity", "Error while setting OverflowButtonColor", e);
            }
          }
        });
  }

  public void signOut(boolean system) {
    // The background flag is set before cleanup and logout start.
    backgroundMode = true;
    Logger.d("HomeScreenActivity", "[logout] Signing out...");
    cleanUpData();
    ((IrisApp) AppHelper.getAppContext()).logout(system, this);
  }

  // For accessibility feature
  public void updateAccessibilityImportance() {
    if (accessibilityManager != null && accessibilityManager.isEnabled()) {
      Fragment fragment =
          (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
      // toolbar2 is marked important only when accessibility is on and the MainFragment has a
      // view.
      if ((fragment != null) && (fragment.getView() != null)) {
        fragment
            .getView()
            .setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        toolbar2.setImportantForAccessibility(
            View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      }
    }
  }

  public void onSessionReady() {
    // runOnUiThread runs the task at once on the UI thread and posts it from any other thread.
    runOnUiThread(() -> checkPhoneNumberPrompt());
  }

  public void onFastLoginFailure() {
    Logger.d("HomeScreenActivity", "Fast login failed");
    runOnUiThread(() -> checkLoginStatus());
  }

  public void launchRecentJoinedRoom() {
    if (getLandingPage() != DeploymentModel.TargetType.MESSAGING && AppHelper.isMessagingEnabled()) {
      // A recent room id that refers to the current user is cleared before messages may be shown.
      if (isCurrentUser(MessageStore.getInstance().getRecentRoomId())) {
        MessageStore.getInstance().setRecentRoomId(null);
      }
      FragmentManager fm = null;
      if (getResources().getBoolean(R.bool.isTablet)) {
        fm = getSplitViewChildFragmentManager();
      } else {
        fm = getSupportFragmentManager();
      }
      // showMessages runs when no manager is available, or when neither MainFragment nor
      // MessageFragment is present. This avoids stacking a second message list.
      if ((fm == null) || ((fm.findFragmentByTag(MainFragment.TAG) == null)
          && (fm.findFragmentByTag(MessageFragment.TAG)
          == null))) {
        Logger.d("HomeScreenActivity", "launch recent joined room");
        showMessages();
      }
    }
  }

  public void refreshPresence() {
    refreshHomeState();
  }

  public void onFastLoginSuccess() {
    Logger.d("HomeScreenActivity", "Fast login success");
    runOnUiThread(() -> finishStartup());
    // One hour is 3,600,000 ms.
    VoicemailManager.getInstance().setRefreshInterval(TimeUnit.HOURS.toMillis(1));
    scheduleRefresh();
    // Post-login tasks run in the background, while syncAfterLogin runs on the calling thread.
    runInBackground(() -> runPostLoginTasks());
    syncAfterLogin();
  }

  public void showScfNotifications(FragmentManager fm) {
    Logger.i("HomeScreenActivity", "Launching SCF Notification Screen");
    ScfNotificationManager.getInstance().showNotifications("", fm);
  }

  public void showAutoConfigBwk(boolean showUsageLimit) {
    Logger.i("HomeScreenActivity", "Launching Auto config bwks Screen");
    Fragment fragment = new AutoConfigBwksFragment();
    Bundle argu = new Bundle();
    argu.putBoolean("onLogin", showUsageLimit);
    fragment.setArguments(argu);
    FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();
    // Adding with a tag and no container id places no view in the layout.
    fragmentTransaction.add(fragment, "AutoConfigBwkSFragment");
    fragmentTransaction.commitAllowingStateLoss();
  }

  public void showCallLog(Bundle bundle, FragmentManager fm) {
    Fragment fragment = new CallLogFragment();
    fragment.setArguments(bundle);
    FragmentTransaction fragmentTransaction;
    if (fm == null) {
      fragmentTransaction = getSupportFragmentManager().beginTransaction();
    } else {
      fragmentTransaction = fm.beginTransaction();
    }
    fragmentTransaction.setCustomAnimations(
        R.anim.slide_in_right,
        R.anim.slide_out_left,
        R.anim.slide_in_left,
        R.anim.slide_out_right);
    fragmentTransaction.replace(
        R.id.content_frame,
        fragment,
        CallLogFragment.TAG);
    fragmentTransaction.addToBackStack(CallLogFragment.TAG);
    fragmentTransaction.commitAllowingStateLoss();
  }

  /**
   * Handles the deep link carried by the given intent; while the screen is paused the intent is
   * kept for later.
   */
  public void handleIncomingIntent(Intent intent) {
    if (intent == null)
      return;
    // While paused, only the latest intent is kept in startIntent, and an earlier one is
    // overwritten. Handling clears it so a stored intent is not processed twice.
    if (paused) {
      startIntent = intent;
    } else {
      startIntent = null;

      String msgId = intent.getStringExtra("msgId");
      // A message id takes precedence over recipients and launch-action.
      if (!TextUtils.isEmpty(msgId)) {
        Logger.i(
            "DeepLink",
            "Launching the ChatWindowFragment by using Message Id");
        // Every DialogFragment in the activity's manager is closed before the query starts. Child
        // managers are not searched.
        dismissDialogs();
        startBackgroundQuery(msgId);
      } else {
        ArrayList<String> members =
            intent.getStringArrayListExtra("recipients");
        String text = intent.getStringExtra("launch-type");
        String action = intent.getStringExtra("launch-action");
        // A "message" action, matched case-insensitively, is dropped silently when messaging is
        // disabled or no threadId is present.
        if ("message".equalsIgnoreCase(action)) {
          if (AppHelper.isMessagingEnabled()) {
            String threadId = intent.getStringExtra("threadId");
            if (threadId != null) {
              Logger.i(
                  "DeepLink",
                  "Launching the ChatWindowFragment by using Thread Id");
              dismissDialogs();
              startBackgroundSync(threadId, members, text);
            }
          }
        } else {
          // Before the screen is active and config is loaded, only an intent carrying
          // launch-action is parked in pendingIntent. Others are dropped. Once handled,
          // pendingIntent is cleared so it does not run again.
          if (!active && AppHelper.getConfigDetails() == null) {
            if (intent.hasExtra("launch-action")) {
              pendingIntent = intent;
            }
          } else {
            handleDeepLink(intent);
            pendingIntent = null;
          }
        }
      }
    }
  }

  public void toggleNavigationButton(
      boolean shouldChange, final View.OnClickListener clickListener, int menuType) {
    // flagSet keeps shouldChange, while the navigation button receives its inverse.
    this.flagSet = shouldChange;
    setNavigationButton(!shouldChange, clickListener, menuType);
  }

  public void showSplitView(Bundle bundle) {
    SplitViewFragment fragment =
        (SplitViewFragment)
            getSupportFragmentManager()
                .findFragmentByTag("SplitViewFragment");
    // A split view whose dialog is showing is updated in place. Otherwise a new one is added
    // without a container view.
    if (fragment != null
        && fragment.getDialog() != null
        && fragment.getDialog().isShowing()) {
      fragment.updateContent(bundle);
    } else {
      Logger.i("HomeScreenActivity", "Launching SplitViewFragment");
      fragment = new SplitViewFragment();
      fragment.setArguments(bundle);
      FragmentTransaction fragmentTransaction =
          getSupportFragmentManager().beginTransaction();
      fragmentTransaction.add(fragment, "SplitViewFragment");
      fragmentTransaction.commitAllowingStateLoss();
    }
  }

  public void showPhoneNumberScreen() {
    Logger.i("HomeScreenActivity", "Launching phone number screen");
    PhoneNumberFragment phoneFragment =
        new PhoneNumberFragment();
    FragmentTransaction fragmentTransaction =
        getSupportFragmentManager().beginTransaction();
    fragmentTransaction.add(phoneFragment, "PhoneNumberFragment");
    fragmentTransaction.commitAllowingStateLoss();
  }

  public e.a.a0.a createRoomCallback(
      final boolean shouldRefetchDM, final ContactInfo contactInfo) {
    return new e.a.a0.a() {
      private void showRoomInfoUnavailable() {
        Toast.makeText(
                HomeScreenActivity.this,
                getString(R.string.room_info_not_available),
                Toast.LENGTH_LONG)
            .show();
        AppHelper.hideProgress();
      }

      @Override
      public void a(Throwable t) {
        Logger.e("HomeScreenActivity", t.getMessage(), t);
        // The throwable is logged on the calling thread. The toast and progress hiding run through
        // runOnUiThread.
        runOnUiThread(this::showRoomInfoUnavailable);
      }

      @Override
      public void c(Object data) {
        // A re-fetch happens only for the case-insensitive string "refresh token", and only while
        // shouldRefetchDM is true. The retry callback is built with false, so a room info fetch is
        // repeated at most once.
        if (shouldRefetchDM
            && data instanceof String
            && ((String) data).equalsIgnoreCase("refresh token")) {
          UserSession.getInstance()
              .fetchRoomInfo(contactInfo, createRoomCallback(false, contactInfo));
        }
      }

      @Override
      public void onComplete() {
        AppHelper.hideProgress();
      }
    };
  }

  public void showOptionsDialog() {
    OptionsDialogFragment fragment = new OptionsDialogFragment();
    getDialogHelper().showFragment(fragment, OptionsDialogFragment.TAG);
  }

  public void setRefreshMessages(boolean refresh) {
    refreshMessages = refresh;
    if (refresh) {
      // The flag is always recorded. The list refreshes immediately only when the value is true
      // and a MainFragment is in menu_frame of the activity's manager.
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
      if (fragment != null && fragment instanceof MainFragment) {
        ((MainFragment) fragment).refreshList();
      }
    }
  }

  public ConfigDetailsBean getConfigDetails() {
    return AppHelper.getConfigDetails();
  }
}
