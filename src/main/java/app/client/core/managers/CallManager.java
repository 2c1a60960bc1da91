package app.client.core.managers;

import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactRoom;
import org.belrito.iris.util.AppHelper;

import com.belrito.android.common.calls.SipStack;

import android.app.Activity;
import android.text.TextUtils;
import common.android.app.logging.Logger;
import shared.android.core.model.call.CallTarget;

/**
 * Places calls (numbers, contacts, rooms, pulled calls) through the SIP stack.
 */
public class CallManager {

    private static final String TAG = "CallManager";

    private static CallManager instance;

    private String pulledCallNumber;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public boolean hasActiveCall() {
        return SipStack.getInstance().hasActiveCall();
    }

    /** Dials the number; mode 1 = voice, 2 = video. */
    public void dial(Activity activity, String number, int mode) {
        if (TextUtils.isEmpty(number)) {
            Logger.debug(TAG, "No number to dial");
            return;
        }
        SipStack.getInstance().dial(number, mode);
    }

    public void callNumber(Activity activity, String number, int mode) {
        dial(activity, number, mode);
    }

    /** Dials the contact's conference bridge (type-3 room), else its number. */
    public void dialContact(Activity activity, Contact contact, int mode) {
        if (contact == null) {
            return;
        }
        String number = null;
        if (contact.getRooms() != null) {
            for (ContactRoom room : contact.getRooms()) {
                if (room.getType() != null && room.getType() == 3 && !TextUtils.isEmpty(room.getBridgeNumber())) {
                    number = XsiManager.toBridgeNumber(room.getBridgeNumber());
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(number)) {
            number = AppHelper.getContactNumber(contact);
        }
        dial(activity, number, mode);
    }

    /** Tells the stack which call is pulled to this device (the dial follows). */
    public synchronized void setPulledCallNumber(String number) {
        pulledCallNumber = number;
        if (!TextUtils.isEmpty(number)) {
            SipStack.getInstance().pull(number);
        }
    }

    /** A room with both a room id and a bridge number can be called either way (the user picks). */
    public boolean hasMultipleCallOptions(CallTarget target) {
        return target != null && !TextUtils.isEmpty(target.getRoomId()) && !TextUtils.isEmpty(target.getBridgeNumber());
    }

    public boolean hasCallOptions(CallTarget target) {
        return hasMultipleCallOptions(target);
    }

    /** Calls the room (a room call), or dials its bridge when it has no room id. */
    public void callRoom(Activity activity, CallTarget target, int mode) {
        if (target == null) {
            Logger.debug(TAG, "No room to call");
        } else if (!TextUtils.isEmpty(target.getRoomId())) {
            SipStack.getInstance().callRoom(target.getRoomId(), mode);
        } else {
            dial(activity, target.getBridgeNumber(), mode);
        }
    }

    public void callTarget(Activity activity, CallTarget target, int mode) {
        callRoom(activity, target, mode);
    }

    public void onActivityPaused() {
        Logger.debug(TAG, "Calling screen paused");
    }
}
