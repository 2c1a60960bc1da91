package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.GroupData;

/**
 * The members screen of a contact group, or of a given member list.
 */
public class GroupMemberFragment extends Fragment {

    public static final String TAG = GroupMemberFragment.class.getSimpleName();

    private GroupData group;
    private ArrayList<Contact> members;

    public GroupMemberFragment() {
    }

    public void setGroup(GroupData group) {
        this.group = group;
    }

    public void setMembers(ArrayList<Contact> members) {
        this.members = members;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
