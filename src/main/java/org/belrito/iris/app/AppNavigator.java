package org.belrito.iris.app;

import android.app.Activity;
import android.content.Intent;

import client.core.services.managers.AppStartup;

import com.belrito.android.common.login.SignInService;

import common.android.app.logging.Logger;
import common.core.base.model.LoginCredentials;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.util.SharedPrefs;

/**
 * The app's login and launch navigator (one per app, from IrisApp.getNavigator()). It answers
 * from the sign-in service: a launch goes on when an account is stored, and fast login signs in
 * with that account. It also holds the subscriptions of login work until logout.
 */
public class AppNavigator {

    private static final String TAG = "AppNavigator";

    /** LOGIN_STATUS value of a signed-in session that can fast-login again. */
    public static final int LOGIN_STATUS_LOGGED_IN = 101;

    private final List<Disposable> disposables = new ArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean registered;

    /**
     * Marks the navigator as registered by the home screen. Repeat calls do nothing.
     */
    public void register() {
        if (!registered) {
            registered = true;
            Logger.debug(TAG, "registered");
        }
    }

    /**
     * Remembers the activity in front (held weakly).
     */
    public void attach(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * @return true when the launch goes on to the home screen: the sign-in service has a stored
     *         account. False means sign-in is needed first.
     */
    public boolean handleLaunchIntent(Activity activity, Intent intent) {
        attach(activity);
        boolean accountStored = SignInService.getInstance().isAccountStored();
        Logger.debug(TAG, "handleLaunchIntent: account stored = " + accountStored);
        return accountStored;
    }

    /**
     * Handles the launch intent once the home screen is set up. The sign-in extra ("launch_login")
     * is removed so a re-created screen starts normally.
     */
    public void processIntent(Activity activity, Intent intent) {
        attach(activity);
        if (intent != null && intent.hasExtra("launch_login")) {
            Logger.debug(TAG, "Launch after sign-in");
            intent.removeExtra("launch_login");
        }
    }

    /**
     * Handles an intent that reaches the running home screen (onNewIntent), like a launch intent.
     */
    public void handleIntent(Activity activity, Intent intent) {
        processIntent(activity, intent);
    }

    /**
     * Fast login with the given credentials. Emits TRUE once signed in; fails when the credentials
     * are missing or the sign-in service refuses (no stored account).
     */
    public Observable<Boolean> fastLogin(Activity activity, LoginCredentials credentials) {
        attach(activity);
        return Observable.create(emitter -> {
            if (credentials == null) {
                emitter.onError(new IllegalArgumentException("Fast login without credentials"));
                return;
            }
            signIn(emitter);
        });
    }

    /**
     * Fast login with the stored account (for example after an upgrade). Emits TRUE once signed
     * in; fails when the sign-in service refuses.
     */
    public Observable<Boolean> fastLogin(Activity activity, boolean executePostRegistrationTasks) {
        attach(activity);
        Logger.debug(TAG, "fastLogin, post-registration tasks: " + executePostRegistrationTasks);
        return Observable.create(this::signIn);
    }

    private void signIn(ObservableEmitter<Boolean> emitter) {
        if (SignInService.getInstance().fastLogin()) {
            SharedPrefs.putInt("LOGIN_STATUS", LOGIN_STATUS_LOGGED_IN);
            // The session's token expiry feeds the home screen's token-expiry check.
            SharedPrefs.putLong("tokenExpiry", SignInService.getInstance().getTokenExpiry());
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        } else {
            emitter.onError(new IllegalStateException("Fast login refused: no stored account"));
        }
    }

    /**
     * Emits the stored login (AppStartup's login details, or empty credentials when none are
     * known yet) while an account is stored; fails otherwise.
     */
    public Observable<LoginCredentials> getLoginSession() {
        return Observable.create(emitter -> {
            if (!SignInService.getInstance().isAccountStored()) {
                emitter.onError(new IllegalStateException("No stored account"));
                return;
            }
            LoginCredentials login = AppStartup.getInstance().getLoginDetails();
            emitter.onNext(login != null ? login : new LoginCredentials());
            emitter.onComplete();
        });
    }

    /**
     * Scheduler for local work (computation).
     */
    public Scheduler getWorkerScheduler() {
        return Schedulers.computation();
    }

    /**
     * Scheduler for network work (io).
     */
    public Scheduler getNetworkScheduler() {
        return Schedulers.io();
    }

    /**
     * Keeps the subscription until logout, which disposes it.
     */
    public void addDisposable(Disposable disposable) {
        if (disposable == null) {
            return;
        }
        synchronized (disposables) {
            disposables.add(disposable);
        }
    }

    /**
     * Disposes the held subscriptions and forgets the activity (at logout).
     */
    void clear() {
        List<Disposable> held;
        synchronized (disposables) {
            held = new ArrayList<>(disposables);
            disposables.clear();
        }
        for (Disposable disposable : held) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        currentActivity = new WeakReference<>(null);
        registered = false;
    }
}
