package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.LinkBean;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.AppHelper;

/**
 * The list of support web links: the config's enabled links (named like the drawer's link rows);
 * a tap opens one.
 */
public class SupportLinksFragment extends RowListFragment<LinkBean.Link> {

    public static final String TAG = SupportLinksFragment.class.getSimpleName();

    public SupportLinksFragment() {
    }

    @Override
    protected List<LinkBean.Link> loadRows() {
        List<LinkBean.Link> links = new ArrayList<>();
        ConfigDetailsBean config = AppHelper.getConfigDetails();
        LinkBean linkBean = config != null ? config.getLinkBean() : null;
        if (linkBean != null && linkBean.getLinks() != null) {
            for (LinkBean.Link link : linkBean.getLinks()) {
                if (link.isEnabled()) {
                    links.add(link);
                }
            }
        }
        return links;
    }

    @Override
    protected String rowText(LinkBean.Link link) {
        return !TextUtils.isEmpty(link.getRef()) ? link.getRef() : link.getUrl();
    }

    @Override
    protected void onRowClicked(LinkBean.Link link) {
        if (getActivity() instanceof HomeScreenActivity) {
            // An in-app link (target main or csw) opens as its drawer row does.
            if ("main".equalsIgnoreCase(link.getTarget()) || "csw".equalsIgnoreCase(link.getTarget())) {
                ((HomeScreenActivity) getActivity()).openWebLink(link);
            } else {
                ((HomeScreenActivity) getActivity()).fetchContactDetails(link, true, true);
            }
        }
    }
}
