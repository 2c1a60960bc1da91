package org.belrito.iris.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import shared.android.kit.model.contact.ContactModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A comma-separated entry field whose completed entries are tokens: objects shown as their text
 * (followed by ", ") in front of the text being typed. Picking a suggestion adds a token; editing
 * a token's text removes the whole token. Tokens past the limit are drawn in the limit colour.
 *
 * @param <T> the token objects
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    /**
     * What a tap on a token does.
     */
    public enum TokenClickStyle {
        Select
    }

    /**
     * Hears tokens being added and removed, and a suggestion being picked.
     */
    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);

        void onTokenSelected(ContactModel token);
    }

    private static final String SEPARATOR = ", ";

    private final List<T> objects = new ArrayList<>();
    private TokenListener tokenListener;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.Select;
    private Tokenizer tokenizer;
    private int maxTokenLimit = Integer.MAX_VALUE;
    private int defaultTextColor;
    private int limitColor;
    private boolean collapseAllowed = true;
    private boolean duplicatesAllowed = true;
    private boolean bestGuess;
    private Object pickedItem;
    /** True while this view edits its own text, so its watcher ignores the change. */
    private boolean editingTokens;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        defaultTextColor = getCurrentTextColor();
        limitColor = defaultTextColor;
        setTokenizer(new CommaTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editingTokens) {
                    syncTokens();
                }
            }
        });
    }

    /**
     * The text a token is shown with.
     */
    protected abstract String getTokenText(T token);

    /**
     * The token for a picked suggestion, or null when it is not one.
     */
    protected abstract T toToken(Object suggestion);

    /**
     * Whether two tokens stand for the same thing (used when duplicates are not allowed).
     */
    protected boolean isSameToken(T first, T second) {
        return first.equals(second);
    }

    /**
     * The tokens, in the order they were added. This is the live list.
     */
    public List<T> getObjects() {
        return objects;
    }

    /**
     * Adds a token after the existing ones and tells the token listener. A duplicate is ignored
     * while duplicates are not allowed.
     */
    public void addObject(T token) {
        if (token == null) {
            return;
        }
        if (!duplicatesAllowed) {
            for (T existing : objects) {
                if (isSameToken(existing, token)) {
                    return;
                }
            }
        }
        String label = getTokenText(token);
        if (label == null) {
            label = "";
        }
        Editable text = getText();
        int at = tokensEnd(text);
        editingTokens = true;
        try {
            text.insert(at, label + SEPARATOR);
            text.setSpan(new TokenSpan(token, label), at, at + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } finally {
            editingTokens = false;
        }
        objects.add(token);
        applyColors();
        if (tokenListener != null) {
            tokenListener.onTokenAdded(token);
        }
    }

    public void setTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
        this.tokenClickStyle = tokenClickStyle;
    }

    /**
     * Tokens past this count are drawn in the limit colour.
     */
    public void setMaxTokenLimit(int maxTokenLimit) {
        this.maxTokenLimit = maxTokenLimit;
        applyColors();
    }

    public void setDefaultTextColor(int color) {
        this.defaultTextColor = color;
        applyColors();
    }

    public void setLimitColor(int color) {
        this.limitColor = color;
        applyColors();
    }

    /**
     * Whether the tokens may collapse while the field has no focus. This view always shows them
     * all; the flag is kept for callers that ask.
     */
    public void allowCollapse(boolean allow) {
        this.collapseAllowed = allow;
    }

    public void allowDuplicates(boolean allow) {
        this.duplicatesAllowed = allow;
    }

    /**
     * When on, leaving the field turns the typed text into a token from the first suggestion.
     */
    public void performBestGuess(boolean guess) {
        this.bestGuess = guess;
    }

    @Override
    public void setTokenizer(Tokenizer tokenizer) {
        super.setTokenizer(tokenizer);
        this.tokenizer = tokenizer;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        pickedItem = selectedItem;
        T token = toToken(selectedItem);
        return token != null ? getTokenText(token) : super.convertSelectionToString(selectedItem);
    }

    /**
     * A picked suggestion replaces the typed text with a token.
     */
    @Override
    protected void replaceText(CharSequence text) {
        T token = pickedItem != null ? toToken(pickedItem) : null;
        pickedItem = null;
        if (token == null) {
            super.replaceText(text);
            return;
        }
        clearComposingText();
        removeTypedText();
        addObject(token);
        setSelection(getText().length());
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused || !bestGuess) {
            return;
        }
        ListAdapter adapter = getAdapter();
        Editable text = getText();
        if (adapter != null && adapter.getCount() > 0 && text.length() > tokensEnd(text)) {
            T token = toToken(adapter.getItem(0));
            if (token != null) {
                removeTypedText();
                addObject(token);
            }
        }
    }

    /**
     * Removes the text typed after the tokens up to the cursor (the current entry).
     */
    private void removeTypedText() {
        Editable text = getText();
        int end = Math.max(getSelectionEnd(), 0);
        int start = tokensEnd(text);
        if (tokenizer != null) {
            start = Math.max(start, tokenizer.findTokenStart(text, end));
        }
        if (end <= start) {
            end = text.length();
        }
        editingTokens = true;
        try {
            text.delete(start, end);
        } finally {
            editingTokens = false;
        }
    }

    /**
     * Where the tokens end: after the last token and its separator.
     */
    private int tokensEnd(Editable text) {
        int end = 0;
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        while (end < text.length() && (text.charAt(end) == ',' || text.charAt(end) == ' ')) {
            end++;
        }
        return end;
    }

    /**
     * Keeps the tokens and the text in step after an edit: a token whose text was changed loses the
     * rest of its text and is removed; text of a token that was taken out of the list is removed
     * too.
     */
    private void syncTokens() {
        Editable text = getText();
        editingTokens = true;
        try {
            for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                boolean intact = start >= 0 && end - start == span.label.length()
                        && text.subSequence(start, end).toString().equals(span.label);
                if (!intact || !isListed(span.token)) {
                    text.removeSpan(span);
                    if (start >= 0) {
                        while (end < text.length() && (text.charAt(end) == ',' || text.charAt(end) == ' ')) {
                            end++;
                        }
                        text.delete(start, end);
                    }
                }
            }
        } finally {
            editingTokens = false;
        }
        List<TokenSpan> spans = Arrays.asList(text.getSpans(0, text.length(), TokenSpan.class));
        for (T token : new ArrayList<>(objects)) {
            boolean shown = false;
            for (TokenSpan span : spans) {
                if (span.token == token) {
                    shown = true;
                    break;
                }
            }
            if (!shown) {
                objects.remove(token);
                if (tokenListener != null) {
                    tokenListener.onTokenRemoved(token);
                }
            }
        }
        applyColors();
    }

    private boolean isListed(Object token) {
        for (T object : objects) {
            if (object == token) {
                return true;
            }
        }
        return false;
    }

    private void applyColors() {
        Editable text = getText();
        if (text == null) {
            return;
        }
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        for (int i = 0; i < spans.length; i++) {
            spans[i].color = i < maxTokenLimit ? defaultTextColor : limitColor;
        }
        invalidate();
    }

    /**
     * Marks a token's text and draws it in the token colour.
     */
    private static final class TokenSpan extends CharacterStyle implements UpdateAppearance {

        final Object token;
        final String label;
        int color;

        TokenSpan(Object token, String label) {
            this.token = token;
            this.label = label;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
        }
    }
}
