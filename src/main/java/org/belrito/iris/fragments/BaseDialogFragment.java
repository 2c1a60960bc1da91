package org.belrito.iris.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.belrito.ucaas.connect.R;

import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.BrandingUtils;

/**
 * Base of the app's dialog screens: a header toolbar above the content view that a subclass
 * builds in createContentView / onCreateContentView.
 */
public class BaseDialogFragment extends DialogFragment {

    /** The default header holding the base toolbar; hidden when a subclass sets up its own. */
    protected View headerView;

    private Toolbar toolbar;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        Toolbar defaultToolbar = new Toolbar(context);
        headerView = defaultToolbar;
        toolbar = defaultToolbar;
        root.addView(headerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View content = createContentView(inflater, root, savedInstanceState);
        if (content != null) {
            root.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        rootView = root;
        return root;
    }

    /** Builds the content view; by default delegates to onCreateContentView. */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /** Builds the content view; by default an empty frame. */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The hosting activity, else the fragment's context, else the application context. */
    public Context getHostContext() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity;
        }
        Context context = getContext();
        return context != null ? context : AppHelper.getAppContext();
    }

    public Context getContextSafely() {
        return getHostContext();
    }

    /** Makes the given toolbar (from the subclass layout) the dialog's toolbar. */
    public void setupToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        if (headerView != null && toolbar != headerView) {
            headerView.setVisibility(View.GONE);
        }
        this.toolbar = toolbar;
        toolbar.setNavigationOnClickListener(v -> dismiss());
    }

    public void setToolbarTitle(String title) {
        if (toolbar == null) {
            return;
        }
        View titleView = toolbar.findViewById(R.id.toolbar_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        } else {
            toolbar.setTitle(title);
        }
    }

    /** Sets the toolbar's navigation icon; tapping it dismisses the dialog. */
    public void setNavigationIcon(int drawableRes) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(drawableRes);
            toolbar.setNavigationOnClickListener(v -> dismiss());
        }
    }

    /** Shows or hides the toolbar's action button (R.id.toolbar_cancel), when it has one. */
    public void setActionButtonVisibility(int visibility) {
        if (toolbar != null) {
            View action = toolbar.findViewById(R.id.toolbar_cancel);
            if (action != null) {
                action.setVisibility(visibility);
            }
        }
    }

    public void setToolbarVisibility(int visibility) {
        if (toolbar != null) {
            toolbar.setVisibility(visibility);
        }
    }

    /** Paints the whole dialog view with the branded colour of colorRes. */
    public void setContentBackground(int colorRes) {
        if (rootView != null) {
            rootView.setBackgroundColor(BrandingUtils.getBrandedColor(getHostContext(), colorRes));
        }
    }

    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Hook called when messaging becomes usable or unusable; subclasses enable their controls. */
    public void onMessagingStateChanged(boolean enabled) {
    }

    /** Network state pushed by the activity; forwarded to onMessagingStateChanged once a view exists. */
    public void onStateChanged(boolean available) {
        if (getView() != null) {
            onMessagingStateChanged(available);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        toolbar = null;
        headerView = null;
    }
}
