/*
 * Talks to the UMS messaging server through a UmsApi built lazily from the stored "uServerAdd"
 * address, built again when that address changes and dropped by reset. Fetched messages go into
 * the MessageStore and fetched presence into the PresenceManager before any caller callback runs,
 * while room info is handed to an RxJava observer. Each request first checks that an address is
 * stored, and a user id or jid where one is needed, and otherwise reports the failure through its
 * callback, observer or the log without sending. All requests are enqueued, so their results
 * arrive later through the callbacks.
 */
package client.core.services.messaging;

import java.io.IOException;

import org.belrito.iris.util.SharedPrefs;

import com.belrito.android.umslibrary.UmsApi;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.cisco.uc.PresenceManager;

import android.text.TextUtils;
import common.android.app.logging.Logger;
import core.app.base.manager.MessageStore;
import io.reactivex.observers.DisposableObserver;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import shared.android.kit.model.contact.ContactModel;

/**
 * The user's session with the UMS (messaging) server at the stored address "uServerAdd".
 */
public class UserSession {

    private static final String TAG = "UserSession";

    private static UserSession instance;

    /**
     * The cached client and the address it was built for; both are read and written only under the
     * instance lock, in api() and reset().
     */
    private UmsApi api;
    private String apiBaseUrl;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public String getUserId() {
        return SharedPrefs.getUserId();
    }

    /** The stored jid ("userJid"), else the user id, else an empty string. */
    public String getUserJid() {
        // A stored jid wins; an empty or missing one falls back to the user id.
        String jid = SharedPrefs.getString("userJid", null);
        if (!TextUtils.isEmpty(jid)) {
            return jid;
        }
        String userId = getUserId();
        // A null user id becomes an empty string, so this method never returns null.
        return userId == null ? "" : userId;
    }

    /** Connects to the UMS server and asks for the current presence. */
    public void initialize(Object options) {
        // Connected here only means that an address is stored and a client exists; no request has
        // reached the server yet, and the presence request is skipped without an address.
        boolean connected = api() != null;
        Logger.debug(TAG, "UMS session initialized: " + connected);
        if (connected) {
            fetchPresence(null);
        }
    }

    /** Drops the connection, so the next request connects again (e.g. to a changed address). */
    public synchronized void reset() {
        // Clearing both fields makes the next api() call build a new client even when the stored
        // address is unchanged.
        api = null;
        apiBaseUrl = null;
    }

    public void reinitializeUms() {
        // Reset must come first so that initialize builds a fresh client; initialize then requests
        // presence and refreshMessages requests messages, and the two requests complete
        // independently.
        reset();
        initialize(null);
        refreshMessages();
    }

    /** Fetches the user's messages into the MessageStore. */
    public void refreshMessages() {
        // No callback is passed, so results only reach the MessageStore and failures are only
        // logged.
        fetchMessages(getUserId(), null);
    }

    /** Fetches the messages (they are stored in the MessageStore), then tells the callback. */
    public void fetchMessages(String userId, final Callback<MessageResponse> callback) {
        UmsApi umsApi = api();
        if (umsApi == null || TextUtils.isEmpty(userId)) {
            // A missing address or user id is logged and reported to the callback's onFailure with
            // a null Call.
            fail(callback, "Cannot fetch messages: no UMS server address or user id");
            return;
        }
        umsApi.getMessages(userId).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                MessageResponse body = response.body();
                // An error status or an empty body stores nothing but is still handed to the
                // callback, so the callback must check isSuccessful itself.
                if (response.isSuccessful() && body != null) {
                    MessageStore.getInstance().saveMessages(body.getMessages());
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                Logger.error(TAG, "Fetching messages failed", t);
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /** Fetches the presence, hands it to the presence listeners, then tells the callback (may be null). */
    public void fetchPresence(final Callback<PresenceInfoResponse> callback) {
        UmsApi umsApi = api();
        // The user id is read once and captured by the inner callback, so the reply's presence is
        // stored for the id that was current when the request was made.
        String userId = getUserId();
        if (umsApi == null || TextUtils.isEmpty(userId)) {
            fail(callback, "Cannot fetch presence: no UMS server address or user id");
            return;
        }
        umsApi.getPresence(userId).enqueue(new Callback<PresenceInfoResponse>() {
            @Override
            public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
                PresenceInfoResponse body = response.body();
                if (response.isSuccessful() && body != null) {
                    // Only a successful reply with a body updates the presence.
                    PresenceManager.getInstance().setPresence(userId, body.getStatus());
                }
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<PresenceInfoResponse> call, Throwable t) {
                Logger.error(TAG, "Fetching presence failed", t);
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /** Fetches the room of the contact; the observer gets onNext(room info) and onComplete(), or onError(error). */
    public void fetchRoomInfo(ContactModel contact, final DisposableObserver<Object> observer) {
        UmsApi umsApi = api();
        // An empty jid falls back to the contact id; for example a contact with jid "" and id "u1"
        // queries room info for "u1".
        String jid = contact == null ? null
                : (TextUtils.isEmpty(contact.getJid()) ? contact.getId() : contact.getJid());
        if (umsApi == null || TextUtils.isEmpty(jid)) {
            // The observer is used without a null check, so it must be non-null.
            observer.onError(new IllegalStateException("Cannot fetch room info: no UMS server address or contact"));
            return;
        }
        umsApi.getRoomInfo(jid).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    observer.onNext(response.body());
                    // onComplete follows onNext only on success, so the observer gets exactly one
                    // of onComplete or onError.
                    observer.onComplete();
                } else {
                    // For example a 404 reply ends the observer with an IOException reading "Room
                    // info request failed: HTTP 404".
                    observer.onError(new IOException("Room info request failed: HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                observer.onError(t);
            }
        });
    }

    /** Posts the message to the UMS server. */
    public void sendRequest(SendMessageRequest request) {
        UmsApi umsApi = api();
        // There is no callback here, so without a stored address the message is dropped with only
        // a log line.
        if (umsApi == null) {
            Logger.error(TAG, "Cannot send message: no UMS server address", null);
            return;
        }
        umsApi.sendMessage(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Every HTTP reply, error statuses included, ends here and is only logged with its
                // code; onFailure handles requests that got no reply.
                Logger.debug(TAG, "Message sent: HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.error(TAG, "Sending message failed", t);
            }
        });
    }

    /** The API for the stored server address, created again when the address changed; null without one. */
    private synchronized UmsApi api() {
        // The address is read on every request, so a changed stored address takes effect on the
        // next one; for example when "uServerAdd" changes from A to B, baseUrl no longer equals
        // apiBaseUrl and a client for B is built.
        String baseUrl = SharedPrefs.getString("uServerAdd", null);
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            api = UmsApi.create(baseUrl);
            apiBaseUrl = baseUrl;
        }
        return api;
    }

    /**
     * Builds an IllegalStateException from the message, logs it, and passes it on with a null
     * Call, so callbacks must not rely on the Call in onFailure.
     */
    private static <T> void fail(Callback<T> callback, String message) {
        IllegalStateException error = new IllegalStateException(message);
        Logger.error(TAG, message, null);
        if (callback != null) {
            callback.onFailure(null, error);
        }
    }
}
