/*
 * Hosts the dialog for composing a first message (chat, SMS, broadcast or space) or for adding
 * participants to a conversation, with the form chosen by chatType. onCreate picks the dialog
 * style, onCreateContentView inflates the layout, and onViewCreated reads the arguments, sets
 * canCompose, builds the views in initViews and subscribes a debounced contact search to
 * searchSubject. Each edit of the recipients field feeds that subject, and completionHelper turns
 * the results into tokens. On send, sendMessage checks the recipients and either has
 * ConversationService create a conversation first or goes straight to fillAndSendMessage, which
 * completes a MessageBean and hands it to HomeScreenActivity.
 */
package org.belrito.iris.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import shared.android.kit.model.contact.ContactModel;
import common.android.app.logging.Logger;
import shared.android.kit.util.UserNotifier;

import com.belrito.android.umslibrary.model.JID;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.ucaas.connect.R;
import com.cisco.uc.Conversation;
import com.cisco.uc.ConversationManager;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import client.app.services.analytics.AnalyticsTracker;
import messaging.client.core.conversation.ConversationService;
import messaging.client.core.encoding.EncodingUtils;
import messaging.client.core.listener.ContactSearchListener;
import messaging.client.core.manager.ContactManager;
import core.app.base.manager.MessageStore;
import client.core.services.messaging.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.activity.AlertActivity;
import org.belrito.iris.crop.PhotoPickerHelper;
import org.belrito.iris.customviews.AutoCompleteHelper;
import org.belrito.iris.customviews.ContactsCompletionView;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.customviews.TokenCompleteTextView;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactRecord;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.SessionManager;

/**
 * The fragment registers itself as the click, text, checkbox, token, sliding-layer, search, menu,
 * dismiss and touch listener. Most callbacks use view fields assigned in initViews, so they rely
 * on initViews having run.
 */
public class NewChatDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        TextWatcher, CompoundButton.OnCheckedChangeListener, TokenCompleteTextView.TokenListener,
        SlidingLayer.SlidingLayerListener, ContactSearchListener, MenuItem.OnMenuItemClickListener,
        DialogInterface.OnDismissListener, View.OnTouchListener {
    public static final String TAG = NewChatDialogFragment.class.getSimpleName();
    private ImageView backImage;
    private RelativeLayout spaceHeaderLayout;
    private EditText spaceNameEdit;
    private ContactsCompletionView recipientsView;
    private TextView sendButton;
    private EditText messageEdit;
    private EditText smsToText;
    private TextView titleText;
    private CheckBox newMessageCheckBox;
    private CheckBox newBroadcastCheckBox;
    private CheckBox broadcastAllCheckBox;
    private ProgressBar progressBar;
    private ImageView broadcastImage;
    private ImageView mediaImage;
    private SlidingLayer slidingLayer;
    private AutoCompleteHelper<AutoCompleteTextView> completionHelper;
    /**
     * Chooses both the form built in initViews and the send path. It comes from the chat_type
     * argument (default 2), and the three mode checkboxes set it to 2, 4 or 8. The initViews
     * switch handles 2, 4, 8, 16, 32 and 64; any other value leaves the layout as inflated.
     */
    private int chatType;
    private ListView chatListView;
    private View rootView;
    /**
     * Set once in onViewCreated from the connection state and the chat-enabled flag, before
     * initViews, and not refreshed afterwards. Every send-button check requires it.
     */
    private boolean canCompose;
    private Toolbar toolbar;
    /**
     * Initial message body from the shared_text argument. It is written into messageEdit at the
     * end of initViews, where null leaves the field empty.
     */
    private String sharedText;
    /**
     * Contacts from the members argument. Each one that does not match the user's own contact
     * becomes a recipient token in initViews.
     */
    private ArrayList<ContactModel> preselectedContacts = new ArrayList<>();
    private TextView maxLimitText;
    private View repliesView;
    private SwitchListener switchListener;
    private SwitchCompat slideSwitch;
    private View addParticipantView;
    private TextView addParticipantsText;
    /**
     * Conversation that the add_participants button extends in type 64. onViewCreated closes the
     * dialog when type 64 arrives without one.
     */
    private String conversationId;
    private ImageView gradientImage;
    /**
     * onTextChanged pushes the current recipient query here on every edit. The debounced
     * subscription in onViewCreated turns only the last query of a burst into a contact search.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();
    /**
     * Runs on every global layout of rootView, such as when the soft keyboard opens or closes, but
     * acts only in landscape. It is added in onCreateContentView and removed in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            int orientation = getResources().getConfiguration().orientation;
            Logger.debug(TAG, "orientation  " + orientation);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adjustForKeyboard();
            }
        }
    };


    /**
     * Empty hook, called from onViewCreated right after initViews.
     */
    public void setupHeader() {

    }

    /**
     * On phones only, hides the toolbar while the keyboard appears open and the recipients field
     * has focus. The visible window frame is subtracted from the full root height. With a 1920 px
     * root and a visible frame from 0 to 1100, heightDiff is 820, which is above 100, so the
     * toolbar goes GONE. When the frame spans the full 1920, the difference is 0 and the toolbar
     * is shown again.
     */
    private void adjustForKeyboard() {
        if(!getResources().getBoolean(R.bool.isTablet)) {
            if (toolbar != null) {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100 && recipientsView.isFocused()) {
                    setToolbarVisibility(View.GONE);
                } else {
                    setToolbarVisibility(View.VISIBLE);
                }
            }
        }
    }


    private boolean isOwnContact(String id) {
         ContactModel ownContact= ContactManager.getInstance().getOwnContact();
        if(!TextUtils.isEmpty(id) && ownContact!=null){
            return (id.equalsIgnoreCase(ownContact.getJid())||
                    id.equalsIgnoreCase(ownContact.getEmail())||
                    id.equalsIgnoreCase(ownContact.getPhoneNumber())||
                    id.equalsIgnoreCase(ownContact.getContactId()));
        }
        return false;
    }

    /**
     * Comes from an integer resource. It sets the token limit in initViews, the over-limit
     * indicator in updateRecipientCount and the alert check in sendMessage.
     */
    private int getMaxGroupSize(){
        return getActivity().getResources().getInteger(R.integer.max_limit__group_messaging);
    }

    /**
     * Keeps gradientImage in step with the layer: it is hidden before closing and shown after
     * opening. onOpen and onClose do the same when the layer is moved by other means.
     */
    private void toggleSlidingLayer() {
        if (slidingLayer.isOpened()) {
            gradientImage.setVisibility(View.GONE);
            slidingLayer.closeLayer(true);
        } else {
            slidingLayer.openLayer(true);
            gradientImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the recipients field's window token, so recipientsView must have been assigned.
     * onDestroyView checks this before calling.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContextSafely().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(recipientsView.getApplicationWindowToken(), 0);
    }


    @Override
    public void onSearchStarted() {

    }

    /**
     * Returns true, after showing the chat_error toast, when sending must not go ahead.
     * Own-contact tokens are removed only while there is more than one token. With no tokens, the
     * typed text, or the SMS number for type 16, is checked instead.
     */
    private boolean hasInvalidRecipients() {
        boolean error=false;

        // A single token is never removed here, even when it is the user's own contact. Removal
        // goes through the iterator of the list that getObjects returns.
        if(recipientsView.getObjects().size()>1){
            for(Iterator<ContactModel> iterator=recipientsView.getObjects().iterator(); iterator.hasNext();){
                ContactModel contact=iterator.next();
                if(isOwnContact(contact.getJid()) || isOwnContact(contact.getEmail()) || isOwnContact(contact.getPhoneNumber()) || isOwnContact(contact.getContactId())) {
                    iterator.remove();
                    error=true;
                }
            }
        }


        // With no tokens, the raw text is validated. It fails when it names the user or when
        // AppHelper.isValidRecipient rejects it for the current chatType. Empty text raises no
        // error here.
        if(recipientsView.getObjects().size()==0){
            // SMS (type 16) takes its number from smsToText; the recipients view is hidden then.
            CharSequence typed = chatType == 16 ? smsToText.getText() : recipientsView.getText();
            if(typed!=null){
                String recipient=typed.toString();
                if(!TextUtils.isEmpty(recipient)) {
                    // Commas left by the tokenizer are dropped before validation, so "5551234567,"
                    // is checked as "5551234567".
                    recipient = recipient.replaceAll(",", "").trim();
                    if(isOwnContact(recipient) || !AppHelper.isValidRecipient(recipient, chatType))
                        error = true;

                }
            }
        } else {
            // Whenever tokens remain, this resets error. Own-contact tokens removed above
            // therefore neither show the toast nor block the send.
            error = false;
        }

        if(error) {
            Toast.makeText(getContext(), getString(R.string.chat_error), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;

    }

    /**
     * Completes the bean that sendMessage prepared. It sets body and sender, then a type and
     * addressees that depend on chatType and the token count, then either hands the bean to the
     * host or stores and sends it itself. The host activity must be a HomeScreenActivity, because
     * of the cast below.
     */
    private void fillAndSendMessage(MessageBean messageBean) {
        messageBean.setBody(messageEdit.getText().toString());
        messageBean.setFrom(UserSession.getInstance().getUserJid());

        // Branch order matters. When the conversation service is enabled, type 32 or several
        // tokens end up as type "chat" with no To, because the created conversation already
        // carries the members. Type 2 with three tokens and the service disabled skips every
        // branch down to "groupalias".
        if(AppHelper.isConversationServiceEnabled() && (chatType==32 || recipientsView.getObjects().size()>1)){

            messageBean.setType("chat");

        } else if (recipientsView.getObjects().size()==1 && chatType==2)
        {
            // A single type-2 recipient is addressed by JID, or by AppHelper.getContactAddress
            // when the token has no JID, as for a typed address.
            messageBean.setType("chat");
            ContactModel contact=recipientsView.getObjects().get(0);

            if (TextUtils.isEmpty(contact.getJid())) {
                messageBean.setTo(AppHelper.getContactAddress(contact));
            } else {
                messageBean.setTo(contact.getJid());
            }

        } else if (chatType==16){
            // For type 16, the To address is the trimmed SMS field. A blank field leaves To unset.
            messageBean.setType("SMS");
            String recipientSms = smsToText.getText().toString().trim();

            if (!TextUtils.isEmpty(recipientSms)) {
                messageBean.setTo(recipientSms);
            }

        } else if (chatType==4 || chatType==8){
            // The sender's JID, lowercased, is placed first. A type-4 message to two tokens
            // therefore gets three members, and the token JIDs are lowercased too.
            ArrayList<JID> recipients = new ArrayList<>();
            recipients.add(new JID(UserSession.getInstance().getUserJid().toLowerCase()));
            for (ContactModel contact : recipientsView.getObjects()) {
                if (TextUtils.isEmpty(contact.getJid())) {
                    recipients.add(new JID(AppHelper.getContactAddress(contact)));
                } else {
                    recipients.add(new JID(contact.getJid().toLowerCase()));
                }
            }
            messageBean.setMembers(recipients);
            // The otherwise idle slideSwitch only matters here. Checked gives "groupbroadcast",
            // unchecked gives "groupalert".
            if(slideSwitch.isChecked()){
                messageBean.setType("groupbroadcast");
            }else{
                messageBean.setType("groupalert");
            }

        } else{
            // Fallback for every other case: types 2 and 32 with several tokens while the service
            // is disabled, and 64 or unknown types. Unlike the 4/8 branch, the JIDs here keep
            // their original case.
            messageBean.setType("groupalias");

            ArrayList<JID> recipients = new ArrayList<>();
            recipients.add(new JID(UserSession.getInstance().getUserJid()));
            for (ContactModel contact : recipientsView.getObjects()) {
                if (TextUtils.isEmpty(contact.getJid())) {
                    recipients.add(new JID(AppHelper.getContactAddress(contact)));
                } else {
                    recipients.add(new JID(contact.getJid()));
                }
            }
            messageBean.setMembers(recipients);
        }

        // push message to new activity
        if(AppHelper.isConversationServiceEnabled()){
            ((HomeScreenActivity) getActivity()).openMessage(messageBean);
            // On the conversation path the bean is only passed to the host. Nothing is stored or
            // sent from this dialog.
            dismiss();
        } else {
            // Without the conversation service the message is finished here. It gets the app
            // language, an encoded body, a random UUID as id, the current time and the sender
            // flag, and only then is it saved.
            messageBean.setLang(AppHelper.getLanguage());
            messageBean.setBody(EncodingUtils.encode(messageBean.getBody()));
            messageBean.setMsgId(UUID.randomUUID().toString());
            messageBean.setCreatedTs(System.currentTimeMillis());
            messageBean.setIsSender(true);
            // Broadcast-to-all (type 8) addresses the domain itself, overriding any address from
            // the domain-named token added in initViews.
            if (chatType == 8) {
                messageBean.setDomain(AppHelper.getDomain());
                messageBean.setTo(AppHelper.getDomain());
            }

            // saveMessage is called before the contact id is set to the user's JID.
            MessageStore.getInstance().saveMessage(messageBean);
            messageBean.setContactId(UserSession.getInstance().getUserJid());

            SendMessageRequest request = new SendMessageRequest();
            request.setMessage(messageBean);
            // Analytics is reported before the request is handed to UserSession. The host opens
            // the message once the send has been requested.
            reportMessageSent(messageBean);
            UserSession.getInstance().sendRequest(request);
            ((HomeScreenActivity) getActivity()).openMessage(messageBean);
            dismiss();
        }
    }

    /**
     * Reports the message type and the member count. When no member list was set, the count is
     * Integer.MIN_VALUE. For example, a "chat" to one token reports MIN_VALUE, while a
     * "groupalert" to three tokens reports 4 because the sender is included.
     */
    private void reportMessageSent(MessageBean messageBean) {
        String type = messageBean.getType();
        int groupSize = messageBean.getMembers() != null ? messageBean.getMembers().size() : Integer.MIN_VALUE;
        AnalyticsTracker.getInstance().trackMessageSent(type, groupSize);
    }



    /**
     * Called from the debounced subscription, which observes on the computation scheduler, so it
     * does not run on the main thread.
     */
    private void searchContacts(String searchString) {
        completionHelper.search(searchString,5);
    }

    /**
     * Entry point for the send button and for the type-8 confirmation. It validates, enforces the
     * group limit for types 2 and 4, then takes either the conversation-service path or the direct
     * fillAndSendMessage path.
     */
    private void sendMessage() {
        String message = messageEdit.getText().toString();

        // Sending needs non-blank text, some recipient (typed text, a token or an SMS number) and
        // hasInvalidRecipients returning false. That call is evaluated last, so its toast and token
        // removal only happen once the other checks pass.
        if (message.trim().length() > 0 && recipientsView.getObjects()!=null
                && (!TextUtils.isEmpty(recipientsView.getText()) || recipientsView.getObjects().size()>0 || smsToText.getText().toString().trim().length() > 0) && !hasInvalidRecipients()) {
            // Verify the max group size before sending message
            if ((chatType == 2 || chatType == 4) && recipientsView.getObjects().size()>getMaxGroupSize()){


                ((AlertActivity) getActivity()).showAlertDialog(
                        getString(R.string.max_limit_group_title),
                        String.format(getString(R.string.max_limit_group_body),String.valueOf(getMaxGroupSize())));

                // Returns with the dialog still open, so an over-limit group is neither created
                // nor sent. With a limit of 10 and 11 tokens, the alert shows the limit 10. The
                // host must also be an AlertActivity for this cast.
                return;
            }

            // A progress dialog stays up until one of the listener callbacks dismisses it. An
            // empty contact list calls onError directly below.
            if(AppHelper.isConversationServiceEnabled()){

                AppHelper.showProgressDialog(getActivity(),null);
                // Receives the outcome of the create call. onSuccess may arrive off the main
                // thread, which is why it posts its UI work.
                final ConversationManager.ConversationCreate sendMsgListener = new ConversationManager.ConversationCreate() {

                    @Override
                    public void onError(int errCode) {
                        // Any failure, including the local -1 for no usable contacts, shows the
                        // generic chat error and leaves the dialog open for another try.
                        UserNotifier.showMessage(getContextSafely(), getContextSafely().getString(R.string.chat_error));
                        AppHelper.dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(final Conversation conversation) {
                       // The bean is built from ConversationService's stored copy of the new
                       // conversation, looked up by id, before switching to the UI thread.
                       MessageBean messageBean = ConversationService.getInstance().toMessageBean(
                               ConversationService.getInstance().getConversation(conversation.getConversationId()));
                       runOnUiThread(() -> {

                           // Skips filling and sending if the host is gone or finishing. The
                           // progress dialog is dismissed either way.
                           if(getActivity()!=null && !getActivity().isFinishing()) {
                               fillAndSendMessage(messageBean);
                           }
                           AppHelper.dismissProgressDialog();

                        });

                    }
                };

                // Collects one identifier per token: the person id or email from the stored
                // contact record, or else the token's JID.
                ArrayList<String> contactList = new ArrayList<String>();
                // Reflects only the last identifier added. It matters only when exactly one
                // identifier was collected.
                boolean isOTO = false;
                for(int i = 0;i < recipientsView.getObjects().size();i++) {
                    ContactModel contact = recipientsView.getObjects().get(i);

                    // Tokens without a JID, such as the domain token of type 8 or raw typed text,
                    // add nothing.
                    if (contact == null || contact.getJid() == null)
                        continue;

                    ContactRecord contactRecord = AppHelper.findContactRecord(contact.getContactId(), contact.getJid());

                    if (contactRecord == null || (TextUtils.isEmpty(contactRecord.getPersonId()) && TextUtils.isEmpty(contactRecord.getEmail()))) {
                        String contactId = contact.getJid();

                        int atPosition = contactId.indexOf('@');
                        if (atPosition > 0) {
                            String domain = contactId.substring(++atPosition);
                            if (domain.contains(".")) {
                                contactList.add(contactId);
                                isOTO = false;
                            }
                        }
                    } else {
                        // A person id is preferred over the email and marks the single-recipient
                        // case for createConversationWithPersonId.
                        if (!TextUtils.isEmpty(contactRecord.getPersonId())) {
                            contactList.add(contactRecord.getPersonId());
                            isOTO = true;
                        } else if (!TextUtils.isEmpty(contactRecord.getEmail())) {
                            contactList.add(contactRecord.getEmail());
                            isOTO = false;
                        }
                    }
                }
                // Only type 32 sends a title. An empty space name leaves it null.
                String title = null;
                if (chatType == 32) {
                    String enteredTitle = spaceNameEdit.getText().toString();
                    if (!TextUtils.isEmpty(enteredTitle)) {
                        title = enteredTitle;
                    }
                }

                // With no identifiers the error path runs synchronously. One identifier outside
                // type 32 creates a one-to-one conversation. Otherwise a group conversation is
                // created, which a space always gets, even with one member.
                if (contactList.isEmpty()) {
                    sendMsgListener.onError(-1);
                } else if (contactList.size() == 1 && chatType != 32) {
                    // isOTO picks the call: true for a person id, false for an email or a JID.
                    if (isOTO) {
                        ConversationService.getInstance().createConversationWithPersonId(contactList.get(0), message, sendMsgListener);
                    } else {
                        ConversationService.getInstance().createConversationWithEmail(contactList.get(0), message, sendMsgListener);
                    }
                } else {
                    // The list is copied into a String array sized to the list, as
                    // createGroupConversation takes an array.
                    String[] members = new String[contactList.size()];
                    contactList.toArray(members);
                    ConversationService.getInstance().createGroupConversation(title, members, message, sendMsgListener);
                }

            } else {
                // Without the conversation service, a blank bean goes straight to
                // fillAndSendMessage, which stores and sends it.
                MessageBean messageBean = new MessageBean();
                fillAndSendMessage(messageBean);
            }
        } else {
            Logger.debug(TAG, "Empty chat messages are ignored.");
        }
    }

    /**
     * Shows "count/limit" only when the token count is over the limit. With a limit of 10, 12
     * tokens show "12/10", and 10 or fewer hide the text.
     */
    private void updateRecipientCount() {

        if (recipientsView.getObjects().size()>getMaxGroupSize()){
            maxLimitText.setText(recipientsView.getObjects().size()+ "/"+getMaxGroupSize());
            maxLimitText.setVisibility(View.VISIBLE);
        }else{
            maxLimitText.setVisibility(View.GONE);

        }

    }

    @Override
    public void onTokenAdded(Object o) {
        // Enables send only when the token list is still empty, send is disabled, composing is
        // allowed and the added contact has the user's own JID. In every other case the button is
        // left as it is.
        if (recipientsView.getObjects().size() == 0 && !sendButton.isEnabled() && o instanceof ContactModel) {
            ContactModel contact = (ContactModel) o;

            if (getActivity() != null && canCompose) {

                ContactModel accountProfileContact = ContactManager.getInstance().getOwnContact();
                  if (accountProfileContact != null && accountProfileContact.getJid() != null && accountProfileContact.getJid().equalsIgnoreCase(contact.getJid())) {
                    if (sendButton != null) {
                        sendButton.setEnabled(true);
                    }
                }
            }
        }

        // Runs for every added token, whether or not the block above matched.
        updateRecipientCount();
    }

    @Override
    public void onTokenRemoved(Object o) {
        // Non-ContactModel tokens and null are ignored entirely, including the count update.
        if(o!=null && o instanceof ContactModel) {
            ContactModel contact = (ContactModel) o;
            // When exactly one token remains and the removed one had the user's own JID, send is
            // disabled and the method returns early. That skips the contact caching and the count
            // update below.
            if (recipientsView.getObjects().size() == 1 && getActivity() != null) {

                ContactModel accountProfileContact = ContactManager.getInstance().getOwnContact();
                if(accountProfileContact!=null && accountProfileContact.getJid()!=null && contact!=null && accountProfileContact.getJid().equalsIgnoreCase(contact.getJid())) {
                    if (sendButton != null) {
                        sendButton.setEnabled(false);
                        return;
                    }
                }
            }
            // A removed token whose JID ContactManager doesn't know is added to it from the
            // matching autocomplete result, looked up by exact JID. A contact picked from a search
            // result therefore remains known after its token is removed.
            if(contact!=null && ContactManager.getInstance().findContact(contact.getJid())==null){
                if (completionHelper!=null && completionHelper.getResults()!=null){
                    for (ContactModel item:completionHelper.getResults()){
                        if (item!=null && !TextUtils.isEmpty(item.getJid()) && item.getJid().equals(contact.getJid())) {
                            ContactManager.getInstance().addContact(ContactManager.getInstance().convertContact(item),contact.getJid());
                        }
                    }
                }
            }
            updateRecipientCount();
        }
    }

    @Override
    public void hideLoading() {
        // Paired with the spinner shown in onTextChanged; onSearchFinished calls this.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDataChanged() {

    }

    /**
     * Builds and wires every view, then adapts them to chatType. It must run after chatType,
     * sharedText, preselectedContacts and canCompose are set, since the token and text callbacks
     * registered here read them.
     */
    public void initViews(View view){
        titleText=(TextView) view.findViewById(R.id.toolbar_title);
        titleText.setOnClickListener(this);

        backImage=((ImageView) view.findViewById(R.id.back));
        backImage.setImageDrawable(AppHelper.getTintedDrawable(R.drawable.action_top_nav_close_icon,R.color.PrimaryText));
        backImage.setOnClickListener(this);

        spaceHeaderLayout=((RelativeLayout) view.findViewById(R.id.spaceHeader));
        spaceNameEdit=((EditText) view.findViewById(R.id.spaceName));


        recipientsView=(ContactsCompletionView) view.findViewById(R.id.to);
        // Caps tokens at the group size limit. sendMessage still checks the count separately for
        // types 2 and 4.
        recipientsView.setMaxTokenLimit(getMaxGroupSize());

        recipientsView.setMessageType(chatType);

        recipientsView.setDefaultTextColor(BrandingUtils.getBrandedColor(getContext(),R.color.PrimaryButton));

        recipientsView.setLimitColor(BrandingUtils.getBrandedColor(getContext(),R.color.SymbolicRed));

        TextView toLabel =((TextView) view.findViewById(R.id.toView));
        toLabel.setTextColor(BrandingUtils.getBrandedColor(getContext(),R.color.SecondaryContentText));

        recipientsView.setDropDownBackgroundResource(R.color.ContentBackground);

        maxLimitText= (TextView) view.findViewById(R.id.max_limit);
        maxLimitText.setTextColor(BrandingUtils.getBrandedColor(getContext(),R.color.PrimaryContentText));

        smsToText=((EditText) view.findViewById(R.id.smsTo));
        mediaImage=(ImageView) view.findViewById(R.id.sendMedia);
        mediaImage.setOnClickListener(this);
        view.findViewById(R.id.sendMediaLayout).setOnClickListener(this);
        view.findViewById(R.id.voiceCommandMsg).setOnClickListener(this);

        chatListView=(ListView) view.findViewById(R.id.chat_listView);
        chatListView.setBackgroundColor(BrandingUtils.getBrandedColor(getContextSafely(),R.color.ProfileBackground));
        chatListView.setOnTouchListener(this);

        recipientsView.allowCollapse(false);
        MultiAutoCompleteTextView.Tokenizer tokenizer = new MultiAutoCompleteTextView.CommaTokenizer();
        recipientsView.setTokenizer(tokenizer);

        recipientsView.setTokenListener(this);
        // The token view is told to refuse duplicate tokens. hasInvalidRecipients relies on its
        // own own-contact check, not on this setting.
        recipientsView.allowDuplicates(false);

        recipientsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        recipientsView.performBestGuess(false);

        // Own-contact detection here checks JID, email, phone and alias. hasInvalidRecipients
        // checks contact id instead of alias.
        if(preselectedContacts!=null && preselectedContacts.size()>0) {

            for (ContactModel contact : preselectedContacts) {

                if (!isOwnContact(contact.getJid())&& !isOwnContact(contact.getEmail())&& !isOwnContact(contact.getPhoneNumber())&& !isOwnContact(contact.getAlias())) {
                    recipientsView.addObject(contact);
                }else{
                     Logger.debug(TAG,"Can't add own contact");
                }
            }

            // Clearing focus keeps the preselected recipients from starting with the
            // keyboard-driven field active; the general requestFocus further down applies only
            // after that.
            recipientsView.clearFocus();
        }

        // Attached after the preselected tokens are added, so any text change those additions make
        // happens before this fragment is watching.
        recipientsView.addTextChangedListener(this);

        // The helper drives the autocomplete on recipientsView and reports back through the
        // search, token and dismiss listeners set here. It is released in onDestroy.
        completionHelper = new AutoCompleteHelper<>(getContextSafely(), recipientsView,3);
        completionHelper.setSearchListener(this);
        completionHelper.setTokenListener(this);
        completionHelper.setClickListener(null);
        completionHelper.setDismissListener(this);
        completionHelper.attach(this, view);

        sendButton=(TextView) view.findViewById(R.id.sendMessage);
        sendButton.setTextColor(BrandingUtils.createButtonColorStateList(getContext()));
        sendButton.setOnClickListener(this);
        // Starts disabled. Only the text watchers, onTokenAdded and onMessagingStateChanged turn
        // it on.
        sendButton.setEnabled(false);

        addParticipantView=  view.findViewById(R.id.add_participant_view);
        addParticipantsText=(TextView) view.findViewById(R.id.add_participants);
        addParticipantsText.setTextColor(BrandingUtils.createButtonColorStateList(getContext()));
        addParticipantsText.setOnClickListener(this);
        // Starts disabled; afterTextChanged enables it for type 64 once recipient text exists.
        addParticipantsText.setEnabled(false);

        messageEdit=(EditText) view.findViewById(R.id.messageComposeEdtText);
        BrandingUtils.applyEditTextCursorColor(messageEdit,R.color.PrimaryContentText);
        // Multi-line capitalised text input. Enter handling below depends on the enter-to-send
        // setting.
        messageEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Recomputes the send state on every edit of the message, the space name or the SMS number.
        TextWatcher textWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(canSendMessage());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        // One shared watcher recomputes canSendMessage for the space name, message and SMS fields.
        // Recipient edits go to this fragment's own afterTextChanged instead.
        spaceNameEdit.addTextChangedListener(textWatcher);
        messageEdit.addTextChangedListener(textWatcher);
        smsToText.addTextChangedListener(textWatcher);

        recipientsView.requestFocus();

        progressBar=(ProgressBar) view.findViewById(R.id.spinner);

        // The layer sticks to the top at the pick_avatar_layer_height dimension and is toggled by
        // tapping the toolbar title.
        slidingLayer = (SlidingLayer) view.findViewById(R.id.slidingLayer);
        slidingLayer.setStickTo(SlidingLayer.STICK_TO_TOP);
        slidingLayer.setSlidingLayerListener(this);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) slidingLayer
                .getLayoutParams();
        rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlp.height = getResources().getDimensionPixelSize(
                R.dimen.pick_avatar_layer_height);
        slidingLayer.setLayoutParams(rlp);

        newMessageCheckBox = (CheckBox) view.findViewById(R.id.new_message);
        Drawable drawable= AppHelper.getTintedStateDrawable(R.drawable.checkbox_selector,R.color.PrimaryBackground);
        newMessageCheckBox.setButtonDrawable(drawable);

        newBroadcastCheckBox= (CheckBox) view.findViewById(R.id.new_broadcast);
        broadcastAllCheckBox= (CheckBox) view.findViewById(R.id.broadcast_all);
        // All three mode checkboxes share onCheckedChanged, which keeps them mutually exclusive.
        newMessageCheckBox.setOnCheckedChangeListener(this);
        newBroadcastCheckBox.setOnCheckedChangeListener(this);
        broadcastAllCheckBox.setOnCheckedChangeListener(this);
        broadcastImage=(ImageView)view.findViewById(R.id.broadcast);
        gradientImage=((ImageView) view.findViewById(R.id.gradient));


        repliesView=view.findViewById(R.id.repliesView);

        slideSwitch=(SwitchCompat)view.findViewById(R.id.slideswitch);
        BrandingUtils.applySwitchColors(slideSwitch,BrandingUtils.getBrandedColor(getContext(),R.color.WidgetOn));
        // Starts unchecked, so broadcasts default to "groupalert" unless the user flips it.
        slideSwitch.setChecked(false);

        switchListener = new SwitchListener();
        slideSwitch.setOnCheckedChangeListener(switchListener);


        AppHelper.tintImage(broadcastImage, R.color.DimmedText);

        // Each case sets the title and which of send or add-participants, message, space header,
        // broadcast icon and replies view show. Some cases repeat the same visibility calls.
        switch (chatType) {
            case 2:

                titleText.setText(R.string.new_message);
                sendButton.setVisibility(View.VISIBLE);

                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(getString(R.string.chat_hint));

                broadcastImage.setVisibility(View.GONE);
                repliesView.setVisibility(View.GONE);
                spaceHeaderLayout.setVisibility(View.GONE);
                broadcastImage.setVisibility(View.GONE);
                repliesView.setVisibility(View.GONE);

                break;

            case 4:

                titleText.setText(R.string.new_broadcast);
                sendButton.setVisibility(View.VISIBLE);
                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(getString(R.string.broadcast_hint));
                spaceHeaderLayout.setVisibility(View.GONE);
                broadcastImage.setVisibility(View.VISIBLE);
                repliesView.setVisibility(View.GONE);

                break;

            case 8:
                ContactModel broadCastRecipient=new ContactModel();
                broadCastRecipient.setName(AppHelper.getDomain());

                // Type 8 shows the domain as a single token with only a name set. That token makes
                // the recipient checks pass, and fillAndSendMessage later addresses the domain
                // directly.
                recipientsView.addObject(broadCastRecipient);
                titleText.setText(R.string.broadcast_all);
                sendButton.setVisibility(View.VISIBLE);
                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(getString(R.string.broadcast_hint));
                spaceHeaderLayout.setVisibility(View.GONE);
                broadcastImage.setVisibility(View.VISIBLE);
                repliesView.setVisibility(View.GONE);

                recipientsView.clearFocus();
                // Focus moves to the message, because the only recipient is already fixed.
                messageEdit.requestFocus();

                break;

            case 32:

                titleText.setText(R.string.new_space);
                toLabel.setText(R.string.new_space_add_members);
                sendButton.setVisibility(View.VISIBLE);
                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(getString(R.string.chat_hint));
                spaceHeaderLayout.setVisibility(View.VISIBLE);
                broadcastImage.setVisibility(View.GONE);
                repliesView.setVisibility(View.GONE);

                break;

            case 16:

                titleText.setText(R.string.new_sms_message);

                if(mediaImage!=null)
                    mediaImage.setVisibility(View.GONE);

                sendButton.setVisibility(View.VISIBLE);

                addParticipantView.setVisibility(View.GONE);
                messageEdit.setVisibility(View.VISIBLE);
                messageEdit.setHint(R.string.new_sms_message_hint);
                spaceHeaderLayout.setVisibility(View.GONE);

                // The recipients view is hidden for SMS. The number is typed into smsToText, which
                // canSendMessage and hasInvalidRecipients read for type 16.
                recipientsView.setInputType(InputType.TYPE_CLASS_PHONE);
                recipientsView.setVisibility(View.GONE);
                smsToText.setVisibility(View.VISIBLE);

                break;
            case 64:

                titleText.setText(R.string.new_space_add_members);

                toLabel.setText(R.string.add);
                sendButton.setVisibility(View.GONE);

                // Adding participants has no message. The add-participants button replaces send
                // and acts on conversationId.
                addParticipantView.setVisibility(View.VISIBLE);
                messageEdit.setVisibility(View.GONE);




                broadcastImage.setVisibility(View.GONE);
                repliesView.setVisibility(View.GONE);
                spaceHeaderLayout.setVisibility(View.GONE);
                broadcastImage.setVisibility(View.GONE);
                repliesView.setVisibility(View.GONE);

                break;

            // Unknown types keep the inflated layout unchanged.
            default:
                break;

        }

        // Set after the switch, so the shared watcher runs with the final chatType when it updates
        // the send button.
        messageEdit.setText(sharedText);

        // When enter-to-send is on, Enter clicks send only while the button is enabled and
        // consumes the key. Otherwise the key falls through to normal editing.
        if(AppHelper.isEnterToSendEnabled()){
            messageEdit.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If Send is disabled, do not send - corner case of pushing enter on the device
                    if (sendButton.isEnabled() && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        sendButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            messageEdit.setOnEditorActionListener(AppHelper.createEditorActionListener(messageEdit));
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the chat list hides the keyboard. Returning false lets the list handle the
        // touch as usual.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return false;
    }

    /**
     * All must hold: recipient text (the SMS number for type 16), composing allowed, a message, a space name for type 32, and a
     * network connection.
     */
    public boolean canSendMessage(){
        // Called from the shared watcher and from onMessagingStateChanged. The recipient test is
        // only that the relevant field has text, not that it is valid.
        return !TextUtils.isEmpty(chatType == 16 ? smsToText.getText() : recipientsView.getText()) && canCompose && !TextUtils.isEmpty(messageEdit.getText())
                && !(chatType == 32 && TextUtils.isEmpty(spaceNameEdit.getText()))
                && AppHelper.isNetworkAvailable();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // This watcher is attached to recipientsView. The message, space name and SMS number fields
        // use the local watcher created in initViews.
        if(!TextUtils.isEmpty(editable)  && !TextUtils.isEmpty(messageEdit.getText()) && canCompose
                && !(chatType == 32 && TextUtils.isEmpty(spaceNameEdit.getText()))
                && AppHelper.isNetworkAvailable()) {
            // This enables send on recipient text alone, without checking validity;
            // hasInvalidRecipients does that at send time. The checks below only decide whether
            // the dropdown stays open.
            sendButton.setEnabled(true);
            
            // If the character count is less minimum value which is being used as token limit, don't show the auto completer dropdown
            if (editable.length() < AppHelper.getMinSearchLength()){
                recipientsView.dismissDropDown();
                return;
            }

            // If there is more than one recipient and if the last recipient doesn't have enough characters to trigger auto completer, dismiss the auto complete dropdown
            String text=editable.toString();
            // For "alice,bo" with a minimum of 3, the last entry "bo" is too short, so the
            // dropdown closes. A trailing comma, as in "alice,", yields no empty entry because
            // split drops trailing empty strings, so "alice" is checked.
            if(text.contains(",")){
                String[] entries = text.trim().split(",");
                int size = entries.length;
                if (size > 0 ) {
                    String lastQuery = entries[size-1].trim();
                    if (lastQuery.length() < AppHelper.getMinSearchLength()){
                        recipientsView.dismissDropDown();
                        return;
                    }
                }
            }
        } else if (chatType == 64 && !TextUtils.isEmpty(editable)){
            // Reached only when the send conditions above fail. Type 64 then enables
            // add-participants as soon as there is recipient text.
            addParticipantsText.setEnabled(true);
        } else {
            // Any other failure disables both action buttons.
            sendButton.setEnabled(false);
            addParticipantsText.setEnabled(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // SMS numbers are not searched.
        if(chatType == 16) return;

        String queryString="";
        // The query is the last comma-separated entry. "alice, bo" queries "bo" and shows the
        // spinner. Text ending in a comma, or empty text, emits "".
        if (s != null && !s.toString().trim().endsWith(",")) {
            String text = s.toString().trim();
            String[] entries = text.split(",");
            int size = entries.length;
            Logger.debug(TAG, "Query String  onTextChanged::" + entries[size-1]);
            if (entries[size-1].trim().length() >= 1) {
                progressBar.setVisibility(View.VISIBLE);
                queryString = entries[size-1].trim();
            }
        }

        // Emitted on every change, including "". The debounce in onViewCreated decides which of
        // them reach searchContacts.
        searchSubject.onNext(queryString);
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. The layout listener is added here and removed in
        // onDestroyView.
        rootView = inflater.inflate(R.layout.fragment_new_chat, null, false);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        toolbar = (Toolbar) rootView.findViewById(R.id.content_tool_bar);
        toolbar.setBackgroundColor(BrandingUtils.getBrandedColor(getContext(), R.color.PrimaryBackground));
        toolbar.setVisibility(View.VISIBLE);

        setupToolbar(toolbar);
         // Tapping outside the dialog does not close it; only the back and cancel controls or a
         // completed action do.
         getDialog().setCanceledOnTouchOutside(false);

        return rootView;
    }

    @Override
    public void onMessagingStateChanged(boolean enabled) {
        super.onMessagingStateChanged(enabled);
        // Send is enabled only when messaging is on and the form passes canSendMessage. Turning
        // messaging off always disables it.
        sendButton.setEnabled(enabled && canSendMessage());
    }

    @Override
    public void onOpen() {
        // Keeps the gradient overlay in step when the sliding layer opens or closes, including
        // through toggleSlidingLayer.
        gradientImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClose() {
        gradientImage.setVisibility(View.GONE);
    }

    @Override
    public void onSearchFinished() {
        // Hides the spinner shown by onTextChanged.
        hideLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keeps only the low 16 bits of a request code above 65536. 66770 becomes 66770 % 65536 =
        // 1234, so the speech result still matches the code used in onClick.
        final int activityRequestCode = requestCode > 1 << 16 ? requestCode % (1 << 16) : requestCode;
        switch (activityRequestCode) {
            case 1234:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> results = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if(results!=null && results.size()>0){
                        // Of the up to five transcriptions requested, the last one in the list
                        // replaces the message text.
                        messageEdit.setText(results.get(results.size()-1));
                    }
                }
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each mode checkbox sets chatType, title, hint and broadcast icon, and unchecks the other
        // two. Those unchecks re-enter this method with isChecked false, which does nothing.
        switch (buttonView.getId()) {
            case R.id.new_message:

                if (isChecked) {
                    // Clears the recipient text left behind by broadcast_all. The match with the
                    // domain ignores case.
                    if (recipientsView.getText().toString().equalsIgnoreCase(AppHelper.getDomain())) {
                        recipientsView.setText("");
                    }
                    newBroadcastCheckBox.setChecked(false);
                    broadcastAllCheckBox.setChecked(false);
                    chatType = 2;
                    titleText.setText(R.string.notification_new_message);
                    messageEdit.setHint(getString(R.string.chat_hint));
                    broadcastImage.setVisibility(View.GONE);

                    // Clicking the title toggles the sliding layer, just as a tap on the title
                    // would.
                    titleText.performClick();
                }

                break;

            case R.id.new_broadcast:

                if (isChecked) {
                    if (recipientsView.getText().toString().equalsIgnoreCase(AppHelper.getDomain())) {
                        recipientsView.setText("");
                    }
                    newMessageCheckBox.setChecked(false);
                    broadcastAllCheckBox.setChecked(false);
                    chatType = 4;
                    titleText.setText(R.string.new_broadcast);
                    messageEdit.setHint(getString(R.string.broadcast_hint));
                    broadcastImage.setVisibility(View.VISIBLE);
                    titleText.performClick();
                }
                break;

            case R.id.broadcast_all:
                if (isChecked) {
                    // broadcast_all puts the domain into the recipient text, which the two other
                    // modes clear again.
                    recipientsView.setText(AppHelper.getDomain());
                    newMessageCheckBox.setChecked(false);
                    newBroadcastCheckBox.setChecked(false);
                    chatType = 8;
                    titleText.setText(R.string.broadcast_all);
                    messageEdit.setHint(getString(R.string.broadcast_hint));
                    broadcastImage.setVisibility(View.VISIBLE);

                    titleText.performClick();
                }

                break;
        }
    }

    /**
     * Attached to slideSwitch but does nothing. fillAndSendMessage reads the switch state
     * directly.
     */
    public class SwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    }

    /**
     * Empty hook, called once from onViewCreated after setupHeader.
     */
    public void loadContacts() {
    }



    @Override
    public void onClick(View v) {
        // Dispatches the title, back, cancel, send, media, voice and add-participants controls.
        // Back and cancel both only close the dialog.
        switch (v.getId()) {
            case R.id.toolbar_title:
                toggleSlidingLayer();
                break;
            case R.id.back:

                dismiss();

                break;
            case R.id.cancel:

                dismiss();
                break;
            case R.id.sendMessage:

                // Type 8 asks for confirmation first, with the domain in the message. Only the
                // positive button sends; cancel does nothing.
                if (chatType == 8) {
                    AppHelper.showConfirmationDialog(getActivity(), getString(R.string.broadcast_all), String.format(getString(R.string.broadcast_all_body), AppHelper.getDomain()),
                            getString(R.string.send), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            sendMessage();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            });


                } else {
                    sendMessage();
                }
                break;

            case R.id.sendMedia:
            case R.id.sendMediaLayout:
                // View.findViewById also matches the view itself, so the anchor is the icon
                // whether the icon or its surrounding layout was tapped.
                final View anchor = v.findViewById(R.id.sendMedia);

                Logger.debug(TAG, "Onclick of Camera Icon");
                // The media menu opens only once at least one recipient token exists.
                if (recipientsView.getObjects().size() > 0) {
                    AppHelper.showMediaMenu(this, anchor);
                }

                break;
            case R.id.voiceCommandMsg:
                Logger.debug(TAG, "Onclick of Voice Icon");
                // Requests up to five free-form transcriptions in US English. Request code 1234 is
                // the value matched in onActivityResult.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                        getString(R.string.speak_now));
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                startActivityForResult(intent, 1234);
                break;
            case R.id.add_participants:
                // Gathers a person id, or else an email, from each token's stored contact record.
                // Unlike sendMessage, tokens without a record are skipped rather than falling back
                // to their JID.
                ArrayList<String> contacts = new ArrayList<String>();
                for(int i = 0;i < recipientsView.getObjects().size();i++) {
                    ContactModel contact = recipientsView.getObjects().get(i);
                    if (contact == null || contact.getJid() == null) {
                        continue;
                    }
                    ContactRecord contactRecord = AppHelper.findContactRecord(contact.getContactId(), contact.getJid());
                    if (contactRecord != null) {
                        if (!TextUtils.isEmpty(contactRecord.getPersonId())) {
                            contacts.add(contactRecord.getPersonId());
                        } else if (!TextUtils.isEmpty(contactRecord.getEmail())) {
                            contacts.add(contactRecord.getEmail());
                        }
                    }
                }
                // Called even with an empty list, and the dialog closes right away without waiting
                // for a result.
                ConversationService.getInstance().addParticipants(conversationId, contacts);
                dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets get a titled chat-window theme; phones get a frameless full dialog theme.
        if (getResources().getBoolean(R.bool.isTablet)){
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ChatWindowDialogTheme);
        }else{
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Phones only. Landscape pans the window and may hide the toolbar, while portrait resizes
        // the window and always shows the toolbar.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                adjustForKeyboard();
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if(!getResources().getBoolean(R.bool.isTablet)) {
                    setToolbarVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onTokenSelected(ContactModel token) {
    }

    /**
     * Builds the media context menu from the profile menu, with the clear item hidden. Every item
     * is routed to onMenuItemClick.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        menu.setHeaderTitle(getString(R.string.send_media));
        inflater.inflate(R.menu.user_profile_menu, menu);
        MenuItem deleteMenuItem = menu.findItem(R.id.clear);
        deleteMenuItem.setVisible(false);

        final int sizeOfMenu = menu.size();
        for (int i = 0; i < sizeOfMenu; i++) {
            menu.getItem(i).setOnMenuItemClickListener(this);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.gallery:
                PhotoPickerHelper.openGallery(this);
                break;
            case R.id.camera:
                PhotoPickerHelper.openCamera(this);
                break;

        }
        // After starting the gallery or camera picker, the result of the superclass
        // onOptionsItemSelected is returned.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments, when present, take the place of any saved state, so a recreated dialog is
        // rebuilt from its original arguments.
        Bundle args = getArguments();

        if (args != null) {
            savedInstanceState = args;
        }

        if (savedInstanceState != null) {

            final boolean fromFab = savedInstanceState.getBoolean(getString(R.string.from_fab), false);
            // A missing chat_type falls back to 2, the new-message form.
            chatType = savedInstanceState.getInt("chat_type", 2);
            conversationId = savedInstanceState.getString("conversation_id", null);
            // Returns before initViews, so for this case recipientsView and completionHelper stay
            // null. onDestroyView and onDestroy check for that.
            if (chatType == 64 && conversationId == null) {
                dismiss();
                return;
            }
            sharedText=savedInstanceState.getString("shared_text");
            Object members = savedInstanceState.getSerializable("members");

            // The class of the first element decides how the whole list is read. Contact lists are
            // converted through ContactManager; anything else is copied as ContactModel. An empty
            // list keeps the default empty preselection.
            if(members!=null && ((List) members).size()>0){

                if(((List) members).get(0) instanceof Contact){
                    preselectedContacts = ContactManager.getInstance().convertContacts((List<Contact>) members);
                }else{
                    preselectedContacts=new ArrayList<>((List<ContactModel>) members);
                }

            }
        }

        // Applies the same phone-only soft input mode as onConfigurationChanged, for the
        // orientation at creation time.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        // Computed before initViews because the token and text callbacks registered there read it
        // as soon as preselected tokens are added.
        canCompose = SessionManager.getInstance().isConnected() && AppHelper.isChatEnabled();
        // The order is fixed: views first, then the hooks, then the search subscription that calls
        // completionHelper, which initViews creates.
        initViews(view);
        setupHeader();
        loadContacts();
        setupSearch();

        // Debounce typed queries before searching contacts
        searchSubject.debounce(400L, TimeUnit.MILLISECONDS).subscribeOn(WorkerSchedulers.searchScheduler)
                .observeOn(Schedulers.computation()).subscribe(new DisposableObserver<String>() {
            // Only a query left unchanged for 400 ms arrives here. Typing "b", "bo" and "bob"
            // within that window searches only "bob".
            @Override
            public void onNext(String searchString) {
                Logger.debug(TAG, "SearchString");
                searchContacts(searchString);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void onContactsLoaded(ArrayList<ContactModel> contacts) {

    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard using the recipients field's window token before the view is torn
        // down (there is none when type 64 closed before initViews).
        if (recipientsView != null) hideKeyboard();
        // Removes the listener added in onCreateContentView before the view is destroyed.
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // completionHelper is null when type 64 closed before initViews.
        if (completionHelper!=null) completionHelper.release();
        super.onDestroy();
    }

    /**
     * Empty hook, called from onViewCreated just before the search subscription.
     */
    public void setupSearch() {
    }
}
