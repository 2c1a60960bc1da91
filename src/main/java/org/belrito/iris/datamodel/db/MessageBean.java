/*
 * Carries one chat message's fields: ids, addressing, body, window, direction, member JIDs,
 * language, creation time, domain and contact id. It has only a no-argument constructor and plain
 * accessors, so callers fill a message field by field, and any field left unset stays null, false
 * or zero.
 */
package org.belrito.iris.datamodel.db;

import com.belrito.android.umslibrary.model.JID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chat message as stored and sent to the messaging server (plain fields, Gson friendly;
 * Serializable for fragment arguments).
 */
public class MessageBean implements Serializable {

    /**
     * Fixed so that Java serialization compares against this value instead of one computed from
     * the class shape. Instances written before a field change still deserialize, and any field
     * they lack gets its default value.
     */
    private static final long serialVersionUID = 1L;

    private String msgId;
    private String type;
    private String from;
    private String to;
    private String body;
    private String windowId;
    /**
     * The setter is setIsSender and the getter is isSender(), because both are built from this
     * field name.
     */
    private boolean isSender;
    /**
     * Declared as a List but set only through setMembers(ArrayList). The caller's list is stored,
     * not copied, and the field stays null until it is set.
     */
    private List<JID> members;
    private String lang;
    /**
     * Zero until setCreatedTs is called; the unit is whatever the caller passes.
     */
    private long createdTs;
    private String domain;
    private String contactId;

    public MessageBean() {
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The conversation window the message belongs to.
     */
    public String getWindowId() {
        return windowId;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }

    public boolean isSender() {
        return isSender;
    }

    public void setIsSender(boolean isSender) {
        this.isSender = isSender;
    }

    public List<JID> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<JID> members) {
        this.members = members;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setCreatedTs(long createdTs) {
        this.createdTs = createdTs;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
