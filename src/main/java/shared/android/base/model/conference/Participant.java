/*
 * Holds a conference party's display name and number, set only through the constructor and
 * serializable with a fixed version id.
 */
package shared.android.base.model.conference;

import java.io.Serializable;

/**
 * A remote party of a conference call.
 */
public class Participant implements Serializable {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private String number;

    /**
     * Leaves both fields null, and no setter can fill them later.
     */
    public Participant() {
    }

    public Participant(String displayName, String number) {
        this.displayName = displayName;
        this.number = number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNumber() {
        return number;
    }
}
