package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrito.android.umslibrary.model.Message;

import java.util.ArrayList;
import java.util.List;

import core.app.base.manager.MessageStore;

import org.belrito.iris.datamodel.db.MessageBean;

/**
 * One conversation: the MessageStore messages of the window of the "message" argument, filtered
 * by the toolbar search.
 */
public class MessageFragment extends RowListFragment<MessageBean> implements SearchableFragment {

    public static final String TAG = MessageFragment.class.getSimpleName();

    public MessageFragment() {
    }

    /** Opened with actionString "join" (a room to join): the user joins the conversation's room. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBean opened = getOpenedMessage();
        if (opened != null && "join".equals(getArguments().getString("actionString"))) {
            MessageStore.getInstance().joinRoom(opened.getWindowId());
        }
    }

    /** The message this screen was opened with (argument "message"), or null. */
    private MessageBean getOpenedMessage() {
        Bundle args = getArguments();
        Object message = args != null ? args.getSerializable("message") : null;
        return message instanceof MessageBean ? (MessageBean) message : null;
    }

    /** The shown conversation, identified by its window id; null without a "message" argument. */
    public Message getMessage() {
        MessageBean opened = getOpenedMessage();
        if (opened == null) {
            return null;
        }
        Message message = new Message();
        message.setWindowId(opened.getWindowId());
        return message;
    }

    /** Reads the conversation's messages again. */
    public void refreshConversation() {
        reloadRows();
    }

    @Override
    public void filter(String query) {
        setQuery(query);
    }

    @Override
    protected List<MessageBean> loadRows() {
        List<MessageBean> conversation = new ArrayList<>();
        MessageBean opened = getOpenedMessage();
        if (opened == null) {
            return conversation;
        }
        String windowId = opened.getWindowId();
        List<MessageBean> all = MessageStore.getInstance().getMessages();
        if (all != null && !TextUtils.isEmpty(windowId)) {
            for (MessageBean message : all) {
                if (windowId.equalsIgnoreCase(message.getWindowId())) {
                    conversation.add(message);
                }
            }
        }
        if (conversation.isEmpty()) {
            conversation.add(opened);
        }
        return conversation;
    }

    /** Sender and body. */
    @Override
    protected String rowText(MessageBean message) {
        String from = message.getFrom();
        String body = message.getBody() != null ? message.getBody() : "";
        return TextUtils.isEmpty(from) ? body : from + ": " + body;
    }
}
