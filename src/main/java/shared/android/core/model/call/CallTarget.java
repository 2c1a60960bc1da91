package shared.android.core.model.call;

/**
 * A room that can be called: its room id and, when it has one, its dial-in bridge number.
 */
public class CallTarget {

    private final String roomId;
    private final String bridgeNumber;

    public CallTarget(String roomId, String bridgeNumber) {
        this.roomId = roomId;
        this.bridgeNumber = bridgeNumber;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getBridgeNumber() {
        return bridgeNumber;
    }
}
