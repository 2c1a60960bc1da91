/* Stand-in for the maker's messaging client library (UMS, not available): the web links of the configuration. */
package com.belrito.android.umslibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The web links a deployment offers (a plain Gson model).
 */
public class LinkBean {

    private String type;
    private boolean enabled;
    private List<Link> links = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Number of links held (0 when there are none). */
    public int getLinkSize() {
        return links == null ? 0 : links.size();
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * One web link.
     */
    public static class Link {

        private String url;
        private String target;
        private String ref;
        private boolean encode;
        private boolean enabled;

        public Link() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getRef() {
            return ref;
        }

        public void setRef(String ref) {
            this.ref = ref;
        }

        public boolean isEncode() {
            return encode;
        }

        public void setEncode(boolean encode) {
            this.encode = encode;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
