/*
 * Shows a full-screen list of numbers passed in the arguments and hands the choice back to the
 * target fragment. A picked item is sent through onActivityResult with RESULT_OK and the item
 * under the extra "number". The cancel control sends RESULT_CANCELED with an empty Intent, and
 * both paths then dismiss. From onCreate to onDestroy the dialog is registered with
 * VoicemailManager as an end-call listener, and the end of a call closes it without sending any
 * result.
 */
package org.belrito.iris.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrito.android.common.calls.controller.EndCallListener;
import com.belrito.ucaas.connect.R;

import iris.core.services.calls.VoicemailManager;

import java.util.ArrayList;

import org.belrito.iris.adapters.SelectNumberAdapter;
import org.belrito.iris.customviews.ListDividerDecoration;
import org.belrito.iris.customviews.WrapContentLinearLayoutManager;
import org.belrito.iris.datamodel.SelectNumberListItem;

public class SelectNumberDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        EndCallListener, SelectNumberAdapter.OnNumberSelectedListener {


    private View rootView;
    private RecyclerView recyclerView;
    private SelectNumberAdapter adapter;
    private ArrayList<SelectNumberListItem> numbers;
    private ImageView backButton;

    @Override
    public void onCallEnded() {
        dismiss();
    }

    /**
     * Calls the target's onActivityResult directly and synchronously with the stored request code;
     * when no target fragment is set, the result is dropped, but the callers still dismiss.
     */
    private void sendResultToTarget(Intent data, int resultCode) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel control is handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.cancel:
                sendResultToTarget(new Intent(), Activity.RESULT_CANCELED);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        // Paired with the removal in onDestroy, so the manager keeps no listener for a destroyed
        // dialog.
        VoicemailManager.getInstance().addEndCallListener(this);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reuses the participants layout; onViewCreated hides the parts of it that this list does
        // not use.
        rootView = inflater.inflate(R.layout.fragment_participants, null, false);

        Toolbar toolbar = rootView.findViewById(R.id.content_tool_bar);
        setupToolbar(toolbar);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VoicemailManager.getInstance().removeEndCallListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the layout's external and floating-button views and the base class header, and
        // sets the primary background.
        rootView.findViewById(R.id.external).setVisibility(View.GONE);
        rootView.findViewById(R.id.fab_image_button).setVisibility(View.GONE);
        setContentBackground(R.color.PrimaryBackground);
        headerView.setVisibility(View.GONE);
        initViews(view);
    }

    @Override
    public void onNumberSelected(SelectNumberListItem item) {
        Intent data = new Intent();
        data.putExtra("number", item);
        sendResultToTarget(data, Activity.RESULT_OK);
        dismiss();
    }

    public void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.cancel);
        TextView headerTitle = view.findViewById(R.id.title);

        setNavigationIcon(R.drawable.action_top_nav_arrow);
        backButton.setOnClickListener(this);
        recyclerView =  view.findViewById(R.id.recycler_view);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        // Pull-to-refresh is turned off because the list is fixed by the arguments.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getHostContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Without arguments, numbers stays null and the title keeps the layout's text.
        if(getArguments() != null) {
            numbers = getArguments().getParcelableArrayList("numbers");
            headerTitle.setText(getArguments().getString(("title")));
        }

        adapter = new SelectNumberAdapter(getActivity(),numbers, this);
        // The divider decoration receives the adapter along with the divider drawable.
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.list_divider, adapter));
        recyclerView.setAdapter(adapter);
    }
}
