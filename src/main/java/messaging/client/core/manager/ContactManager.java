/*
 * Resolves contacts from two sources: jids registered in memory through addContact, checked first,
 * then the app's contact database, which reloadContacts fills asynchronously from the UMS server's
 * contact list for the signed-in user. It also builds the signed-in user's own ContactModel from
 * the session and the loaded profile. Conversions between Contact and ContactModel carry only id,
 * jid, name, email and the work phone. The in-memory map and the reload time are guarded by the
 * instance lock; the database is reached through the app instance and may be absent.
 */
package messaging.client.core.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactDatabase;
import org.belrito.iris.util.SharedPrefs;

import com.belrito.android.umslibrary.UmsApi;
import com.belrito.android.xsilibrary.core.UserProfileData;

import android.text.TextUtils;
import client.core.services.managers.AppStartup;
import client.core.services.messaging.UserSession;
import common.android.app.logging.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import shared.android.kit.model.contact.ContactModel;

/**
 * The known contacts (added by jid, over the contact database that the UMS server's contact list
 * fills), the own contact, and conversions.
 */
public class ContactManager {

    private static final String TAG = "ContactManager";

    private static ContactManager instance;

    /**
     * Keys are lower-cased jids so lookups ignore case; a repeated jid replaces the earlier
     * contact, and insertion order is kept.
     */
    private final Map<String, Contact> addedContacts = new LinkedHashMap<>();
    /**
     * Set when a reload starts, before the server address and user id are checked, so a skipped or
     * failed reload moves it too.
     */
    private long lastReloadTime;

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /** The contact with this jid or user id (ignoring case), or null. */
    public Contact findContact(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        synchronized (this) {
            // The lock covers only the map; the database fallback runs after it is released and
            // receives the id as passed, not lower-cased.
            Contact added = addedContacts.get(id.toLowerCase(Locale.ROOT));
            if (added != null) {
                return added;
            }
        }
        ContactDatabase database = database();
        return database == null ? null : database.findByUserId(id);
    }

    public String getCurrentUserId() {
        return UserSession.getInstance().getUserId();
    }

    /** The signed-in user as a contact (from the session and the loaded profile); null when signed out. */
    public ContactModel getOwnContact() {
        UserProfileData profile = AppStartup.getInstance().getUserProfile();
        String userId = getCurrentUserId();
        // The session user id wins; the profile's id is used only when the session has none.
        if (TextUtils.isEmpty(userId) && profile != null) {
            userId = profile.getUserId();
        }
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        ContactModel own = new ContactModel();
        own.setId(userId);
        own.setContactId(userId);
        String jid = UserSession.getInstance().getUserJid();
        // Likewise the jid comes from the session, falling back to the profile's IMP id only when
        // the session jid is empty and a profile is loaded.
        own.setJid(TextUtils.isEmpty(jid) && profile != null ? profile.getImpId() : jid);
        own.setPhoneNumber(SharedPrefs.getPhoneNumber(null));
        String name = null;
        if (profile != null) {
            own.setEmail(profile.getEmailAddress());
            name = join(profile.getFirstName(), profile.getLastName());
        }
        // With no profile, or blank first and last names, the user id becomes the display name.
        own.setName(TextUtils.isEmpty(name) ? userId : name);
        return own;
    }

    public ContactModel getOwnContactInfo() {
        return getOwnContact();
    }

    public Contact convertContact(ContactModel model) {
        Contact contact = new Contact();
        // The user id falls back to the jid when the model has no id; model must not be null, and
        // only the work phone slot is filled.
        String id = !TextUtils.isEmpty(model.getId()) ? model.getId() : model.getJid();
        contact.setUserId(id);
        contact.setJid(model.getJid());
        contact.setName(model.getName());
        contact.setEmail(model.getEmail());
        contact.setPhoneNumber(Contact.PHONE_WORK, model.getPhoneNumber());
        return contact;
    }

    public synchronized void addContact(Contact contact, String jid) {
        // A null contact or an empty jid is dropped without notice.
        if (contact != null && !TextUtils.isEmpty(jid)) {
            addedContacts.put(jid.toLowerCase(Locale.ROOT), contact);
        }
    }

    public ArrayList<ContactModel> convertContacts(List<Contact> contacts) {
        ArrayList<ContactModel> models = new ArrayList<>();
        // A null list yields an empty result, and null entries are skipped, so the output can be
        // shorter than the input.
        if (contacts == null) {
            return models;
        }
        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }
            ContactModel model = new ContactModel();
            model.setId(contact.getUserId());
            model.setContactId(contact.getUserId());
            model.setJid(contact.getJid());
            model.setName(contact.getName());
            model.setEmail(contact.getEmail());
            model.setPhoneNumber(contact.getPhoneNumber(Contact.PHONE_WORK));
            models.add(model);
        }
        return models;
    }

    /** Notes the time of the reload and fills the contact database from the UMS server's contact list of the user. */
    public synchronized void reloadContacts() {
        lastReloadTime = System.currentTimeMillis();
        String baseUrl = SharedPrefs.getString("uServerAdd", null);
        String userId = getCurrentUserId();
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(userId)) {
            return;
        }
        // Enqueued and returns at once; contacts reach the database later in the callback, and
        // only if the database exists at that moment.
        UmsApi.create(baseUrl).getContacts(userId).enqueue(new Callback<List<Contact>>() {
            @Override
            public void onResponse(Call<List<Contact>> call, Response<List<Contact>> response) {
                ContactDatabase database = database();
                if (response.isSuccessful() && response.body() != null && database != null) {
                    // Each returned contact is put into the database; no entry is removed here.
                    for (Contact contact : response.body()) {
                        database.put(contact);
                    }
                    Logger.debug(TAG, "Contacts reloaded");
                }
            }

            @Override
            public void onFailure(Call<List<Contact>> call, Throwable t) {
                Logger.error(TAG, "Contacts reload failed", t);
            }
        });
    }

    public synchronized long getLastReloadTime() {
        return lastReloadTime;
    }

    private static ContactDatabase database() {
        IrisApp app = IrisApp.getInstance();
        return app == null ? null : app.getContactDatabase();
    }

    private static String join(String first, String last) {
        // Missing parts become empty and the joining space is trimmed, so ("Ann", null) gives
        // "Ann" and (null, null) gives null.
        String text = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        return text.isEmpty() ? null : text;
    }
}
