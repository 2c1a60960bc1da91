/*
 * Tests the number picker dialog shown from a Caller fragment attached to a launched home screen.
 * show() builds two labelled numbers and optionally sets the caller as target with request code
 * 42. It then measures and lays out the dialog view at 480 by 800 so the RecyclerView binds rows
 * that can be tapped. Caller records whatever onActivityResult delivers, and an unchanged request
 * of -1 proves that no result arrived.
 */
package org.belrito.iris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.ucaas.connect.R;

import iris.core.services.calls.VoicemailManager;

import java.util.ArrayList;

import org.belrito.iris.TestSupport;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.SelectNumberListItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A caller fragment in the running home screen picks a number through the dialog. */
@RunWith(RobolectricTestRunner.class)
public class SelectNumberDialogTest {

    /** The caller: records what the dialog sends back. */
    public static class Caller extends Fragment {
        /**
         * -1 is never a code the tests use, so it marks "no result delivered".
         */
        int request = -1;
        int result;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            request = requestCode;
            result = resultCode;
            data = intent;
        }
    }

    private FragmentManager fm;
    private Caller caller;

    @Before
    public void setUp() {
        fm = TestSupport.launch(null).get().getSupportFragmentManager();
        caller = new Caller();
        // commitNow attaches the caller at once, so show() can use its fragment manager straight
        // away.
        fm.beginTransaction().add(caller, "caller").commitNow();
    }

    private SelectNumberDialogFragment show(boolean withTarget) {
        ArrayList<SelectNumberListItem> numbers = new ArrayList<>();
        numbers.add(new SelectNumberListItem("Work", "5550100"));
        numbers.add(new SelectNumberListItem("Mobile", "5550199"));
        Bundle args = new Bundle();
        args.putParcelableArrayList("numbers", numbers);
        args.putString("title", "Call Ann");
        SelectNumberDialogFragment dialog = new SelectNumberDialogFragment();
        dialog.setArguments(args);
        // Without a target the dialog has nowhere to send a result; see
        // withoutTargetThePickOnlyCloses.
        if (withTarget) {
            dialog.setTargetFragment(caller, 42);
        }
        dialog.show(caller.getFragmentManager(), "select");
        TestSupport.idle();
        View root = dialog.getView();
        // A detached layout pass is needed because without it the RecyclerView creates no view
        // holders and findViewHolderForAdapterPosition returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return dialog;
    }

    private void tapRow(SelectNumberDialogFragment dialog, int position) {
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.idle();
    }

    @Test
    public void pickingANumberSendsItToTheCaller() {
        SelectNumberDialogFragment dialog = show(true);
        View root = dialog.getView();
        assertEquals("Call Ann", ((TextView) root.findViewById(R.id.title)).getText().toString());
        // The external option and the floating button are hidden in this use.
        assertEquals(View.GONE, root.findViewById(R.id.external).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fab_image_button).getVisibility());
        TextView number = ((RecyclerView) root.findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.text1);
        assertEquals("5550199", number.getText().toString());
        tapRow(dialog, 1);
        assertEquals(42, caller.request);
        assertEquals(Activity.RESULT_OK, caller.result);
        // The pick returns RESULT_OK with the chosen item as a parcelable "number" extra, keeping
        // both its label and number.
        SelectNumberListItem item = caller.data.getParcelableExtra("number");
        assertEquals("5550199", item.getNumber());
        assertEquals("Mobile", item.getLabel());
        assertNull(fm.findFragmentByTag("select"));
    }

    @Test
    public void cancelSendsCanceled() {
        SelectNumberDialogFragment dialog = show(true);
        dialog.getView().findViewById(R.id.cancel).performClick();
        TestSupport.idle();
        assertEquals(42, caller.request);
        assertEquals(Activity.RESULT_CANCELED, caller.result);
        // Cancel still delivers an intent, since getExtras is called on it, but that intent has no
        // extras.
        assertNull(caller.data.getExtras());
        assertNull(fm.findFragmentByTag("select"));
    }

    @Test
    public void callEndClosesWithoutResult() {
        show(true);
        // The end of a call dismisses the dialog without calling back the target.
        VoicemailManager.getInstance().notifyCallEnded();
        TestSupport.idle();
        assertNull(fm.findFragmentByTag("select"));
        assertEquals(-1, caller.request);
    }

    @Test
    public void withoutTargetThePickOnlyCloses() {
        tapRow(show(false), 0);
        assertNull(fm.findFragmentByTag("select"));
        assertEquals(-1, caller.request);
    }
}
