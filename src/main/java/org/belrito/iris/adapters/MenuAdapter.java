/*
 * Drives a drawer RecyclerView whose rows are all built in code: each DrawerMenuItem becomes a
 * header, divider or item row depending on its id, title resource and link. The adapter owns one
 * ProfileHeader object and one NotificationHeader view, and moves them onto whichever header
 * holder is bound, so callers can update them at any time through the getters. Row taps go to up
 * to two SlideMenuListeners, and header taps go to the click listener given at construction. The
 * first header bind posts a one-time ready callback. The pull-call flag lives on the adapter and
 * is applied to the last bound header.
 */
package org.belrito.iris.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.ucaas.connect.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.belrito.iris.datamodel.DrawerMenuItem;
import org.belrito.iris.datamodel.NavigationItem;
import org.belrito.iris.datamodel.StatusInfo;

/**
 * The drawer menu. The row with id 0 (first in the list) is the header: the profile (name and
 * presence), the newest notification and the shortcuts; taps on those go to the click listener
 * by view id. Every other row is a menu item (or a divider when it has no title); a tapped row is
 * reported by its position to the slide menu listeners. The use-VoIP row carries a switch.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hears the drawer: a tapped row's position, and the menu being ready (its rows bound).
     */
    public interface SlideMenuListener {
        /**
         * The position indexes the same list given to the constructor, header row included.
         */
        void onMenuPositionChanged(int position);

        /**
         * Called at most once per adapter, on the main thread, after the first header bind.
         */
        void onSlideMenuReady();
    }

    /**
     * View types returned by getItemViewType; divider rows get a bare 1dp view with no click
     * handling.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_DIVIDER = 2;

    private final Context context;
    private final ArrayList<DrawerMenuItem> items;
    private final View.OnClickListener clickListener;
    /**
     * One object for every header bind; it keeps the name and status, so they survive rebinding to
     * a new holder.
     */
    private final ProfileHeader profileHeader = new ProfileHeader();
    /**
     * A single view, created hidden in the constructor and re-parented into the header holder
     * being bound.
     */
    private final NotificationHeader notificationHeader;
    /**
     * Used to post the ready callback so that it runs after the current bind pass.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SlideMenuListener slideListener;
    private SlideMenuListener slideOutListener;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private boolean pullCallHidden;
    /**
     * Set on the first header bind and never reset.
     */
    private boolean readyReported;
    /**
     * The last header holder bound; setPullCallHidden updates it directly, so the change shows
     * without a rebind.
     */
    private HeaderHolder boundHeader;

    /**
     * @param items the menu rows; the list is used as it is, so later changes show after a notify
     * @param clickListener hears taps on the header's views
     */
    public MenuAdapter(Context context, ArrayList<DrawerMenuItem> items, View.OnClickListener clickListener) {
        this.context = context;
        // A null list becomes a private empty list, so the adapter shows no rows.
        this.items = items != null ? items : new ArrayList<>();
        this.clickListener = clickListener;
        notificationHeader = new NotificationHeader(context);
        // The id lets the shared click listener tell a notification tap apart from the other
        // header taps.
        notificationHeader.setId(R.id.sliderNotificationPanel);
        notificationHeader.setOnClickListener(clickListener);
        notificationHeader.setVisibility(View.GONE);
    }

    public void setSlideListener(SlideMenuListener listener) {
        this.slideListener = listener;
    }

    public void setSlideOutListener(SlideMenuListener listener) {
        this.slideOutListener = listener;
    }

    /**
     * Hears the use-VoIP switch. The switch carries its row position under the tag
     * R.id.preference_slideswitch.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkListener = listener;
    }

    /** The pull-call shortcut of the header is hidden (the last pull-call answer had nothing to pull). */
    public boolean isPullCallHidden() {
        return pullCallHidden;
    }

    /**
     * Hides or shows the pull-call shortcut of the header.
     */
    public void setPullCallHidden(boolean hidden) {
        this.pullCallHidden = hidden;
        // Before any header bind, only the flag is stored; bindHeader applies it later.
        if (boundHeader != null) {
            boundHeader.pullCall.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * @return the position of the first row with the id, or RecyclerView.NO_POSITION
     */
    public int getPositionForId(int id) {
        // Linear search, and the first match wins; for example ids [0, 5, 5] and id 5 give 1.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * @return the first row with the id, or null
     */
    public DrawerMenuItem findItem(int id) {
        int position = getPositionForId(id);
        return position == RecyclerView.NO_POSITION ? null : items.get(position);
    }

    public ProfileHeader getProfileItem() {
        return profileHeader;
    }

    /**
     * Returns the same object as getProfileItem.
     */
    public ProfileHeader getHeader() {
        return profileHeader;
    }

    public NotificationHeader getNotificationHeader() {
        return notificationHeader;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DrawerMenuItem item = items.get(position);
        // Any row with id 0 becomes a header, wherever it sits in the list.
        if (item.getId() == 0) {
            return TYPE_HEADER;
        }
        // A row with neither a title resource nor a link is a divider; a titleRes of 0 with a link
        // still makes an item row that shows the link text.
        return item.getTitleRes() == 0 && item.getLink() == null ? TYPE_DIVIDER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(createHeader(parent.getContext()));
        }
        if (viewType == TYPE_DIVIDER) {
            View divider = new View(parent.getContext());
            divider.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
            // An ARGB colour: black with alpha 0x1F, about 12% opacity.
            divider.setBackground(new ColorDrawable(0x1F000000));
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract and the divider
            // needs no fields.
            return new RecyclerView.ViewHolder(divider) {
            };
        }
        ItemHolder holder = new ItemHolder(parent.getContext());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at creation, because holders are
            // recycled and rows can move; NO_POSITION means the row is no longer bound to a
            // position.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                for (SlideMenuListener listener : listeners()) {
                    listener.onMenuPositionChanged(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof ItemHolder) {
            bindItem((ItemHolder) holder, items.get(position), position);
        }
    }

    private void bindHeader(HeaderHolder holder) {
        // Remembered so that setPullCallHidden can reach this holder.
        boundHeader = holder;
        profileHeader.bind(holder.name, holder.status);
        // Pushes the stored name and status into the new holder's views right away.
        profileHeader.refresh(context);
        holder.pullCall.setVisibility(pullCallHidden ? View.GONE : View.VISIBLE);
        // The notification view can have only one parent: it is detached from any older parent and
        // inserted at index 1, between the profile block and the shortcuts.
        if (notificationHeader.getParent() != holder.itemView) {
            if (notificationHeader.getParent() instanceof ViewGroup) {
                ((ViewGroup) notificationHeader.getParent()).removeView(notificationHeader);
            }
            ((ViewGroup) holder.itemView).addView(notificationHeader, 1);
        }
        // Only header binds report ready, so a list without an id-0 row never calls
        // onSlideMenuReady.
        reportReady();
    }

    private void bindItem(ItemHolder holder, DrawerMenuItem item, int position) {
        if (item.getIconRes() != 0) {
            holder.icon.setImageResource(item.getIconRes());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // A title resource takes priority over the link; a row with neither is a divider and does
        // not reach this method.
        String title = item.getTitleRes() != 0 ? context.getString(item.getTitleRes()) : linkTitle(item.getLink());
        holder.title.setText(title);
        // The typeface is set in both cases because a recycled holder keeps the previous row's
        // style.
        holder.title.setTypeface(null, item.isActive() ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setContentDescription(title);
        if (item.getSubtitle() != 0) {
            holder.subtitle.setText(item.getSubtitle());
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        // Disabled rows are only dimmed; the row's click listener still fires for them.
        holder.itemView.setAlpha(item.isEnabled() ? 1f : 0.5f);

        // The switch row is found by comparing its id with an integer resource.
        boolean switchRow = item.getId() == context.getResources().getInteger(R.integer.menu_use_voip);
        // Cleared before setChecked, so rebinding a recycled holder does not fire checkListener
        // with another row's state.
        holder.toggle.setOnCheckedChangeListener(null);
        if (switchRow) {
            holder.toggle.setChecked(item.isChecked());
            // Set again on each bind because a holder's position can change.
            holder.toggle.setTag(R.id.preference_slideswitch, position);
            holder.toggle.setOnCheckedChangeListener(checkListener);
            holder.toggle.setVisibility(View.VISIBLE);
        } else {
            holder.toggle.setVisibility(View.GONE);
        }
    }

    private static String linkTitle(LinkBean.Link link) {
        if (link == null) {
            return "";
        }
        // Prefers the link's ref text and falls back to its URL; for example, an empty ref and a
        // given URL show the URL.
        return !TextUtils.isEmpty(link.getRef()) ? link.getRef() : link.getUrl();
    }

    /**
     * Tells the listeners once, after the header was first bound, that the menu is ready. It is
     * posted, so the listeners may change the menu.
     */
    private void reportReady() {
        if (readyReported) {
            return;
        }
        readyReported = true;
        mainHandler.post(() -> {
            for (SlideMenuListener listener : listeners()) {
                listener.onSlideMenuReady();
            }
        });
    }

    private Set<SlideMenuListener> listeners() {
        // LinkedHashSet keeps the slide listener ahead of the slide-out listener, and calls a
        // listener set in both fields only once.
        Set<SlideMenuListener> listeners = new LinkedHashSet<>();
        if (slideListener != null) {
            listeners.add(slideListener);
        }
        if (slideOutListener != null) {
            listeners.add(slideOutListener);
        }
        return listeners;
    }

    /**
     * HeaderHolder finds these views by id, and finds the name as child 0 of the profile block, so
     * the order of addView calls matters.
     */
    private View createHeader(Context viewContext) {
        LinearLayout header = new LinearLayout(viewContext);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout profile = new LinearLayout(viewContext);
        profile.setOrientation(LinearLayout.VERTICAL);
        profile.setId(R.id.slider_header);
        profile.setPadding(dp(16), dp(16), dp(16), dp(8));
        // The profile block and the status view have their own ids, so one click listener can
        // branch on view id.
        profile.setOnClickListener(clickListener);
        TextView name = new TextView(viewContext);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        profile.addView(name);
        TextView status = new TextView(viewContext);
        status.setId(R.id.presence_container);
        status.setOnClickListener(clickListener);
        profile.addView(status);
        header.addView(profile);

        LinearLayout shortcuts = new LinearLayout(viewContext);
        shortcuts.setOrientation(LinearLayout.HORIZONTAL);
        shortcuts.addView(shortcut(viewContext, R.id.shortcut_call_room_layout, viewContext.getString(R.string.call_room)));
        // The pull-call shortcut takes its text from the menu array entry rather than from a plain
        // string resource.
        shortcuts.addView(shortcut(viewContext, R.id.shortcut_pull_call_layout, pullCallTitle()));
        shortcuts.addView(shortcut(viewContext, R.id.shortcut_more_layout, viewContext.getString(R.string.more)));
        header.addView(shortcuts);
        return header;
    }

    private TextView shortcut(Context viewContext, int id, String text) {
        TextView shortcut = new TextView(viewContext);
        shortcut.setId(id);
        shortcut.setText(text);
        shortcut.setGravity(Gravity.CENTER);
        shortcut.setPadding(dp(8), dp(8), dp(8), dp(8));
        shortcut.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        shortcut.setOnClickListener(clickListener);
        // Long presses are handled only when the click listener object also implements
        // OnLongClickListener.
        if (clickListener instanceof View.OnLongClickListener) {
            shortcut.setOnLongClickListener((View.OnLongClickListener) clickListener);
        }
        return shortcut;
    }

    /**
     * The title of the pull-call menu entry (R.array.menu_pullcall), for its shortcut.
     */
    private String pullCallTitle() {
        Resources resources = context.getResources();
        TypedArray entry = resources.obtainTypedArray(R.array.menu_pullcall);
        try {
            // The array element at index R.integer.string is read as a string resource id; a 0 id
            // or any RuntimeException gives an empty title.
            int titleRes = entry.getResourceId(resources.getInteger(R.integer.string), 0);
            return titleRes != 0 ? resources.getString(titleRes) : "";
        } catch (RuntimeException e) {
            return "";
        } finally {
            // Recycled in finally, so the TypedArray is released on the normal return and on the
            // exception path alike.
            entry.recycle();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels; for example, 16dp at density 2.0 gives 32px, and rounding handles
        // fractional densities.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The profile part of the header: the user's name and presence status.
     */
    public static class ProfileHeader {

        /**
         * Kept on the object, so values set before any header is bound appear at the first bind.
         */
        private String name;
        private String status;
        private TextView nameView;
        private TextView statusView;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Shows the stored name and status in the header views (when the header is bound).
         */
        public void refresh(Context context) {
            // The views stay null until bind is called; null values show as empty text.
            if (nameView != null) {
                nameView.setText(name != null ? name : "");
            }
            if (statusView != null) {
                statusView.setText(status != null ? status : "");
            }
        }

        /**
         * Stores the presence status and shows it.
         */
        public void update(Context context, StatusInfo statusInfo) {
            // A null StatusInfo clears the status.
            status = statusInfo != null ? statusInfo.getStatus() : null;
            refresh(context);
        }

        void bind(TextView nameView, TextView statusView) {
            // Replaced on each header bind, after which the old holder's views are no longer
            // updated.
            this.nameView = nameView;
            this.statusView = statusView;
        }
    }

    /**
     * The header line that shows the newest notification (view id R.id.sliderNotificationPanel).
     */
    public static class NotificationHeader extends AppCompatTextView {

        private NavigationItem item;

        public NotificationHeader(Context context) {
            super(context);
            // The padding is 16dp at the sides and half that at the top and bottom; for example,
            // density 2.0 gives 32px and 16px.
            int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding / 2, padding, padding / 2);
        }

        public void bind(Context context, NavigationItem item) {
            this.item = item;
            // The item is kept so callers can read which notification is on display; a null item
            // or title gives empty text.
            setText(item != null && item.getTitle() != null ? item.getTitle() : "");
        }

        public NavigationItem getItem() {
            return item;
        }
    }

    private static final class HeaderHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView status;
        final View pullCall;

        HeaderHolder(View header) {
            super(header);
            ViewGroup profile = header.findViewById(R.id.slider_header);
            // The name view has no id, so it is taken as the first child of the profile block
            // built in createHeader.
            name = (TextView) profile.getChildAt(0);
            status = header.findViewById(R.id.presence_container);
            pullCall = header.findViewById(R.id.shortcut_pull_call_layout);
        }
    }

    /**
     * A non-static class so that it can use the adapter's dp method.
     */
    private final class ItemHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final SwitchCompat toggle;

        ItemHolder(Context viewContext) {
            // Each row holds a 24dp icon, a weighted column with the title and subtitle, and the
            // switch at the end.
            super(new LinearLayout(viewContext));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dp(48));
            row.setPadding(dp(16), dp(4), dp(16), dp(4));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            icon = new ImageView(viewContext);
            row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));

            LinearLayout texts = new LinearLayout(viewContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(16), 0, 0, 0);
            title = new TextView(viewContext);
            subtitle = new TextView(viewContext);
            texts.addView(title);
            texts.addView(subtitle);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            toggle = new SwitchCompat(viewContext);
            // Every item row's switch carries this same id; bindItem hides it outside the use-VoIP
            // row.
            toggle.setId(R.id.slideswitch);
            row.addView(toggle);
        }
    }
}
