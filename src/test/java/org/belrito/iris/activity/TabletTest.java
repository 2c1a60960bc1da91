/*
 * Runs one Robolectric scenario at a tablet-sized configuration: it seeds sign-in state, a server
 * config and a stored message, launches HomeScreenActivity with that message's id, then checks
 * which fragments sit inside the SplitViewFragment and CommonDialogFragment child containers. The
 * private child helper reads a host fragment's child container, and it is polled through
 * TestSupport.waitFor because the fragments may not be in place right after launch. Order matters:
 * the landing page must be stored before launch, and the drawer click and settings intent come
 * only after the split view holds the message.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.core.managers.ServiceManager;
import com.belrito.android.common.login.SignInService;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.ucaas.connect.R;
import com.google.gson.Gson;

import core.app.base.manager.MessageStore;

import org.belrito.iris.TestSupport;
import org.belrito.iris.adapters.MenuAdapter;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.DirectoryFragment;
import org.belrito.iris.fragments.MainFragment;
import org.belrito.iris.fragments.MessageFragment;
import org.belrito.iris.fragments.SettingsFragment;
import org.belrito.iris.util.SharedPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** At a tablet size, a message opens in the split view and a drawer row in the common dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w800dp-h1280dp")
public class TabletTest {

    /**
     * Returns the fragment in container frame of the host tagged tag, or null when that host is
     * missing or not added; getChildFragmentManager throws on an unattached fragment, so the null
     * return lets waitFor keep polling instead of failing.
     */
    private static Fragment child(FragmentManager fm, String tag, int frame) {
        Fragment host = fm.findFragmentByTag(tag);
        return host == null || !host.isAdded() ? null : host.getChildFragmentManager().findFragmentById(frame);
    }

    @Test
    public void messageOpensInTheSplitViewAndDrawerRowInTheCommonDialog() {
        SignInService.getInstance().setAccountStored(true);
        // The server's config makes recent calls the landing page.
        TestSupport.server().putConfig(new Gson().fromJson(
                "{\"deploymentModel\":{\"targetType\":\"RECENT_CALLS\"}}", ConfigDetailsBean.class));
        // Refreshing the config writes landing_page; waiting for value 2 confirms the RECENT_CALLS
        // target was applied before the activity is launched.
        ServiceManager.getInstance().refreshConfig();
        assertTrue(TestSupport.waitFor(() -> SharedPrefs.getInt("landing_page", -1) == 2));
        // The message is saved under msgId tab-1 so the launch intent's msgId extra can find it;
        // the same bean is compared with the detail pane's argument below.
        MessageBean message = new MessageBean();
        message.setMsgId("tab-1");
        message.setWindowId("w-tab");
        MessageStore.getInstance().saveMessage(message);

        // The base launch intent gets launch_login and the msgId of the saved message, so startup
        // opens that message.
        Intent intent = StartupLifecycleTest.intent(null).putExtra("launch_login", true).putExtra("msgId", "tab-1");
        ActivityController<HomeScreenActivity> controller = TestSupport.launchOnAppSchedulers(intent);
        HomeScreenActivity activity = controller.get();
        FragmentManager fm = activity.getSupportFragmentManager();

        // The split view holds the message list and the message.
        assertTrue(TestSupport.waitFor(() -> child(fm, "SplitViewFragment", R.id.content_frame) instanceof MessageFragment));
        assertTrue(child(fm, "SplitViewFragment", R.id.menu_frame) instanceof MainFragment);
        Fragment shown = child(fm, "SplitViewFragment", R.id.content_frame);
        // The detail pane must have received a message equal to the saved bean as its serializable
        // "message" argument.
        assertEquals(message, shown.getArguments().getSerializable("message"));
        assertTrue(activity.isDetailPaneShowing());

        // A drawer row opens its screen inside the common dialog container.
        RecyclerView list = activity.findViewById(R.id.RecyclerView);
        // The row is found by id 1007 rather than a fixed position, so drawer reordering does not
        // break the test; this row is expected to open a DirectoryFragment.
        int row = ((MenuAdapter) list.getAdapter()).getPositionForId(1007);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(TestSupport.waitFor(() -> child(fm, "CommonDialogFragment", R.id.content_frame) instanceof DirectoryFragment));

        // A settings intent shows settings inside the common dialog.
        controller.newIntent(StartupLifecycleTest.intent("notification_settings"));
        // controller.newIntent delivers the settings intent to the running activity rather than
        // relaunching it, and the common dialog's content changes to settings.
        assertTrue(TestSupport.waitFor(() -> child(fm, "CommonDialogFragment", R.id.content_frame) instanceof SettingsFragment));
    }
}
