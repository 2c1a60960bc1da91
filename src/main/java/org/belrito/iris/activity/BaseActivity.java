package org.belrito.iris.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrito.android.common.login.SignInService;
import com.belrito.ucaas.connect.R;

import common.android.app.logging.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.app.AppNavigator;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.SharedPrefs;

/**
 * Base of the app's screens: layout creation, branded colours, the activity state with tasks that
 * wait for the screen to resume, the fragment navigator, panes, and the hand-over to sign-in.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /** Largest amount of log text put into the share intent (an intent has a size limit). */
    private static final int MAX_SHARED_LOG_CHARS = 100 * 1024;

    private final ActivityState activityState = new ActivityState();
    private final List<Runnable> readyTasks = new ArrayList<>();
    private FragmentNavigator fragmentNavigator;
    /** The colour resource of applyBackgroundColor, 0 while none was applied. */
    private int backgroundColorRes;

    /**
     * Runs the base onCreate and sets the layout. A subclass's onCreate calls this instead of
     * super.onCreate.
     */
    protected void createWithLayout(int layoutRes, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }

    /**
     * Hook for a subclass to look up its views after setContentView; the subclass calls it.
     */
    public void getUiControls(View root) {
    }

    /**
     * Hook for a subclass to load the stored contact sort and display settings.
     */
    public void loadContactSortSettings() {
    }

    /**
     * Common setup after the content view was (re)inflated: the background colour is applied to the
     * new content root again, and the toolbar is set up.
     */
    public void initializeViews() {
        if (backgroundColorRes != 0) {
            paintBackground();
        }
        initToolbar();
    }

    /**
     * Sets up the support action bar: the screens draw their own title views, so its title is
     * hidden.
     */
    public void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Paints the content root with the branded colour of the given colour resource. The colour is
     * kept and painted again by initializeViews after the layout is rebuilt.
     */
    public void applyBackgroundColor(int colorRes) {
        backgroundColorRes = colorRes;
        paintBackground();
    }

    private void paintBackground() {
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        root.setBackgroundColor(BrandingUtils.getBrandedColor(this, backgroundColorRes));
    }

    /**
     * Sets the status bar to the branded colour of the given colour resource.
     */
    public void setBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(BrandingUtils.getBrandedColor(this, colorRes));
        }
    }

    /**
     * Stores whether the signed-in session is kept while the app is in the background (pref
     * "keep_session").
     */
    public void applyKeepSession(boolean keepSession) {
        Logger.debug(TAG, "keep session: " + keepSession);
        SharedPrefs.putBoolean("keep_session", keepSession);
    }

    public ActivityState getActivityState() {
        return activityState;
    }

    public FragmentNavigator getFragmentNavigator() {
        if (fragmentNavigator == null) {
            fragmentNavigator = new FragmentNavigator(this);
        }
        return fragmentNavigator;
    }

    /**
     * Number of panes the layout shows side by side: 1 on a phone without multi-pane, else the
     * visible ones of menu_frame and content_frame (at least 1).
     */
    public int getPaneCount() {
        if (!getResources().getBoolean(R.bool.isTablet) && !AppHelper.isMultiPaneEnabled()) {
            return 1;
        }
        int panes = 0;
        if (isVisible(R.id.menu_frame)) {
            panes++;
        }
        if (isVisible(R.id.content_frame)) {
            panes++;
        }
        return Math.max(1, panes);
    }

    /**
     * True while the menu pane and the content pane show side by side.
     */
    public boolean isDualPane() {
        return getPaneCount() == 2;
    }

    private boolean isVisible(int viewId) {
        View view = findViewById(viewId);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Removes the fragment, allowing state loss (it may run after the state was saved).
     */
    public void removeContentFragment(Fragment fragment) {
        if (fragment == null || getSupportFragmentManager().isDestroyed()) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Runs the task on a new background thread.
     */
    public void runInBackground(Runnable task) {
        new Thread(task, TAG + "-background").start();
    }

    /**
     * Runs the task on the UI thread at once while the screen is resumed; otherwise it waits until
     * the next resume. Tasks still waiting when the screen is destroyed are dropped.
     */
    public void runWhenReady(Runnable task) {
        synchronized (readyTasks) {
            if (!activityState.isResumed()) {
                readyTasks.add(task);
                return;
            }
        }
        runOnUiThread(task);
    }

    /**
     * Signs in again with the stored account. Without a stored account, or when the sign-in
     * refuses it, the screen hands over to sign-in (launchLoginActivity).
     *
     * @param userInitiated false when the app starts the login by itself
     */
    public void performLogin(boolean userInitiated) {
        SignInService signIn = SignInService.getInstance();
        if (signIn.isAccountStored() && signIn.fastLogin()) {
            Logger.info(TAG, "Login with the stored account succeeded");
            SharedPrefs.putInt("LOGIN_STATUS", AppNavigator.LOGIN_STATUS_LOGGED_IN);
        } else {
            launchLoginActivity(userInitiated);
        }
    }

    /**
     * Hands over to sign-in and closes this screen. There is no login screen in the app: sign-in is
     * the SignInService, whose login token is dropped so that the session must be signed in again.
     */
    public void launchLoginActivity(boolean userInitiated) {
        Logger.info(TAG, "Handing over to sign-in, user initiated: " + userInitiated);
        SignInService.getInstance().setLoginToken(null);
        finish();
    }

    /**
     * Opens a share chooser with the app's log output (as much as logcat gives this process).
     */
    public void shareLogs() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_full_name) + " logs");
        send.putExtra(Intent.EXTRA_TEXT, collectLogs());
        try {
            startActivity(Intent.createChooser(send, getString(R.string.app_full_name)));
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "No app to share the logs with", e);
        }
    }

    private String collectLogs() {
        StringBuilder logs = new StringBuilder();
        logs.append(getPackageName()).append(", Android ").append(Build.VERSION.RELEASE)
                .append(", ").append(Build.MODEL).append('\n');
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    logs.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Could not read the logs", e);
        }
        // The newest lines are kept when the text is too long.
        return logs.length() > MAX_SHARED_LOG_CHARS
                ? logs.substring(logs.length() - MAX_SHARED_LOG_CHARS) : logs.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState.setReady(true);
        activityState.setResumed(true);
    }

    /**
     * Runs the tasks that waited for the resume, and clears a pending reset: the resume that
     * followed it has run.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        List<Runnable> tasks;
        synchronized (readyTasks) {
            tasks = new ArrayList<>(readyTasks);
            readyTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
        activityState.setResetPending(false);
    }

    @Override
    protected void onPause() {
        activityState.setResumed(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activityState.setReady(false);
        synchronized (readyTasks) {
            readyTasks.clear();
        }
        super.onDestroy();
    }
}
