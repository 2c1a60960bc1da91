package org.belrito.iris.activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrito.ucaas.connect.R;

import sdk.client.core.log.Logger;
import sdk.client.core.model.LoginRequest;
import sdk.client.core.model.chat.ChatContact;

import com.belrito.android.common.activity.ActivityListener;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.connection.Call911Manager;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel.TargetType;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.XsiProfile;
import com.google.android.gms.common.api.GoogleApiClient;

import e.a.v.b.a;

import iris.core.services.calls.VoicemailManager;
import iris.core.services.callbacks.ActivityCallbacks;
import iris.core.services.compose.MessageDraftManager;
import iris.core.services.managers.AppStartup;
import iris.core.services.managers.ContentNotifier;
import iris.core.services.managers.ConversationManager;
import iris.core.services.managers.GroupChatManager;
import iris.core.services.managers.VoicemailIndicator;
import iris.core.services.managers.WindowRegistry;
import iris.core.services.session.UserSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.AppNavigator;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.datamodel.NotificationItem;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.RecentCallsFragment;
import org.belrito.iris.fragments.PhoneNumberFragment;
import org.belrito.iris.fragments.ContentFragment;
import org.belrito.iris.fragments.WebViewFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.util.SharedPrefs;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.SessionManager;

public class HomeScreenActivity extends AlertActivity implements View.OnClickListener, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, androidx.appcompat.widget.SearchView.OnQueryTextListener, ActivityCallbacks,
        ActivityListener,  MenuItem.OnMenuItemClickListener, View.OnLongClickListener,MenuAdapter.SlideMenuListener {
  private DataChangeObserver contentObserver;
  private View contentView;
  private TextView callRoomButton;
  private TextView joinRoomButton;
  private TextView emptyStateText;
  private RelativeLayout panelLayout;
  private AppNavigator authManager;
  private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
  private Intent startIntent;
  private Intent deferredIntent;
  private ArrayList<DrawerMenuItem> menuItems;
  private SlidingLayer slidingLayer;
  private TextView titleText;
  private boolean paused;
  private Drawable defaultNavIcon;
  private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
  private List<BroadcastReceiver> registeredReceivers = new ArrayList<>();
  private Intent guestIntent = null;


  private void popFragmentByTag(String tag) {
      // Skipped while paused: back stack pops after state has been saved throw
      // IllegalStateException.
      if (!this.paused) {
          Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
          if (fragment != null && !TextUtils.isEmpty(fragment.getTag())) {
              // The tag match ignores case; on a match the whole back stack is popped, not just
              // the top entry.
              if (fragment.getTag().equalsIgnoreCase(tag)) {
                  while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                      getSupportFragmentManager().popBackStackImmediate();
                  }

                  return;
              }

          }
      }
  }

  /**
   * Builds one drawer item from the typed array at resId; each field's index in that array comes
   * from an integer resource. Returns null if the constructor step throws, or an item without hint
   * or group if a later step throws.
   */
  private DrawerMenuItem readSliderItem(Context context, int resId) {
    Resources mPortraitSettingsData = context.getResources();
    TypedArray icons = mPortraitSettingsData.obtainTypedArray(resId);
    DrawerMenuItem entry = null;

    try {
      entry = new DrawerMenuItem(icons.getInt(mPortraitSettingsData.getInteger(R.integer.actionId), 0),
              icons.getResourceId(mPortraitSettingsData.getInteger(R.integer.string), 0),
              icons.getResourceId(mPortraitSettingsData.getInteger(R.integer.drawable), 0));
      // The action hint is read only when the array has more than 3 entries, and the group id only
      // when it has more than 4.
      if (icons.length() > 3) {
        entry.setActionHint(icons.getResourceId(mPortraitSettingsData.getInteger(R.integer.actionHint), 0));
      }

      if (icons.length() > 4) {
        // The group slot holds an integer resource id, so it is resolved once more to get the
        // numeric group id.
        entry.setGroupId(mPortraitSettingsData.getInteger(icons.getResourceId(mPortraitSettingsData.getInteger(R.integer.groupId), 0)));
      }
    } catch (Exception exception) {
      Logger.error("HomeScreenActivity", "Exception while getting slider items", exception);
    } finally {
      // In finally so the TypedArray is recycled even when reading it fails.
      icons.recycle();
    }

    return entry;
  }

  private void showContextMenuWithTag(String tag) {
    this.contentView.setTag(R.id.data, tag);
    // Registering only for the duration of the open keeps long presses on contentView from opening
    // the menu at other times. The tag set above tells the menu which entry it serves.
    registerForContextMenu(this.contentView);
    openContextMenu(this.contentView);
    unregisterForContextMenu(this.contentView);
  }

  private void showNotificationSnackbar(NotificationItem notification) {
    Logger.info("HomeScreenActivity", "Opening the Notification in the Snackbar");
    // A null notification closes the layer and restores the hamburger icon; a non-null one opens
    // it if needed and shows the item.
    if(notification != null) {
      if(!this.slidingLayer.isOpened()) {
        this.toggleNotificationLayer();
      }

      this.updateHeader(notification);
    } else {
      if(this.slidingLayer.isOpened()) {
        this.toggleNotificationLayer();
      }

      this.updateHamburgerIcon();
    }

  }

  private void handlePendingIntent() {
    if (this.guestIntent != null) {
      // Invite accept and reject intents go to GroupChatManager and are cleared, returning before
      // pending invites are processed. Any other guest intent opens the default screen and stays
      // set.
      if (!this.guestIntent.hasExtra("mucAcceptGcJoinInviteNotification") && !this.guestIntent.hasExtra("mucRejectGcJoinInviteNotification")) {
        this.openDefaultScreen();

      } else {
        GroupChatManager.getInstance().handleInviteIntent(this, this.guestIntent);
        this.guestIntent = null;
        return;
      }
    }

    GroupChatManager.getInstance().processPendingInvites();
  }

  /**
   * Builds the drawer from a top-level array whose entries each point to a per-item typed array.
   * Filtered items are first added and then removed, so the group bookkeeping below sees only
   * items that survived.
   */
  private ArrayList<DrawerMenuItem> loadMenuItems(Context context, int resId) {
    Resources mPortraitSettingsData = context.getResources();
    TypedArray sliderItems = mPortraitSettingsData.obtainTypedArray(resId);
    ArrayList menu = new ArrayList();

    try {
      HashMap groupItems = new HashMap();

      for (int entry = 0; entry < sliderItems.length(); ++entry) {
        TypedValue outValue = new TypedValue();
        // Each entry is a reference; its resourceId is the per-item array handed to
        // readSliderItem.
        sliderItems.getValue(entry, outValue);
        DrawerMenuItem item = this.readSliderItem(context, outValue.resourceId);

        if (AppHelper.isCompactMenuEnabled()) {
          int thresholdId;
          if (this.getLandingPage() == TargetType.WEB_VIEW) {
            thresholdId = R.integer.menu_divider_id_2;
          } else if (this.getLandingPage() == TargetType.DIAL_PAD) {
            thresholdId = R.integer.menu_dialpad_id;
          } else {
            thresholdId = R.integer.menu_call_history_id;
          }

          // In compact mode, items with an action id at or below the threshold for the landing
          // page are skipped, except directory, dial pad and the second divider. Skipped items
          // never reach the group bookkeeping.
          if (item.getActionId() <= mPortraitSettingsData.getInteger(thresholdId) && item.getActionId() != mPortraitSettingsData.getInteger(R.integer.menu_directory_id) && item.getActionId() != mPortraitSettingsData.getInteger(R.integer.menu_dialpad_id) && item.getActionId() != mPortraitSettingsData.getInteger(R.integer.menu_divider_id_2)) {
            continue;
          }
        }

        menu.add(item);
        // Favorites and groups are shown only while the contact list is enabled.
        if (item.getActionId() == this.getResources().getInteger(R.integer.menu_favorites_id) && !SessionManager.getInstance().isContactListEnabled()) {
          menu.remove(item);
        } else if (item.getActionId() == this.getResources().getInteger(R.integer.menu_groups_id) && !SessionManager.getInstance().isContactListEnabled()) {
          menu.remove(item);
        } else {

          if (item.getActionId() == this.getResources().getInteger(R.integer.menu_use_voip)) {
            if (!AppHelper.isVoipEnabled()) {
              Logger.debug("HomeScreenActivity", "VOIP not enabled, removing VOIP option from side menu");
              menu.remove(item);
            } else {
              boolean optionEnabled = true;
              ConfigDetailsBean configDetails = AppHelper.getConfigDetails();
              // The VoIP toggle stays only when config exists, VoIP calling is enabled, and VoIP
              // is not the only calling mode.
              if (configDetails != null && !configDetails.isOnlyVoIPCallingModeSupported() && configDetails.isCallVoipEnabled()) {
                optionEnabled = true;
              } else {
                optionEnabled = false;
              }

              if (!optionEnabled) {
                Logger.debug("HomeScreenActivity", "VOIP is the only dialing options, So removed the use-voip UI");
                menu.remove(item);
              }

              // The checked state is set whether or not the item was just removed: checked only
              // when VoIP calling is enabled and the outgoing call option is 3.
              optionEnabled = VoicemailManager.getInstance().isVoipCallingEnabled() && CallSettings.getInstance().getOutgoingCallOption() == 3;
              Logger.debug("HomeScreenActivity", "Outgoing Call Option :" + optionEnabled);
              item.setChecked(optionEnabled);
            }
          } else if (item.getActionId() == this.getResources().getInteger(R.integer.menu_dialpad_id)) {
            // Dial pad is listed only when available and not already the landing page; it is
            // active only while no call is in progress.
            if (this.isDialpadAvailable() && this.getLandingPage() != TargetType.DIAL_PAD) {
              item.setActive(!VoicemailManager.getInstance().isInCall());
            } else {
              menu.remove(item);
            }
          } else if (item.getActionId() == this.getResources().getInteger(R.integer.menu_voicemail)) {
            if (!AppHelper.isVoicemailEnabled()) {
              menu.remove(item);
            } else {
              item.setActive(VoicemailIndicator.getInstance().hasNewVoicemail(this));
            }
          } else if (item.getActionId() != this.getResources().getInteger(R.integer.menu_message_id) && item.getActionId() != this.getResources().getInteger(R.integer.menu_divider_id_1)) {
            if (item.getActionId() == mPortraitSettingsData.getInteger(R.integer.menu_call_history_id)) {
              if (this.getLandingPage() == TargetType.RECENT_CALLS || !AppHelper.isCallHistoryEnabled()) {
                menu.remove(item);
              }
            } else if (item.getActionId() == mPortraitSettingsData.getInteger(R.integer.menu_help_id) && TextUtils.isEmpty(this.getString(R.string.helpURL))) {
              menu.remove(item);
            }
          } else if (!AppHelper.isMessagingEnabled() || this.getLandingPage() == TargetType.MESSAGING) {
            menu.remove(item);
          }
        }

        // Group lists record only items still in the menu, so a group whose members were all
        // filtered out ends up with an empty list.
        if (0 != item.getGroupId()) {
          final ArrayList mSubMenuList = (ArrayList) groupItems.get(item.getGroupId());
          if (null == mSubMenuList) {
            final ArrayList list = new ArrayList();
            if (menu.contains(item)) {
              list.add(item);
            }
            groupItems.put(item.getGroupId(), list);
         } else if (menu.contains(item)) {
            mSubMenuList.add(item);
          }
        }
      }

      Iterator groupIterator = groupItems.keySet().iterator();

      // drop group headers whose group ended up empty
      while (groupIterator.hasNext()) {
        Integer groupId = (Integer) groupIterator.next();
        ArrayList groupList = (ArrayList) groupItems.get(groupId);
        if (groupList == null || groupList.size() == 0) {
          // The header is removed by value: an item whose action id equals the group id.
          menu.remove(new DrawerMenuItem(groupId, 0, 0));
        }
      }

      // Added last, at index 0, so this zero item always leads the list and never passes through
      // the filters above. It is not added if an exception ends the loop early.
      menu.add(0, new DrawerMenuItem(0, 0, 0));
    } catch (Exception exception) {
      Logger.error("HomeScreenActivity", "Exception while getting slider items", exception);
    } finally {
      sliderItems.recycle();
    }

    return menu;
  }

  private void insertSliderItem(int itemResId, int beforeResId) {
    DrawerMenuItem item = this.readSliderItem(this, itemResId);
    // Does nothing when the item is already present. The new item goes just before the reference
    // item; if the reference is absent it is not inserted, but the UI is still refreshed.
    if (!this.menuItems.contains(item)) {
      int insertIndex;
      insertIndex = itemResId;

      // A re-inserted VoIP option always starts unchecked.
      if (insertIndex == R.array.menu_usevoip) {
        item.setChecked(false);
      }

      DrawerMenuItem reference = this.readSliderItem(this, beforeResId);
      insertIndex = this.menuItems.indexOf(reference);
      if (insertIndex != -1) {
        this.menuItems.add(insertIndex, item);
      }

      this.refreshSliderUi();

    }
  }

  private FragmentManager getSplitViewChildFragmentManager() {
    // Returns null on phones, when messaging is the landing page, or when no split view fragment
    // exists.
    if (this.getLandingPage() != TargetType.MESSAGING && this.getResources().getBoolean(R.bool.isTablet)) {
      SplitViewFragment parent = (SplitViewFragment) this.getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
      if (null != parent) {
        return parent.getChildFragmentManager();
      }
    }

    return null;
  }

  private void handleDeepLink(String startContactId, String linkType) {
    Logger.debug("DeepLink", "Deep link Requesting contact details for " + startContactId);
    final ChatContact contact = AppStartup.getInstance().findContact(startContactId);
    if (contact != null) {
      if ("contact".equalsIgnoreCase(linkType)) {
        String link = AppHelper.toContactLink(ConversationManager.getInstance().getContactAddress(contact));
        // UI work is posted to the main thread, so this method can be called from any thread.
        this.runOnUiThread(() -> HomeScreenActivity.this.openLink(link));
      } else {
        // The draft is cleared before the chat opens.
        MessageDraftManager.getInstance().setDraft(null);
        this.runOnUiThread(() -> HomeScreenActivity.this.openChat(contact));
      }
    } else {
      Logger.debug("DeepLink", "Deep link invocation failed for type " + linkType + " for " + startContactId);
    }

  }

  private void onResumeSetup() {
    if (this.isFinishing()) {
      return;
    }

    if (VoicemailManager.isInitialized()) {
      VoicemailManager.getInstance().getCallController(this).attach();
    }

    // if necessary, ask for emergency calling...
    Call911Manager.checkEmergencyCalling(this);

    this.checkTokenExpiry();

    Intent intent = this.startIntent;
    if (intent != null && !this.paused) {
      // A clone is handled so changes made while handling leave the stored start intent as it was.
      this.handleStartIntent((Intent) intent.clone());
    }

  }

  private void loadUserProfile(boolean isTablet) {
    if (AppStartup.getInstance().getXsiService() == null) {
      return;
    }

    AppStartup.getInstance()
      .fetchUserProfile()
      .Q(e.a.c0.a.a())
      .w(result -> {
        if (result != null) {
          XsiProfile profile = result.getProfile();
          // Only a profile with a non-empty id goes on to the later steps.
          if (profile != null && !TextUtils.isEmpty(profile.getId())) {
            return e.a.k_2.D(profile);
          }
        }
        return e.a.k_2.s();
      })
      .F(a.c())
      .w(profile ->  buildFastLoginObservable(isTablet, profile))
      .w(profile -> dialPullCallNumber(isTablet, profile))
      .Q(e.a.c0.a.a())
      .F(a.c())
      .N(ignored -> {
      }, throwable -> showPullCallError(isTablet, throwable));
  }

  private void updatePlaceholderText() {
    if (this.emptyStateText != null) {
      TargetType type = this.getLandingPage();
      if (type == TargetType.MESSAGING) {
        this.emptyStateText.setText(R.string.no_message_selected);
      } else if (type == TargetType.RECENT_CALLS) {
        this.emptyStateText.setText(R.string.no_call_selected);
      } else {
        this.emptyStateText.setText("");
      }
    }

  }

  private void registerListeners() {
    this.authManager.register();
    VoicemailManager.getInstance().setCallListener(this);
    GroupChatManager.getInstance().setListener(this);

    // The null check keeps repeat calls from adding a second clipboard listener; the other
    // listeners are set on every call.
    if (null == this.clipChangeListener) {
      this.clipChangeListener = () -> HomeScreenActivity.this.onClipboardChanged();
      ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(this.clipChangeListener);
    }
  }

  private int getTokenWarnDays() {
    ConfigDetailsBean configDetails = AppHelper.getConfigDetails();
    // Three days is the fallback both when config is missing and when config holds no value.
    return configDetails != null ? configDetails.getTokenExpiryWarnBeforeDays(3) : 3;
  }

  private void startBackgroundQuery(String chatId) {
    // Each call starts a new thread so loadMessage runs off the main thread.
    new Thread(() -> HomeScreenActivity.this.loadMessage(chatId)).start();
  }

  private void updateVoicemailItems() {
    if (this.menuItems != null) {
      Iterator iterator = this.menuItems.iterator();

      while (true) {
        DrawerMenuItem item;
        do {
          if (!iterator.hasNext()) {
            return;
          }

          item = (DrawerMenuItem) iterator.next();
        } while (item.getActionId() != this.getResources().getInteger(R.integer.menu_voicemail) && item.getActionId() != this.getResources().getInteger(R.integer.menu_support_link_id) && item.getActionId() != this.getResources().getInteger(R.integer.menu_support_link_id));

        item.setActive(VoicemailIndicator.getInstance().hasNewVoicemail(this));
      }
    }
  }

  private void scheduleRefresh2() {
    // Posted to the view's queue, so onUiLoaded runs on the main thread after the current message
    // is handled.
    this.contentView.post(this::onUiLoaded);
  }

  private void toggleSlidingLayer() {
    if (this.slidingLayer.isOpened()) {
      this.slidingLayer.closeLayer(true);
    } else {
      this.slidingLayer.openLayer(true);
    }

  }

  private void onResumeRefresh() {
    if (this.isFinishing()) {
      return;
    }

    if (VoicemailManager.isInitialized()) {
      if (VoicemailManager.getInstance().isVoipCallingEnabled()) {
        CallSettings.getInstance().getOutgoingCallOption();
      }
      VoicemailManager.getInstance().getCallController(this).refresh();
      VoicemailManager.getInstance().refreshCalls();
    }

    VoicemailManager.getInstance().setActivity(this);
    this.scheduleRefresh2();
  }

  private void startBackgroundSync(String roomType, List<String> chatId, String roomId) {
    new Thread(() -> HomeScreenActivity.this.openMessage(roomType, roomId, chatId)).start();
  }

  private void refreshPhoneNumberFragment(FragmentManager fm) {
    PhoneNumberFragment phoneNumberFragment = (PhoneNumberFragment) fm.findFragmentByTag("PhoneNumberFragment");
    if (null != phoneNumberFragment && null != phoneNumberFragment.getView()) {
      phoneNumberFragment.refreshView(phoneNumberFragment.getView());
    }
  }

  private void applyAppearanceMode() {
    int mode = SharedPrefs.getInt("key_appearance_mode", 0);
    // Mode 0 uses the activity context; any other mode uses the application context.
    Context context = (mode == 0) ? this : AppHelper.getAppContext();
    AppHelper.applyTheme(context, AppHelper.getThemeResource(context));
  }

  private void resetUmsState() {
    UserSession.getInstance().reset();
  }

  private void refreshSliderUi() {
    this.runOnUiThread(() -> {
      HomeScreenActivity.this.refreshPresence2();
    });
  }

  private void completeLogin(boolean registered, boolean fastLogin, LoginRequest request) throws Exception {
    // The request is stored and the session marked active before the registered check, so both
    // happen even when unregistered.
    AppStartup.getInstance().setLoginRequest(request);

    ((IrisApp) getApplicationContext()).setSessionActive(true);
    if (!registered) {
      return;
    }

    ContentNotifier.getInstance().registerObserver(this.contentObserver);
    Logger.info("HomeScreenActivity", "HomeScreenActivity.onCreate called after kill");

    if (fastLogin) {
      Logger.debug("HomeScreenActivity", "Trying fast login in HomeScreenActivity");
      if (this.isDeepLinkLaunch()) {
        // A deep-link launch clears the saved launch link before fast login is tried.
        AppHelper.saveLaunchLink(this, "");
      }

      if (AppHelper.canFastLogin()) {
        this.fastLogin(request);
      } else {
        SharedPrefs.put("LOGIN_STATUS", 101);
      }
    } else {
      Logger.info("HomeScreenActivity", "Started reinitializing the UMS");
      // UMS reinitialization runs on its own thread, off the main thread.
      new Thread(() -> UserSession.getInstance().reinitializeUms()).start();
    }

  }

  private void runPendingStart() {
    this.onForeground(false);
  }

  private boolean isWrongFragmentForType(Fragment fragment) {
    if (fragment == null) {
      return false;
    }

    boolean result = false;
    TargetType type = this.getLandingPage();
    // Each landing page type expects its own fragment class; a null fragment never counts as
    // wrong.
    if (type == TargetType.MESSAGING && !(fragment instanceof MainFragment)
            || type == TargetType.RECENT_CALLS && !(fragment instanceof RecentCallsFragment)
            || type == TargetType.WEB_VIEW && !(fragment instanceof WebViewFragment)
            || type == TargetType.DIAL_PAD && !(fragment instanceof ContentFragment)) {
      result = true;
    }

    if (result) {
      // The reset runs at once only when resumed; otherwise a flag defers it.
      if (this.getScreenState().isResumed()) {
        this.resetToLandingPage();
      } else {
        this.getScreenState().setResetPending(true);
      }
    }

    return result;
  }

  private void handleCallingIntent(Intent intent) {
    Logger.debug("HomeScreenActivity", "Handel calling module intent");

      if (intent != null) {
        if ("action_voicemail".equalsIgnoreCase(intent.getAction()) && VoicemailManager.getInstance().isVoicemailAvailable()) {
          if (null != AppStartup.getInstance().getCurrentUser()) {
            // Needs a logged-in user; opening voicemail waits until the screen is ready.
            this.runWhenReady(this::openVoiceMail);
          }
        } else if (VoicemailManager.isInitialized()) {
          // A missed-calls intent arriving while paused is kept in deferredIntent and returns
          // before the settings intent is handled.
          if ("action_missed_calls".equalsIgnoreCase(intent.getAction()) && this.paused) {
            this.deferredIntent = intent;
            return;
          }

          VoicemailManager.getInstance().getCallController(this).handleIntent(intent);
        }
      }

    // Reached for null intents too.
    this.handleSettingsIntent(intent);
  }

  private void registerReceiverTracked(BroadcastReceiver receiver, IntentFilter filter) {
    Logger.debug("HomeScreenActivity", "Added " + receiver.getClass().getName());
    // Unregistering first keeps a receiver from being registered twice; the list records it for
    // later unregistration.
    this.unregisterReceiverSafely(receiver);
    this.registerReceiver(receiver, filter);
    this.registeredReceivers.add(receiver);
  }

  private void updateRoomButtons() {
    ChatContact contact = ConversationManager.getInstance().getCurrentContact();
    int chatState = WindowRegistry.getInstance().getRoomState(contact);
    UserProfileData userProfile = AppStartup.getInstance().getUserProfileData();
    // State 2 shows only the join button; state 1 shows join and call depending on what is
    // allowed, with the join label becoming leave while the user is in the room.
    if (chatState == 2) {
      this.joinRoomButton.setVisibility(View.VISIBLE);
      this.joinRoomButton.setText(R.string.join_room);
      this.callRoomButton.setVisibility(View.GONE);
      if (this.panelLayout.getVisibility() == View.GONE) {
        this.panelLayout.setVisibility(View.VISIBLE);
      }
    } else if (chatState == 1){
      this.joinRoomButton.setVisibility(!WindowRegistry.getInstance().canJoinRoom() ? View.GONE : View.VISIBLE);
      this.callRoomButton.setVisibility(!WindowRegistry.getInstance().canCallRoom(contact) ? View.GONE : View.VISIBLE);
      this.callRoomButton.setText(AppHelper.useJoinRoomLabel() ? R.string.join_room : R.string.call_room);
      if(userProfile != null) {
        String dummyRoomID = WindowRegistry.getInstance().getRoomId(userProfile.getUserId(), userProfile.getImpId());
        if (GroupChatManager.getInstance().isInRoom(dummyRoomID)) {
          this.joinRoomButton.setText(R.string.menu_leave_room);
        } else {
          this.joinRoomButton.setText(R.string.join_room);
        }
      }
      if(!WindowRegistry.getInstance().canJoinRoom() && !WindowRegistry.getInstance().canCallRoom(contact)){
        this.panelLayout.setVisibility(View.GONE);
      }
    } else {
      this.joinRoomButton.setVisibility(View.GONE);
    }

    ChatContact currentContact = ConversationManager.getInstance().getCurrentContact();

    // Call button visibility is recomputed for every state but 2; outside guest mode the current
    // contact must also allow room calls.
    if (chatState != 2) {
      this.callRoomButton.setVisibility(!WindowRegistry.getInstance().canCallRoom(contact) ? View.GONE : View.VISIBLE);
      if (currentContact != null && !AppHelper.isGuestMode()) {
        if (!WindowRegistry.getInstance().isRoomCallAllowed(currentContact)) {
          this.callRoomButton.setVisibility(View.GONE);
        }
      }
    }

    if (!AppHelper.isGuestMode()) {
      this.callRoomButton.setOnLongClickListener(this);
    }

    // The panel's final visibility depends only on the two buttons, overriding the panel changes
    // made above.
    if (this.callRoomButton.getVisibility() == View.GONE && this.joinRoomButton.getVisibility() == View.GONE) {
         this.panelLayout.setVisibility(View.GONE);
    } else {
      this.panelLayout.setVisibility(View.VISIBLE);
    }
  }
}
