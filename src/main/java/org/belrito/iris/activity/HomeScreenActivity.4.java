package org.belrito.iris.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import common.android.app.access.permissions.DeviceCheck;
import common.android.app.logging.Logger;

import com.belrito.android.common.activity.CommonActivityCallbacks;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.xsilibrary.core.PullCallDetails;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.ucaas.connect.R;
import com.google.android.gms.common.api.GoogleApiClient;

import e.a.n;
import e.a.v.b.a;

import app.client.core.account.AccountStore;
import app.client.core.analytics.Analytics;
import app.client.core.callbacks.ActivityCallbacks;
import app.client.core.data.SessionController;
import app.client.core.managers.CallManager;
import app.client.core.managers.CallStateManager;
import app.client.core.managers.LoginHelper;
import app.client.core.managers.ServiceManager;
import app.client.core.managers.XsiManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.DrawerMenuAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.app.SessionManager;
import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactRoom;
import org.belrito.iris.fragments.CallHistoryDetailFragment;
import org.belrito.iris.fragments.CallHistoryFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.ContactDetailDialogFragment;
import org.belrito.iris.fragments.ConversationListFragment;
import org.belrito.iris.fragments.SettingsFragment;
import org.belrito.iris.util.AppUtils;
import org.belrito.iris.util.PreferenceStore;
import org.belrito.iris.util.UpdatePasswordLauncher;

public class HomeScreenActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener, ActivityCallbacks, CommonActivityCallbacks,
		MenuItem.OnMenuItemClickListener, View.OnLongClickListener, DrawerMenuAdapter.OnItemSelectedListener {
	private ContactsObserver contentObserver;
	private View contentView;
	private AccessibilityManager accessibilityManager;
	private ImageView toolbarIcon;
	private SessionManager sessionManager;
	private Intent pendingIntent;
	private boolean bwksSetupComplete;
	private Toolbar toolbar;
	MenuItem searchMenuItem;
	private RecyclerView drawerList;
	private DrawerMenuAdapter drawerAdapter;
	private Timer timer;
	private DrawerLayout drawerLayout;
	private ArrayList<DrawerMenuItem> menuItems;
	private TextView titleView;
	private boolean backgroundMode;
	private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
	private Handler handler = new Handler();
	private boolean initialized = false;
	private List<BroadcastReceiver> registeredReceivers = new ArrayList<>();
	private Intent guestIntent = null;

	private void callNumber(String number) {
		Logger.debug("DeepLink", "Calling Number " + number);
		ConfigDetailsBean config = AppUtils.getConfigDetails();
		// With the preview option, the number is only put in the dial pad with AUTO_DIAL off. A
		// null config skips the preview.
		if (config != null && config.getPreviewUrlSchemeNumberToDialInDialPad()) {
			Bundle bundle = new Bundle();
			bundle.putString("NUMBER_TO_DIAL", number);
			bundle.putBoolean("AUTO_DIAL", false);
			showDialPad(bundle, null);
		} else if (CallManager.getInstance().hasActiveCall()) {
			// While another call is active, the call is posted to the view queue instead of being
			// dialed inline.
			contentView.post(() -> placeCall(number));
		} else {
			CallManager.getInstance().dial(this, number, 1);
		}
	}

	private void onProfileLoadFailed(Throwable error) throws Exception {
		Logger.info("HomeScreenActivity", "Either username or password is empty,so launching the LoginActivity");
		launchLogin(false);
	}

	private void processPendingIntent() {
		// A voicemail action opens voicemail first. A pending intent then takes precedence over
		// the activity's own intent.
		Intent intent = getIntent();
		if (intent != null && "action_voicemail".equalsIgnoreCase(intent.getAction())
				&& SessionController.getInstance().isVoicemailEnabled()) {
			showVoicemail();
		}

		Intent pending = pendingIntent;
		handleLaunchIntent(pending == null ? getIntent() : pending);
	}

	private void showContactProfile(Bundle bundle) {
		Logger.info("HomeScreenActivity", "Launching Contact Profile Screen");
		Fragment fragment = new ContactDetailDialogFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(fragment, "ContactDetailDialogFragment");
		transaction.commitAllowingStateLoss();
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		Logger.debug("HomeScreenActivity", "Added " + receiver.getClass().getName());
		unregisterLocalReceiver(receiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		registeredReceivers.add(receiver);
	}

	private void updatePullCallMenuItem() {
		boolean pullDisabled = getResources().getBoolean(R.bool.callpulldisabled);
		ConfigDetailsBean config = AppUtils.getConfigDetails();
		// A null config counts as pull enabled; the resource flag, block check and support check
		// must still pass.
		if (!pullDisabled && (config == null || config.isCallPullEnabled()) && !AppUtils.isCallPullBlocked()
				&& AppUtils.isCallPullSupported(this)) {
			addMenuItem(R.array.menu_pullcall, R.array.menu_divider_2);
		} else {
			removeMenuItem(R.array.menu_pullcall, false);
		}
	}

	private boolean hasLaunchRequest() {
		// Any non-empty msgId counts as a launch request.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("msgId"))) {
			return true;
		}

		String launchType = getIntent().getStringExtra("launch-type");
		String launchAction = getIntent().getStringExtra("launch-action");
		// Because && binds tighter than ||, this is true for a "message" action alone, or for a
		// "number" or "contact" type alone; the two halves are independent.
		if (!TextUtils.isEmpty(launchAction) && "message".equalsIgnoreCase(launchAction)
				|| !TextUtils.isEmpty(launchType)
				&& ("number".equalsIgnoreCase(launchType) || "contact".equalsIgnoreCase(launchType))) {
			return true;
		}

		return "action_voicemail".equalsIgnoreCase(getIntent().getAction())
				&& SessionController.getInstance().isVoicemailEnabled();
	}

	private void handleDeepLink(Intent intent) {
		String launchType = intent.getStringExtra("launch-type");
		ArrayList<String> recipients = intent.getStringArrayListExtra("recipients");
		String launchAction = intent.getStringExtra("launch-action");
		// Only an empty action or "call" gets past this point; every other action, "message"
		// included, is logged and dropped.
		if (!TextUtils.isEmpty(launchAction) && !"call".equalsIgnoreCase(launchAction)) {
			Logger.debug("HomeScreenActivity", "Action not supported " + launchAction);
			return;
		}

		// With no launch type, the action and recipients go to the session controller as they are,
		// even when recipients is null.
		if (TextUtils.isEmpty(launchType)) {
			SessionController.getInstance().handleLaunchAction(launchAction, recipients);
			return;
		}

		// A typed link needs at least one recipient, and only the first one is used; any others
		// are ignored.
		if (recipients == null || recipients.size() <= 0) {
			return;
		}

		String recipient = recipients.get(0);
		if ("number".equalsIgnoreCase(launchType)) {
			Logger.debug("DeepLink", "Calling Number thru deep link : number=" + recipient);
			// Spaces are removed before normalizing, e.g. "555 0100" becomes "5550100".
			callNumber(AppUtils.normalizeNumber(recipient.replace(" ", "")));
			return;
		}

		Logger.debug("DeepLink", "Calling Room thru deep link : type=" + launchType + ", recipient=" + recipient);
		Contact contact = ((IrisApp) getApplicationContext()).getContactStore().findContact(recipient);
		String bridge = null;
		if (contact != null) {
			// For a "contact" link to a known contact, the contact's own number is dialed and
			// rooms are not searched.
			if ("contact".equalsIgnoreCase(launchType)) {
				String contactNumber = AppUtils.getContactNumber(contact);
				Logger.debug("DeepLink", "Calling Number thru deep link : number=" + recipient);
				callNumber(contactNumber);
				return;
			}

			List<ContactRoom> rooms = contact.getRooms();
			if (rooms != null) {
				// Type 3 rooms carry the conference bridge details
				for (ContactRoom room : rooms) {
					if (room.getType().intValue() == 3) {
						bridge = XsiManager.toBridgeNumber(room.getBridgeNumber());
						Logger.debug("DeepLink", "Deep link invocation. Found bridge details in DB for " + recipient
								+ "\tBridge: " + bridge + ", roomId: " + room.getRoomId());
						break;
					}
				}
			}
		}

		// No type-3 room was found locally, or the contact is unknown. The lookup runs on a new
		// thread behind a progress dialog so the UI thread is not blocked. When a bridge was
		// found, it only picks this branch: the dial goes through the contact.
		if (bridge == null) {
			AppUtils.showProgressDialog(this, "");
			new Thread(() -> lookUpRoomAndCall(recipient, launchType)).start();
		} else {
			Analytics.getInstance().trackDeepLinkCall(null);
			CallManager.getInstance().dialContact(this, contact, 1);
		}
	}

	private boolean isTopLevelScreen() {
		DeploymentModel.TargetType type = getTargetType();
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
		// A single back-stack entry, a single pane or dual pane each count as top level, whatever
		// fragment is shown.
		if (backStackEntryCount == 1 || getPaneCount() == 1 || isDualPane()) {
			return true;
		}

		if (fragment == null) {
			return false;
		}

		if (type == DeploymentModel.TargetType.MESSAGING && fragment instanceof ConversationListFragment) {
			return true;
		}

		return type == DeploymentModel.TargetType.RECENT_CALLS
				&& (fragment instanceof CallHistoryFragment || fragment instanceof CallHistoryDetailFragment);
	}

	private void handleSettingIntent(Intent intent) {
		Logger.debug("HomeScreenActivity", "handleSettingIntent");
		if (intent == null || !("notification_settings".equalsIgnoreCase(intent.getAction())
				|| "widget_settings".equalsIgnoreCase(intent.getAction()))) {
			return;
		}

		// The guard above limits the action to these two names, so getAction() is not null here.
		if (intent.getAction().equalsIgnoreCase("notification_settings")) {
			Analytics.getInstance().trackEvent("Settings - Notification", "call control settings - notification");
		} else {
			Analytics.getInstance().trackEvent("Settings - Widget", "call control settings - widget");
		}

		// Tablets open settings as a pane (fragment id 2006) instead of pushing onto the back
		// stack.
		if (getResources().getBoolean(R.bool.isTablet)) {
			Bundle bundle = new Bundle();
			bundle.putInt("fragmentId", 2006);
			bundle.putBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM", AppUtils.isLaunchedFromCall());
			showSettingsPane(bundle);
			return;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// If settings is already showing, no second copy is added.
		if (fragmentManager.findFragmentByTag(SettingsFragment.TAG) != null) {
			return;
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		// Unless call settings is showing, the back stack is cut to one entry so Back from
		// settings returns to the root screen.
		if (!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CallSettingsFragment)) {
			while (fragmentManager.getBackStackEntryCount() > 1) {
				fragmentManager.popBackStackImmediate();
			}
		}

		Fragment fragment = new SettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM", AppUtils.isLaunchedFromCall());
		fragment.setArguments(bundle);
		transaction.replace(R.id.content_frame, fragment, SettingsFragment.TAG);
		transaction.addToBackStack(null);
		MenuItem searchItem = this.searchMenuItem;
		// An expanded search view is collapsed before the settings fragment is committed.
		if (searchItem != null && searchItem.isActionViewExpanded()) {
			this.searchMenuItem.collapseActionView();
		}
		// Allowing state loss lets this run from a posted handler after state was saved; the
		// transaction can be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	private void handleInitialSettingIntent() {
		handleSettingIntent(getIntent());
	}

	private n updatePullCallMenu(boolean updateMenuOnly, PullCallDetails details) throws Exception {
		// When only the menu is updated, null details hide the pull item and also remove it from
		// the menu list.
		if (updateMenuOnly) {
			DrawerMenuAdapter adapter = this.drawerAdapter;
			if (adapter != null) {
				adapter.setPullCallHidden(details == null);
				refreshMenu();
			}
			if (details == null) {
				DrawerMenuItem item = findMenuItem(getApplicationContext(), R.array.menu_pullcall);
				ArrayList<DrawerMenuItem> items = this.menuItems;
				if (items != null) {
					items.remove(item);
				}
			}
			return e.a.k_2.s();
		}
		return e.a.k_2.D(details);
	}

	private void handleLoginLaunch(Bundle savedInstanceState) {
		// bwksSetupComplete is true on both paths unless a setup branch below clears it.
		if (!getIntent().getBooleanExtra("launch_login", false)) {
			bwksSetupComplete = true;
			showHomeScreen();
			return;
		}

		bwksSetupComplete = true;
		LoginHelper.checkLogin(this, () -> onLoginChecked());
		// launch_bwks is read only on first creation and removed from the intent, so a recreated
		// activity does not run the setup again.
		if (savedInstanceState == null && getIntent().hasExtra("launch_bwks")) {
			String launchBwks = getIntent().getStringExtra("launch_bwks");
			getIntent().removeExtra("launch_bwks");
			if ("auto_config_bwks_number".equals(launchBwks)) {
				bwksSetupComplete = false;
				launchBwksSetup(true);
			} else if ("phone_number".equals(launchBwks)) {
				bwksSetupComplete = false;
				launchPhoneNumberSetup();
			} else {
				// Any other launch_bwks value means the number is already registered, so the
				// stored number is applied and config and update checks start.
				String ownNumber = PreferenceStore.getPhoneNumber(null);
				CallSettings.getInstance().setOwnPhoneNumber(ownNumber);
				ServiceManager.getInstance().refreshConfig();
				LoginHelper.onNumberRegistered(this);
				Logger.debug("AutomaticUpdateCheck", "From - login - number already added to bwks");
				ServiceManager.getInstance().checkForUpdates();
			}
		}
		// The launch intent is handled even while the login check is still pending.
		handleLaunchIntent(getIntent());
	}

	private void initHomeScreen() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			toggleDrawer();
		}
		refreshDrawer(false);
		updateDrawerMenu();
		drawerList.setAdapter(drawerAdapter);
		// One hour is 3,600,000 ms.
		SessionController.getInstance().setSyncInterval(TimeUnit.HOURS.toMillis(1L));
		setUpToolbar(true, this, -1);
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			private void notifyBackStackUpdated() {
				HomeScreenActivity.this.onBackStackUpdated();
			}

			@Override
			public void onBackStackChanged() {
				// In background mode, back-stack changes leave the toolbar untouched.
				if (HomeScreenActivity.this.backgroundMode) {
					return;
				}

				Fragment fragment = HomeScreenActivity.this.getSupportFragmentManager()
						.findFragmentById(R.id.content_frame);
				// In dual pane the toolbar follows the menu frame; otherwise it follows the
				// content frame and its titles.
				if (HomeScreenActivity.this.isDualPane()) {
					Fragment menuFragment = HomeScreenActivity.this.getSupportFragmentManager()
							.findFragmentById(R.id.menu_frame);
					HomeScreenActivity.this.updateToolbar(menuFragment);
				} else {
					HomeScreenActivity.this.updateToolbar(fragment);
					HomeScreenActivity activity = HomeScreenActivity.this;
					activity.updateToolbarTitles((TextView) activity.toolbar.findViewById(R.id.toolbar_subtitle),
							(TextView) HomeScreenActivity.this.toolbar.findViewById(R.id.toolbar_title));
				}
				Logger.debug("HomeScreenActivity", "onBackStackChange " + fragment);
				// Posting runs onBackStackUpdated after this callback has returned.
				HomeScreenActivity.this.handler.post(() -> notifyBackStackUpdated());
			}
		});
	}

	private void removeMenuItem(int menuId, boolean refresh) {
		DrawerMenuItem item = findMenuItem(this, menuId);
		ArrayList<DrawerMenuItem> items = this.menuItems;
		if (items != null && items.contains(item)) {
			this.menuItems.remove(item);
			refreshMenu();
		}
	}

	private void hideToolbarView(int viewId) {
		Toolbar bar = this.toolbar;
		if (bar != null) {
			View view = bar.findViewById(viewId);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}

	private n pullCall(boolean updateMenuOnly, PullCallDetails details) throws Exception {
		if (!updateMenuOnly) {
			// The pull needs a non-empty number. It is stripped of separators before being stored
			// and dialed, e.g. "555-0100" becomes "5550100".
			if (details != null && !TextUtils.isEmpty(details.getNumber())) {
				Analytics.getInstance().trackPullCall(null);
				CallManager.getInstance().setPulledCallNumber(PhoneNumberUtils.stripSeparators(details.getNumber()));
				CallManager.getInstance().dial(this, PhoneNumberUtils.stripSeparators(details.getNumber()), 1);
			} else {
				showErrorDialog(getString(R.string.error), getString(R.string.pull_call_error));
			}
		}
		return e.a.k_2.s();
	}

	private void updateVoicemailMenuItem() {
		if (!AppUtils.isVoicemailSupported()) {
			removeMenuItem(R.array.menu_voicemail, false);
		}
	}

	private void checkPasswordExpiry() {
		if (!AppUtils.isPasswordExpiryCheckEnabled()) {
			return;
		}

		UserProfileData profileData = XsiManager.getInstance().getUserProfileData();
		// Without profile data there is no expiry check. A pending sign-out flag is cleared before
		// going to login, so it triggers the login only once.
		if (profileData == null) {
			Logger.debug("HomeScreenActivity", "User profile Data is null, skipping expiry check");
			if (PreferenceStore.getBoolean("connect.app.SIGN_OUT", false)) {
				PreferenceStore.putBoolean("connect.app.SIGN_OUT", false);
				launchLogin(false);
			}
			return;
		}

		String passwordExpiresDays = profileData.getPasswordExpiresDays();
		// An empty expiry value means no expiry information, so nothing is shown.
		if (TextUtils.isEmpty(passwordExpiresDays)) {
			return;
		}

		long expiryDays = AppUtils.parseDays(passwordExpiresDays);
		long warningDays = getPasswordExpiryWarningDays();
		Logger.debug("HomeScreenActivity",
				"Checking the Password expiry to show the dialog asking the user to update the password. [ExpiryDays:"
						+ passwordExpiresDays + "]");
		// Positive days within the warning window give a reminder, zero or fewer days force the
		// update page, and more days do nothing. With a 7-day window, 5 warns, 0 launches the
		// update page and 10 is silent.
		if (expiryDays > 0L && expiryDays <= warningDays) {
			// The last display time is kept per user key, so each account has its own limit. If
			// lastShown is 1,000 ms, the dialog may show again from 86,401,000 ms.
			long lastShown = PreferenceStore.getInstance().getPasswordExpiryDialogTime(AccountStore.getInstance().getUserKey());
			// The expiry dialog is shown at most once a day
			if (System.currentTimeMillis() >= lastShown + TimeUnit.DAYS.toMillis(1L)) {
				Logger.debug("HomeScreenActivity", "Displaying Password Expiry dialog");
				AppUtils.showPasswordExpiryDialog(this, expiryDays);
			}
		} else if (expiryDays <= 0L) {
			Logger.debug("HomeScreenActivity",
					"Launching the Update Password page since the password was already expired.[ExpiryDays:"
							+ passwordExpiresDays + "]");
			UpdatePasswordLauncher.launch(this);
		}
	}

	private void setUpHomeScreen(Bundle savedInstanceState, boolean freshLogin, boolean refreshProfile) {
		Logger.debug("HomeScreenActivity", "HomeScreenActivity onCreate()");
		IntentFilter filter = new IntentFilter();
		filter.addAction("connect.app.SIGN_OUT");
		filter.addAction("connect.app.SIGN_OUT_ON_ACCOUNTDISABLED");
		filter.addAction("connect.message.UPDATE_UNREAD_COUNT");
		// These two receivers are registered even when the activity is already finishing; the rest
		// of the setup is skipped in that case.
		registerLocalReceiver(signOutReceiver, new IntentFilter(filter));
		registerGlobalReceiver(restrictBackgroundReceiver, new IntentFilter("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));
		if (isFinishing()) {
			return;
		}

		contentObserver = new ContactsObserver(new Handler());
		Intent intent = getIntent();
		if (intent != null) {
			// Voice-call intents are handled before the profile load and login handling. All other
			// non-null intents reach handleVoiceCallIntent after them, so each intent is handled
			// once.
			if ("action_voice_call".equalsIgnoreCase(intent.getAction())) {
				handleVoiceCallIntent(intent);
			} else if (intent.hasExtra("mucgcjoin")) {
				// A guest-join intent is kept for later instead of being handled now.
				guestIntent = intent;
			}
		}

		// When activities are always finished, a restored back stack is cut down to one entry.
		if (AppUtils.isAlwaysFinishActivitiesEnabled(this)) {
			Logger.info("HomeScreenActivity", "Developer option with Always finish activity is enabled");
			while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStackImmediate();
			}
		}

		// Success goes to onProfileLoaded with the fresh-login and refresh flags; any failure ends
		// in the login screen.
		sessionManager.loadUserProfile().Q(e.a.c0.a.c()).F(a.c())
				.N(profile -> onProfileLoaded(freshLogin, refreshProfile, profile), error -> onProfileLoadFailed(error));
		handleLoginLaunch(savedInstanceState);
		registerLocalReceiver(dndReceiver, new IntentFilter(getString(R.string.call_fwd_donotdisturb)));
		registerLocalReceiver(pushReceiver, new IntentFilter(getString(R.string.gcm_broadcast_event_name)));
		initPushRegistration();
		registerLocalReceiver(ucaasErrorReceiver, new IntentFilter(getString(R.string.ucaas_error)));
		if (intent != null && !"action_voice_call".equalsIgnoreCase(intent.getAction())) {
			handleVoiceCallIntent(intent);
		}

		accessibilityManager = (AccessibilityManager) getSystemService("accessibility");
		// Passing true also reports changes under descendant URIs of the contacts table.
		if (DeviceCheck.canObserveContacts()) {
			getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
		}
		// Posting defers the settings intent until this setup has finished running.
		handler.post(() -> handleInitialSettingIntent());
	}

	private void registerCallState() {
		CallStateManager.getInstance().register(this);
	}

	private boolean isBackStackFragmentActive(int index, FragmentManager manager) {
		// An index at or beyond the entry count returns false.
		if (manager.getBackStackEntryCount() > index) {
			return isFragmentActive(manager.findFragmentByTag(manager.getBackStackEntryAt(index).getName()));
		}
		return false;
	}

	private boolean startTimerIfNeeded() {
		// Returns true only when this call started the timer.
		if (timer == null) {
			startTimer();
			return true;
		}
		return false;
	}
}
