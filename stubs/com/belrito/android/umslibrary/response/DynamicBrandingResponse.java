/* Stand-in for the maker's messaging client library (UMS, not available): the branding the server sends. */
package com.belrito.android.umslibrary.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Branding (colours, texts, logo) and XSI addresses sent by the UMS server (a plain Gson model).
 */
public class DynamicBrandingResponse {

    private String xsiActionsPath;
    private String xsiEndpointUrl;
    private Branding branding;

    public String getXsiActionsPath() {
        return xsiActionsPath;
    }

    public String getXsiEndpointUrl() {
        return xsiEndpointUrl;
    }

    public Branding getBranding() {
        return branding;
    }

    public void setBranding(Branding branding) {
        this.branding = branding;
    }

    /**
     * The branded colours, texts and images.
     */
    public static class Branding {

        private List<Color> colors = new ArrayList<>();
        private List<Text> text = new ArrayList<>();
        private Image images;
        private Boolean usernameAndPasswordPasteEditActionEnabled;

        public List<Color> getColors() {
            return colors;
        }

        public void setColors(List<Color> colors) {
            this.colors = colors;
        }

        public List<Text> getText() {
            return text;
        }

        public void setText(List<Text> text) {
            this.text = text;
        }

        public Image getImages() {
            return images;
        }

        public void setImages(Image images) {
            this.images = images;
        }

        /** The server's setting, or {@code defaultValue} when it sent none. */
        public boolean isUsernameAndPasswordPasteEditActionEnabled(boolean defaultValue) {
            return usernameAndPasswordPasteEditActionEnabled != null
                    ? usernameAndPasswordPasteEditActionEnabled : defaultValue;
        }

        public void setUsernameAndPasswordPasteEditActionEnabled(Boolean enabled) {
            this.usernameAndPasswordPasteEditActionEnabled = enabled;
        }
    }

    /**
     * A named colour as a hex string.
     */
    public static class Color {

        private String name;
        private String hex;

        public Color() {
        }

        public Color(String name, String hex) {
            this.name = name;
            this.hex = hex;
        }

        public String getName() {
            return name;
        }

        public String getHex() {
            return hex;
        }
    }

    /**
     * A named text in one language.
     */
    public static class Text {

        private String name;
        private String language;
        private String string;

        public Text() {
        }

        public Text(String name, String language, String string) {
            this.name = name;
            this.language = language;
            this.string = string;
        }

        public String getName() {
            return name;
        }

        public String getLanguage() {
            return language;
        }

        public String getString() {
            return string;
        }
    }

    /**
     * Where the branded images are downloaded from.
     */
    public static class Image {

        private String src;

        public Image() {
        }

        public Image(String src) {
            this.src = src;
        }

        public String getSrc() {
            return src;
        }
    }
}
