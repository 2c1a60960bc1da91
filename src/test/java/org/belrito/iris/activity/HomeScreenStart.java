/*
 * Runs the app against a UmsServer on loopback and reports what appears, without making
 * assertions. The server's base URL is stored under uServerAdd before HomeScreenActivity is built
 * with Robolectric's full setup. The main looper is then drained, and the toolbar title, the
 * fragments in menu_frame and content_frame and each drawer row's text are printed. Finally the
 * decor view is drawn into a bitmap with native graphics and written out as a PNG, and the server
 * is stopped in finally whatever fails.
 */
package org.belrito.iris.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.umslibrary.server.UmsServer;
import com.belrito.ucaas.connect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.util.SharedPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the messaging-server replacement on loopback, points the
 * app's server setting at it, launches the launcher activity in its host (Robolectric), prints
 * what the home screen shows and saves a picture of it as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port")
public class HomeScreenStart {

    @Test
    public void start() throws Exception {
        UmsServer server = UmsServer.start();
        try {
            // Written before the activity is built, so the launch reads this address.
            SharedPrefs.putString("uServerAdd", server.baseUrl());
            ActivityController<HomeScreenActivity> controller =
                    Robolectric.buildActivity(HomeScreenActivity.class).setup();
            // Drains posted main-thread work, so the printed fragments and rows reflect the
            // settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            HomeScreenActivity activity = controller.get();

            System.out.println("Messaging server: " + server.baseUrl());
            System.out.println("Toolbar title: " + toolbarTitle(activity.findViewById(R.id.menu_tool_bar)));
            System.out.println("menu_frame: " + name(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)));
            System.out.println("content_frame: " + name(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
            System.out.println("Drawer rows:");
            for (String row : drawerRows(activity.findViewById(R.id.RecyclerView))) {
                System.out.println("  " + row);
            }

            View root = activity.getWindow().getDecorView();
            // Math.max keeps each side at least one pixel, because createBitmap rejects a zero
            // size; an unmeasured 0x0 decor view yields a 1x1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory; the target directory must
            // exist, or FileOutputStream throws.
            File png = new File("target/home-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument of 100 has no effect on lossless PNG output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static String name(Fragment fragment) {
        // An empty frame prints "(empty)"; otherwise the simple class name is followed by the tag
        // in brackets, and a fragment with no tag shows "[null]".
        return fragment == null ? "(empty)" : fragment.getClass().getSimpleName() + " [" + fragment.getTag() + "]";
    }

    private static String toolbarTitle(Toolbar toolbar) {
        if (toolbar == null) {
            return "(none)";
        }
        // A custom toolbar_title text view wins when it has text, and the toolbar's own title is
        // the fallback.
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        if (title != null && title.getText().length() > 0) {
            return title.getText().toString();
        }
        return toolbar.getTitle() == null ? "(none)" : toolbar.getTitle().toString();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> drawerRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Rows come from creating and binding a holder for each position directly on the adapter,
        // so every item is listed whether or not it is laid out on screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return rows;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder text = new StringBuilder();
            collectText(holder.itemView, text);
            // A row with no visible text is labelled as a divider, for example "3: (divider)".
            rows.add(i + ": " + (text.length() == 0 ? "(divider)" : text.toString().trim()));
        }
        return rows;
    }

    private static void collectText(View view, StringBuilder text) {
        // Walks the view tree depth-first in child order. Only visible, non-empty TextViews are
        // counted, each followed by a space, and trim removes the trailing one.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
