/*
 * Reads the NotificationStore list into a private list in reverse order, shows their titles in a
 * plain ListView built in code, and finishes with the tapped item's type as the result. The titles
 * list and items list are filled one to one, so a row position indexes both.
 */
package org.belrito.iris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import iris.client.core.services.NotificationStore;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.datamodel.NavigationItem;

/**
 * Lists the app's notifications (newest first). Tapping one returns RESULT_OK with its type in the
 * "id" extra; Back returns RESULT_CANCELED.
 */
public class SystemNotificationsActivity extends AppCompatActivity {

    private final List<NavigationItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null list from the store gives an empty screen; the loop walks backwards, so the
        // store's last entry becomes row 0.
        List<NavigationItem> notifications = NotificationStore.getInstance().getNotifications();
        if (notifications != null) {
            for (int i = notifications.size() - 1; i >= 0; i--) {
                items.add(notifications.get(i));
            }
        }
        List<String> titles = new ArrayList<>();
        for (NavigationItem item : items) {
            // A null item or title shows as an empty row instead of being skipped, which keeps
            // titles aligned with items for the click handler.
            titles.add(item != null && item.getTitle() != null ? item.getTitle() : "");
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            NavigationItem item = items.get(position);
            // A null item gives -1 in the "id" extra.
            setResult(Activity.RESULT_OK, new Intent().putExtra("id", item != null ? item.getType() : -1));
            finish();
        });
        setContentView(listView);
        // Set up front as the default, so finishing without a tap reports RESULT_CANCELED; a tap
        // replaces it before finish.
        setResult(Activity.RESULT_CANCELED);
    }
}
