package org.belrito.iris.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrito.ucaas.connect.R;

/**
 * Tablet split view dialog: the message list in its child R.id.menu_frame and a conversation in
 * its child R.id.content_frame. Argument "fragmentId" 2008 shows the list (and the conversation
 * of a "details" bundle); any other bundle is a conversation to show.
 */
public class SplitViewFragment extends DialogFragment {

    private Bundle pendingContent;

    public SplitViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout menuFrame = new FrameLayout(context);
        menuFrame.setId(R.id.menu_frame);
        root.addView(menuFrame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        FrameLayout contentFrame = new FrameLayout(context);
        contentFrame.setId(R.id.content_frame);
        root.addView(contentFrame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle content = pendingContent != null ? pendingContent : getArguments();
        pendingContent = null;
        if (savedInstanceState == null && content != null) {
            updateContent(content);
        }
    }

    /** True when no child fragment with this tag is added. */
    public boolean isPaneEmpty(String tag) {
        if (!isAdded()) {
            return true;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isAdded();
    }

    /** True when a child fragment with this tag is added and not hidden. */
    public boolean isFragmentShown(String tag) {
        if (!isAdded()) {
            return false;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /** Shows what the bundle names; before the view exists it is kept for onViewCreated. */
    public void updateContent(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (getView() == null || !isAdded()) {
            pendingContent = bundle;
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        Bundle details = bundle;
        if (bundle.getInt("fragmentId", -1) == 2008) {
            if (fm.findFragmentByTag(MainFragment.TAG) == null) {
                MainFragment list = new MainFragment();
                list.setArguments(new Bundle(bundle));
                fm.beginTransaction()
                        .replace(R.id.menu_frame, list, MainFragment.TAG)
                        .commitAllowingStateLoss();
            }
            details = bundle.getBundle("details");
        }
        if (details != null) {
            MessageFragment conversation = new MessageFragment();
            conversation.setArguments(details);
            fm.beginTransaction()
                    .replace(R.id.content_frame, conversation, MessageFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    /** Removes the conversation pane's fragment. */
    public void closeDetail() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        Fragment detail = fm.findFragmentById(R.id.content_frame);
        if (detail != null) {
            fm.beginTransaction().remove(detail).commitAllowingStateLoss();
        }
    }
}
