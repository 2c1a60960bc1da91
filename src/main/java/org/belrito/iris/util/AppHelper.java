package org.belrito.iris.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import app.client.core.account.AccountStore;
import app.client.core.managers.CallManager;
import client.core.services.managers.AppStartup;
import iris.core.services.calls.VoicemailManager;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.core.PullCallDetails;
import com.belrito.ucaas.connect.R;
import common.android.app.logging.Logger;
import shared.android.kit.model.contact.ContactModel;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactDatabase;
import org.belrito.iris.datamodel.db.ContactRecord;
import org.belrito.iris.datamodel.db.MessageBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: the app context, the configuration and feature flags, and small UI, contact
 * and intent utilities.
 */
public final class AppHelper {

    private static final String TAG = "AppHelper";

    private static final Pattern DAYS = Pattern.compile("-?\\d+");
    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9 ()\\-.]*[0-9][0-9 ()\\-.]*");

    /** Contact names: first name first (else "Last, First"); display and sort order. */
    public static boolean firstNameFirst = true;
    public static boolean displayFirstNameFirst = true;
    public static boolean sortByFirstName = true;

    private static Context appContext;
    private static volatile ConfigDetailsBean configDetails;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static ProgressDialog progressDialog;

    private AppHelper() {
    }

    /**
     * One emission of AppStartup.fetchUserProfile: the user's profile and the call that can be
     * pulled (null when none).
     */
    public static class Result {

        private final Object userProfile;
        private final PullCallDetails pullCall;

        public Result(Object userProfile, PullCallDetails pullCall) {
            this.userProfile = userProfile;
            this.pullCall = pullCall;
        }

        /** The user profile (a UserProfileData). */
        public Object getValue() {
            return userProfile;
        }

        /** The call that can be pulled, if any. */
        public PullCallDetails getPullCall() {
            return pullCall;
        }
    }

    // ---------------------------------------------------------------- context and configuration

    /**
     * Called from IrisApp.onCreate. The application also reports its activities here, so the
     * helpers that need a window can find the one in front.
     */
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    /** The activity in front (the last one created or resumed), or null. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Stores the configuration fetched from the UMS server (ServiceManager.refreshConfig).
     */
    public static void setConfigDetails(ConfigDetailsBean config) {
        configDetails = config;
    }

    /**
     * @return the UMS configuration, or null before it has been fetched
     */
    public static ConfigDetailsBean getConfigDetails() {
        return configDetails;
    }

    public static String getCacheDirectory() {
        return appContext.getCacheDir().getAbsolutePath();
    }

    public static void createDirectory(String parent, String child) {
        File directory = new File(parent, child);
        if (!directory.exists() && !directory.mkdirs()) {
            Logger.d(TAG, "Could not create " + directory);
        }
    }

    /**
     * Reads the stream to its end and closes it. On a read error the bytes read so far are
     * returned.
     */
    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Logger.e(TAG, "Reading stream failed", e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
        return out.toByteArray();
    }

    public static byte[] readStream(InputStream inputStream) {
        return readBytes(inputStream);
    }

    /**
     * @return the language code of the app's current locale, e.g. "en"
     */
    public static String getLanguage() {
        Locale locale = appContext != null
                ? appContext.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * @return pref "domain", else the part after '@' of the user id, else ""
     */
    public static String getDomain() {
        String domain = SharedPrefs.getString("domain", null);
        if (!TextUtils.isEmpty(domain)) {
            return domain;
        }
        String userId = SharedPrefs.getUserId();
        if (userId != null && userId.indexOf('@') >= 0) {
            return userId.substring(userId.indexOf('@') + 1);
        }
        return "";
    }

    public static String getLicenseAgreementText() {
        InputStream inputStream = appContext.getResources().openRawResource(R.raw.license);
        return new String(readBytes(inputStream), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- feature flags

    public static boolean isSettingsEnabled() {
        return SharedPrefs.getBoolean("isSettingsEnabled", true);
    }

    /** Appearance mode 0 follows the system's light or dark setting (1 = light, 2 = dark). */
    public static boolean followsSystemAppearance() {
        return SharedPrefs.getInt("key_appearance_mode", 0) == 0;
    }

    private static boolean isTablet() {
        return appContext.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isMultiPaneEnabled() {
        return isTablet();
    }

    public static boolean isTwoPane() {
        return isTablet();
    }

    /** A tablet in landscape shows the detail pane beside the list. */
    public static boolean isSplitViewActive() {
        return isTablet() && isLandscape();
    }

    public static boolean isPortraitOrientation() {
        return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape() {
        return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPresenceEnabled() {
        return SharedPrefs.getBoolean("isPresenceEnabled", true);
    }

    /** True while there is no configuration yet, or when a refresh was asked for. */
    public static boolean isConfigRefreshNeeded() {
        return getConfigDetails() == null || SharedPrefs.getBoolean("isConfigRefreshNeeded", false);
    }

    /** Whether the device's location services are on. */
    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    public static boolean isSlideOutMenuLocked() {
        return SharedPrefs.getBoolean("isSlideOutMenuLocked", false);
    }

    public static boolean isVoipEnabled() {
        ConfigDetailsBean config = getConfigDetails();
        return config != null ? config.isCallVoipEnabled() : SharedPrefs.getBoolean("isVoipEnabled", false);
    }

    public static boolean isVoipSupported() {
        ConfigDetailsBean config = getConfigDetails();
        if (config != null) {
            return config.isCallVoipEnabled() || config.isOnlyVoIPCallingModeSupported();
        }
        return SharedPrefs.getBoolean("isVoipSupported", false);
    }

    /** Signed in: the sign-in service holds an account. */
    public static boolean isLoggedIn() {
        return SignInService.getInstance().isAccountStored();
    }

    public static boolean isGuestMode() {
        return SharedPrefs.getBoolean("isGuestMode", false);
    }

    /** A fast login can run now: an account is stored and the network is up. */
    public static boolean canFastLogin() {
        return SignInService.getInstance().isAccountStored() && isNetworkAvailable();
    }

    public static boolean useJoinRoomLabel() {
        return SharedPrefs.getBoolean("useJoinRoomLabel", false);
    }

    public static boolean isMessagingEnabled() {
        return SharedPrefs.getBoolean("isMessagingEnabled", true);
    }

    public static boolean isChatEnabled() {
        return isMessagingEnabled() && SharedPrefs.getBoolean("isChatEnabled", true);
    }

    public static boolean isCompactMenuEnabled() {
        return SharedPrefs.getBoolean("isCompactMenuEnabled", false);
    }

    /** Voicemail is provisioned on the telephony server (as VoicemailManager last read it). */
    public static boolean isVoicemailSupported() {
        return VoicemailManager.getInstance().isVoicemailEnabled();
    }

    public static boolean isVoicemailEnabled() {
        return isVoicemailSupported();
    }

    public static boolean isCallHistoryEnabled() {
        return SharedPrefs.getBoolean("isCallHistoryEnabled", true);
    }

    public static boolean isCallLogEnabled() {
        return SharedPrefs.getBoolean("isCallLogEnabled", true);
    }

    /** XSI is in use once the telephony service of the session exists. */
    public static boolean isXsiEnabled() {
        return AppStartup.getInstance().getXsiService() != null;
    }

    public static boolean isCallFromEnabled() {
        return SharedPrefs.getBoolean("isCallFromEnabled", false);
    }

    public static boolean isCallFromAvailable() {
        return SharedPrefs.getBoolean("isCallFromAvailable", false);
    }

    /** UMS is off when pref "isUmsDisabled" says so; by default, while no server address is set. */
    public static boolean isUmsDisabled() {
        return SharedPrefs.getBoolean("isUmsDisabled", TextUtils.isEmpty(SharedPrefs.getString("uServerAdd", null)));
    }

    public static boolean isConversationServiceEnabled() {
        return SharedPrefs.getBoolean("isConversationServiceEnabled", false);
    }

    public static boolean isChatRepositoryEnabled() {
        return isConversationServiceEnabled();
    }

    public static boolean isPhoneNumberSkipped() {
        return SharedPrefs.getBoolean("isPhoneNumberSkipped", false);
    }

    public static boolean isFragmentStateRestoreEnabled() {
        return SharedPrefs.getBoolean("isFragmentStateRestoreEnabled", false);
    }

    public static boolean isMessageHistoryEnabled() {
        return SharedPrefs.getBoolean("isMessageHistoryEnabled", true);
    }

    public static boolean isEnterToSendEnabled() {
        return SharedPrefs.getBoolean("isEnterToSendEnabled", false);
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(appContext);
    }

    @SuppressWarnings("deprecation")
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** A call cannot be pulled while a call is already running here, or when blocked by pref. */
    public static boolean isCallPullBlocked() {
        return CallManager.getInstance().hasActiveCall() || SharedPrefs.getBoolean("isCallPullBlocked", false);
    }

    public static boolean isLaunchedFromCall() {
        return SharedPrefs.getBoolean("isLaunchedFromCall", false);
    }

    public static boolean isPasswordExpiryCheckEnabled() {
        return SharedPrefs.getBoolean("isPasswordExpiryCheckEnabled", true);
    }

    /** Call pull: not switched off by R.bool.callpulldisabled, and allowed by the configuration. */
    public static boolean isCallPullSupported(Context context) {
        if (context.getResources().getBoolean(R.bool.callpulldisabled)) {
            return false;
        }
        ConfigDetailsBean config = getConfigDetails();
        return config == null || config.isCallPullEnabled();
    }

    /** The developer option "Don't keep activities". */
    public static boolean isAlwaysFinishActivitiesEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    // ---------------------------------------------------------------- data helpers

    /** Sent by this user: marked as sent, or from the signed-in user id. */
    public static boolean isOutgoing(MessageBean message) {
        return message.isSender() || sameUser(message.getFrom(), SharedPrefs.getUserId());
    }

    private static boolean sameUser(String first, String second) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return false;
        }
        return bareId(first).equalsIgnoreCase(bareId(second));
    }

    private static String bareId(String jid) {
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /** Chinese, Japanese or Korean letters in either name (such names are written last name first). */
    public static boolean isCjkName(String firstName, String lastName) {
        return containsCjk(firstName) || containsCjk(lastName);
    }

    private static boolean containsCjk(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * A typed recipient: a phone number for SMS (16), the domain for broadcast-to-all (8), else an
     * address "user@domain".
     */
    public static boolean isValidRecipient(String recipient, int chatType) {
        if (TextUtils.isEmpty(recipient)) {
            return false;
        }
        String value = recipient.trim();
        switch (chatType) {
            case 16:
                return PHONE.matcher(value).matches() && value.replaceAll("\\D", "").length() >= 3;
            case 8:
                return value.equalsIgnoreCase(getDomain());
            default:
                return ADDRESS.matcher(value).matches();
        }
    }

    public static int getMinSearchLength() {
        return SharedPrefs.getInt("minSearchLength", 3);
    }

    /**
     * @return the theme of the activity (or of the application for other contexts), 0 if none
     */
    public static int getThemeResource(Context context) {
        if (context instanceof Activity) {
            try {
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                Logger.d(TAG, "Activity not in the manifest: " + e.getMessage());
            }
        }
        return context.getApplicationInfo().theme;
    }

    /**
     * Parses a number of days from text such as "5" or "-2 days".
     *
     * @return the days, or Long.MAX_VALUE when the text holds no number (no expiry known)
     */
    public static long parseDays(String text) {
        if (text != null) {
            Matcher matcher = DAYS.matcher(text.trim());
            if (matcher.find()) {
                try {
                    return Long.parseLong(matcher.group());
                } catch (NumberFormatException e) {
                    Logger.d(TAG, "Not a number of days: " + text);
                }
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * @return the contact's name, else its email, else its user id
     */
    public static String getDisplayName(Contact contact) {
        if (contact == null) {
            return null;
        }
        if (!TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        }
        return !TextUtils.isEmpty(contact.getEmail()) ? contact.getEmail() : contact.getUserId();
    }

    /**
     * @param type       2 work, 4 extension, 8 mobile
     * @param normalized true to strip the formatting (see normalizeNumber)
     */
    public static String getPhoneNumber(Contact contact, int type, boolean normalized) {
        String number = contact != null ? contact.getPhoneNumber(type) : null;
        return normalized ? normalizeNumber(number) : number;
    }

    /**
     * @return the number to call a contact on: work, else mobile, else extension (normalized)
     */
    public static String getContactNumber(Contact contact) {
        int[] types = {Contact.PHONE_WORK, Contact.PHONE_MOBILE, Contact.PHONE_EXTENSION};
        for (int type : types) {
            String number = getPhoneNumber(contact, type, true);
            if (!TextUtils.isEmpty(number)) {
                return number;
            }
        }
        return null;
    }

    /**
     * Keeps a leading '+', the digits and the dial codes '*' and '#'; drops a "tel:" prefix.
     * For example "tel:+1 (555) 010-0" gives "+15550100".
     */
    public static String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        String value = number.trim();
        if (value.regionMatches(true, 0, "tel:", 0, 4)) {
            value = value.substring(4);
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isDigit(c) || c == '*' || c == '#' || (c == '+' && result.length() == 0)) {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Turns a contact address into a link: one with a scheme stays as it is, "user@domain" becomes
     * an "xmpp:" link and anything else a "tel:" link.
     */
    public static String toContactLink(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        if (address.indexOf('@') < 0 && Uri.parse(address).getScheme() != null) {
            return address;
        }
        if (address.startsWith("xmpp:") || address.startsWith("mailto:")) {
            return address;
        }
        return address.indexOf('@') >= 0 ? "xmpp:" + address : "tel:" + normalizeNumber(address);
    }

    /**
     * @return where to send a contact a message: its jid, else email, else phone number, else id
     */
    public static String getContactAddress(ContactModel contact) {
        if (contact == null) {
            return null;
        }
        if (!TextUtils.isEmpty(contact.getJid())) {
            return contact.getJid();
        }
        if (!TextUtils.isEmpty(contact.getEmail())) {
            return contact.getEmail();
        }
        if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
            return normalizeNumber(contact.getPhoneNumber());
        }
        return contact.getContactId();
    }

    /**
     * Looks the contact up in the app's contact database, by contact id and then by jid.
     *
     * @return its conversation-service identity (the contact's email), or null when unknown
     */
    public static ContactRecord findContactRecord(String contactId, String jid) {
        if (!(appContext instanceof IrisApp)) {
            return null;
        }
        ContactDatabase database = ((IrisApp) appContext).getContactDatabase();
        Contact contact = TextUtils.isEmpty(contactId) ? null : database.findByUserId(contactId);
        if (contact == null && !TextUtils.isEmpty(jid)) {
            contact = database.findByUserId(jid);
        }
        return contact != null ? new ContactRecord(null, contact.getEmail()) : null;
    }

    // ---------------------------------------------------------------- drawables

    /**
     * Tints the drawable in place. The int is a color resource (the branded color is used) or a
     * color value.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(resolveColor(color), PorterDuff.Mode.SRC_IN));
        }
        return drawable;
    }

    public static void tintIcon(Drawable icon, int colorRes) {
        if (icon != null) {
            tintDrawable(icon.mutate(), colorRes);
        }
    }

    public static void tintImage(ImageView imageView, int colorRes) {
        if (imageView != null) {
            imageView.setColorFilter(resolveColor(colorRes), PorterDuff.Mode.SRC_IN);
        }
    }

    public static Drawable getDrawableWithColor(int drawableRes, int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(appContext, drawableRes);
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, resolveColor(colorRes));
        return wrapped;
    }

    public static Drawable getTintedDrawable(int drawableRes, int colorRes) {
        return getDrawableWithColor(drawableRes, colorRes);
    }

    /**
     * A state drawable (e.g. a check box) in the color when checked or selected, and in the color
     * at half opacity otherwise.
     */
    public static Drawable getTintedStateDrawable(int drawableRes, int colorRes) {
        Drawable drawable = ContextCompat.getDrawable(appContext, drawableRes);
        if (drawable == null) {
            return null;
        }
        int color = resolveColor(colorRes);
        ColorStateList tints = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_selected}, {}},
                new int[]{color, color, BrandingUtils.withAlpha(color, 0.5f)});
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tints);
        return wrapped;
    }

    /**
     * Sets the tinted drawable as the up indicator of the action bar of the activity in front.
     */
    public static void setDrawerIndicator(int drawableRes, int colorRes) {
        Activity activity = currentActivity.get();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(getDrawableWithColor(drawableRes, colorRes));
            }
        }
    }

    private static int resolveColor(int colorOrRes) {
        try {
            if ("color".equals(appContext.getResources().getResourceTypeName(colorOrRes))) {
                return BrandingUtils.getBrandedColor(appContext, colorOrRes);
            }
        } catch (Resources.NotFoundException e) {
            // not a resource id: a color value
        }
        return colorOrRes;
    }

    // ---------------------------------------------------------------- dialogs and views

    public static void showProgressDialog(Context context, String message) {
        runOnMainThread(() -> {
            Activity activity = findActivity(context);
            if (activity == null || activity.isFinishing()) {
                return;
            }
            dismissProgress();
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(message != null ? message : "");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            progressDialog = dialog;
        });
    }

    public static void hideProgress() {
        runOnMainThread(AppHelper::dismissProgress);
    }

    public static void hideProgressDialog() {
        hideProgress();
    }

    public static void dismissProgressDialog() {
        hideProgress();
    }

    private static void dismissProgress() {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
                Logger.d(TAG, "Progress dialog already detached");
            }
        }
    }

    /**
     * An alert with a positive and an optional (null) negative button; both report to listener.
     */
    public static void showAlertDialog(Activity activity, String title, String message, String positive,
                                       String negative, DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(positive == null);
        if (positive != null) {
            builder.setPositiveButton(positive, listener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        builder.show();
    }

    public static void showConfirmationDialog(Activity activity, String title, String message, String positive,
                                              String negative, DialogInterface.OnClickListener listener) {
        showAlertDialog(activity, title, message, positive, negative, listener);
    }

    /**
     * Warns that the login token expires in the given number of days (0 when already expired).
     */
    public static void showTokenExpiryDialog(Activity activity, long days) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = activity.getString(R.string.token_expiry_message, Math.max(days, 0L));
        showAlertDialog(activity, null, message, activity.getString(R.string.ok), null, null);
    }

    /**
     * Warns that the password expires in the given number of days and offers to change it. The
     * time shown is kept per user, so the check shows it at most once a day.
     */
    public static void showPasswordExpiryDialog(Context context, long days) {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharedPrefs.getInstance().setPasswordExpiryDialogTime(AccountStore.getInstance().getUserKey(),
                System.currentTimeMillis());
        String message = activity.getString(R.string.password_expiry_message, days);
        showAlertDialog(activity, null, message, activity.getString(R.string.update_password),
                activity.getString(R.string.cancel), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        UpdatePasswordLauncher.launch(activity);
                    }
                });
    }

    /**
     * Opens the fragment's context menu on the anchor (the fragment builds and handles it).
     */
    public static void showMediaMenu(Fragment fragment, View anchor) {
        if (fragment == null || anchor == null) {
            return;
        }
        fragment.registerForContextMenu(anchor);
        anchor.showContextMenu();
    }

    /**
     * A dialog closed: the soft keyboard it may have opened is hidden.
     */
    public static void onDialogDismissed() {
        Activity activity = currentActivity.get();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * The keyboard's send (or enter) action sends an enter key to the field, so the field's key
     * listener does the sending.
     */
    public static TextView.OnEditorActionListener createEditorActionListener(EditText editText) {
        return (view, actionId, event) -> {
            boolean enterDown = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || enterDown) {
                return editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            }
            return false;
        };
    }

    /**
     * Shows the soft keyboard again for the focused field inside the view (or the view itself).
     */
    public static void restoreKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        View target = view.findFocus() != null ? view.findFocus() : view;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            target.requestFocus();
            manager.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Applies the appearance mode of pref "key_appearance_mode" (0 system, 1 light, 2 dark): the
     * night mode, pref "key_dark_mode" (read by BrandingUtils) and the given theme.
     */
    public static void applyTheme(Context context, int themeRes) {
        int mode = SharedPrefs.getInt("key_appearance_mode", 0);
        boolean dark;
        if (mode == 2) {
            dark = true;
        } else if (mode == 1) {
            dark = false;
        } else {
            int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            dark = uiMode == Configuration.UI_MODE_NIGHT_YES;
        }
        SharedPrefs.putBoolean("key_dark_mode", dark);

        int nightMode = mode == 0 ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                : dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        int current = AppCompatDelegate.getDefaultNightMode();
        // "Unspecified" already follows the system, so switching to it would only recreate.
        boolean unchanged = current == nightMode
                || (mode == 0 && current == AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        if (!unchanged) {
            AppCompatDelegate.setDefaultNightMode(nightMode);
        }
        if (themeRes != 0) {
            context.setTheme(themeRes);
        }
    }

    // ---------------------------------------------------------------- actions

    /**
     * Starts the intent from the app context (as a new task).
     */
    public static void launchIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No app for " + intent, e);
        }
    }

    public static void startExternalActivity(Intent intent) {
        launchIntent(intent);
    }

    /**
     * Starts an email app with the subject and body, addressed to "to" and "cc" when given.
     */
    public static void sendEmail(Context context, String subject, String body, String to, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to != null ? Uri.encode(to) : "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        Context starter = context != null ? context : appContext;
        if (findActivity(starter) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            starter.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No email app", e);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** Opens R.string.helpURL in the browser (nothing when it is empty). */
    public static void openHelpPage() {
        String url = appContext.getString(R.string.helpURL);
        if (!TextUtils.isEmpty(url)) {
            launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void openWebexUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Opens this app's page in the system settings; forResult reports back with request 10112.
     */
    public static void openDeviceSettings(Activity activity, boolean forResult) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            if (forResult) {
                activity.startActivityForResult(intent, 10112);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No settings app", e);
        }
    }

    /** The deep link the app was launched with (pref "launch_link"; "" clears it). */
    public static void saveLaunchLink(Context context, String link) {
        SharedPrefs.putString("launch_link", link);
    }

    /** Stores the outgoing call option (3 = VoIP) in the call settings and pref "outgoingCallOption". */
    public static void saveOutgoingCallOption(int option) {
        CallSettings.getInstance().setOutgoingCallOption(option);
        SharedPrefs.putInt("outgoingCallOption", option);
    }

    /** The app leaves the foreground: drops the progress dialog, which holds its activity. */
    public static void releaseResources() {
        hideProgress();
    }

    public static void resetContactSortSettings() {
        firstNameFirst = true;
        displayFirstNameFirst = true;
        sortByFirstName = true;
    }

    /**
     * Asks the widget provider to redraw all its widgets in the given state (1 signed in, 2 signed
     * out); the state is kept in pref "widget_state".
     */
    public static void updateWidget(int state, Class<?> providerClass) {
        SharedPrefs.putInt("widget_state", state);
        int[] ids = AppWidgetManager.getInstance(appContext)
                .getAppWidgetIds(new ComponentName(appContext, providerClass));
        Intent intent = new Intent(appContext, providerClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra("widget_state", state);
        appContext.sendBroadcast(intent);
    }

    /**
     * Tells the widgets which notification to show (e.g. "notification_signin"); kept in pref
     * "widget_notification".
     */
    public static void sendWidgetNotification(Context context, String notification) {
        SharedPrefs.putString("widget_notification", notification);
        Intent intent = new Intent("org.belrito.iris.widget.NOTIFICATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("notification", notification);
        context.sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- internals

    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    private static void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /** Remembers the activity in front (held weakly). */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
