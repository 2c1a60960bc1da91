/* Stand-in for the maker's messaging client library (UMS, not available): the deployment part of the configuration. */
package com.belrito.android.umslibrary.model;

/**
 * How the app is deployed: its landing page (a plain Gson model).
 */
public class DeploymentModel {

    private TargetType targetType;
    private LinkBean.Link landingPageLink;

    public TargetType getTargetType() {
        return targetType;
    }

    public LinkBean.Link getLandingPageLink() {
        return landingPageLink;
    }

    public void setLandingPageLink(LinkBean.Link landingPageLink) {
        this.landingPageLink = landingPageLink;
    }

    /**
     * The kind of landing page; the app stores its ordinal, so the order is fixed.
     */
    public enum TargetType {
        MESSAGING, WEB_VIEW, RECENT_CALLS, DIAL_PAD
    }
}
