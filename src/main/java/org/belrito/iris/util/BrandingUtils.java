/*
 * Holds the branding that a server response defines, meaning color overrides, localized text and a
 * remote logo, and applies it to Android views, drawables and color state lists. applyBranding
 * reads the stored DynamicBrandingResponse, builds the color and text maps and sets the logo
 * source, which starts logo caching. After that, getBrandedColor and getBrandedString serve every
 * styling helper from those shared static maps. Logos go through a disk cache under cacheDir plus
 * imagesDir: a cached PNG is decoded when present, and otherwise Glide downloads a
 * density-specific image on the main thread and a background thread writes it back to the cache.
 */
package org.belrito.iris.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import common.android.app.logging.Logger;

import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.belrito.ucaas.connect.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so every caller in the process shares one branding, and a later
 * applyBranding or clearBranding changes what every later helper call returns.
 */
public class BrandingUtils {

    /**
     * Log tag used by most log calls here; the two cursor helpers log under their own tags.
     */
    private static final String TAG = "BrandingUtils";

    /**
     * Root for the logo cache, filled in from AppHelper when loadLogo or clearCachedLogos first
     * finds it null; other methods read it as it stands.
     */
    public static String cacheDir;

    /**
     * Last response given to setBrandingResponse; until one is set, the XSI getters fall back to
     * shared preferences.
     */
    private static DynamicBrandingResponse brandingResponse = null;
    /**
     * Maps a color resource id to the ARGB value that replaces it; the reference passed to
     * setColorOverrides is stored as is, not copied.
     */
    private static Map<Integer, Integer> colorOverrides = new HashMap<>();
    /**
     * Keyed by text name, then by language code, as applyBranding groups the response's text
     * items.
     */
    private static Map<String, Map<String, String>> textStrings = new HashMap<>();
    /**
     * Prefix of every logo download URL; a null or empty value means the bundled drawable is shown
     * instead.
     */
    public static String logoSrc;
    public static String imagesDir = "/Images/";


    /**
     * Shows the logo for a drawable id, preferring a cached file and starting a download when the
     * file is missing or fails to decode. The image directory is created first so that the later
     * download has somewhere to write. The view may be null, as setLogoSrc passes, in which case a
     * cached file is only decoded and a missing one only fills the cache.
     */
    public static void loadLogo(Context context, ImageView imageView, int drawable) {
        boolean failed = false;

        if(cacheDir == null)
            cacheDir = AppHelper.getCacheDirectory();

        // check to be sure imagesDir has been created
        AppHelper.createDirectory(cacheDir, imagesDir);

        // check if we need to load the logo from remote host
        if((logoSrc == null || logoSrc.isEmpty()) && imageView != null) {
            // No remote source, so the drawable bundled with the app is the final answer and no
            // cache lookup happens.
            imageView.setImageDrawable(ContextCompat.getDrawable(context, drawable));
            return;
        }

        // check if we have a local cached version to load
        String fileName = getLogoFileName(drawable);
        if (fileName == null && imageView != null) {
            // Only logo_top has a cache name, so any other drawable id always ends here with the
            // bundled image.
            imageView.setImageDrawable(ContextCompat.getDrawable(context, drawable));
            return;
        }
        File directory = new File(cacheDir, imagesDir);
        File file = new File(directory, fileName);

        if (file.exists()) {
            try {
                // decodeFile returns null rather than throwing for an unreadable image, so the
                // catch only covers exceptions; a null bitmap is set on the view as is.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (imageView != null)
                    imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                failed = true;
                Logger.e(TAG, e.getMessage(), e);
            }
        } else
            failed = true;

        // The fetch goes by the same file name, so in dark mode it requests the dark variant.
        if(failed)
            fetchLogo(context, fileName, imageView, drawable);
    }

    /**
     * Like the cached part of loadLogo, but with an explicit file name and no check of logoSrc or
     * cacheDir. downloadLogo uses it to fall back from a failed dark-mode download to the light
     * "logo-top" file, which in turn may be fetched.
     */
    public static void loadCachedLogo(Context context, ImageView imageView, int id, String cachedFileName)
    {
        boolean failed = false;
        File directory = new File(cacheDir, imagesDir);
        File file = new File(directory, cachedFileName);

        if (file.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (imageView != null)
                    imageView.setImageBitmap(bitmap);

            } catch (Exception e) {
                failed = true;
                Logger.e(TAG, e.getMessage(), e);
            }
        } else
            failed = true;

        if(failed)
            fetchLogo(context, cachedFileName, imageView, id);
    }

    /**
     * Reads the XSI actions path from the branding response, or from the "uAction" preference when
     * no response has been set yet.
     */
    public static String getXsiActionsPath() {
        if (brandingResponse == null) {
            return SharedPrefs.getString("uAction", null);
        }
        return brandingResponse.getXsiActionsPath();
    }

    /**
     * Same fallback pattern as getXsiActionsPath, with the "uServerAdd" preference.
     */
    public static String getXsiEndpointUrl() {
        if (brandingResponse == null) {
            return SharedPrefs.getString("uServerAdd", null);
        }
        return brandingResponse.getXsiEndpointUrl();
    }

    /**
     * Square-cornered menu background: the cell-selected color when focused, pressed or selected,
     * and MenuBackground otherwise.
     */
    public static StateListDrawable createMenuStateDrawable(Context context) {
        LayerDrawable defaultLayerDrawable = createRoundedLayer(getBrandedColor(context, R.color.MenuBackground), 0.0f);
        LayerDrawable selectedLayerDrawable = createRoundedLayer(getCellSelectedColor(context), 0.0f);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, selectedLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedLayerDrawable);
        // StateListDrawable takes the first matching entry, so the empty, match-all spec must be
        // added last or it would hide the selected states.
        stateListDrawable.addState(new int[]{}, defaultLayerDrawable);
        return stateListDrawable;
    }

    /**
     * Only the broadworks_anywhere string can be overridden, through the "BroadWorks Anywhere"
     * text entry; all other ids come straight from resources.
     */
    public static String getBrandedString(Context context, int id) {
        if (id == R.string.broadworks_anywhere && textStrings.containsKey("BroadWorks Anywhere")) {
            // fetch the language set in the application, fallback to en if not set
            String value = textStrings.get("BroadWorks Anywhere").get(AppHelper.getLanguage());
            // An empty value counts as missing, so a blank translation falls through to English
            // and then to the resource string.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            value = textStrings.get("BroadWorks Anywhere").get("en");
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return context.getResources().getString(id);
    }

    /**
     * Unlike getBrandedString, there is no resource fallback: an unknown key gives null. A
     * language present with an empty string is returned as is, since only null moves on to "en".
     */
    public static String getBrandedText(Context context, String key) {
        Map<String, String> dict = textStrings.get(key);
        if (dict != null) {
            String value = dict.get(AppHelper.getLanguage());
            if (value == null) {
                value = dict.get("en");
            }
            return value;
        }
        return null;
    }

    /**
     * CellSelectedBackground with its alpha replaced by the vm_normal percentage through
     * withOpacity.
     */
    public static int getVoicemailNormalColor(Context context) {
        return withOpacity(context, R.integer.vm_normal,
                getBrandedColor(context, R.color.CellSelectedBackground));
    }

    /**
     * Rounded voicemail highlight: a vm_selected-opacity fill of CellSelectedBackground with a
     * SecondaryBackground border, wrapped in a one-layer LayerDrawable.
     */
    public static LayerDrawable createVoicemailSelectedDrawable(Context context) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.vm_selected_corner_radius));
        shape.setColor(withOpacity(context, R.integer.vm_selected,
                getBrandedColor(context, R.color.CellSelectedBackground)));
        shape.setStroke(context.getResources().getDimensionPixelSize(R.dimen.vm_selected_stroke_width),
                getBrandedColor(context, R.color.SecondaryBackground));

        Drawable[] layers = {shape};
        return new LayerDrawable(layers);
    }

    /**
     * Blends each RGB channel toward white by tintFactor and keeps alpha. The formula reduces to
     * c*(1-t) + 255*t, truncated, so 0 means unchanged and 1 gives white. Worked example: red 0 at
     * 0.7 gives 178.5, which becomes 178; red 100 at 0.9 gives 239.5, which becomes 239.
     */
    public static int tintColor(int color, float tintFactor) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = (int) ((red * (1 - tintFactor) / 255 + tintFactor) * 255);
        green = (int) ((green * (1 - tintFactor) / 255 + tintFactor) * 255);
        blue = (int) ((blue * (1 - tintFactor) / 255 + tintFactor) * 255);

        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * Turns "#RRGGBB" or "#AARRGGBB" into an ARGB int.
     */
    public static int parseHexColor(String hex) {
        if (!TextUtils.isEmpty(hex)) {
            // Drops the first character (the leading '#') without checking what it is. Null or
            // empty input returns -1, as does opaque white ("#FFFFFF").
            hex = hex.substring(1);
            // parsed as long so that ARGB values above 0x7FFFFFFF fit
            int result = (int) Long.parseLong(hex, 16);
            // Six digits or fewer get a fully opaque alpha added. For example, "#336699" parses to
            // 0x336699 and returns 0xFF336699, while "#80336699" keeps its 0x80 alpha.
            return result + (hex.length() > 6 ? 0 : 0xff000000);
        }
        return -1;
    }

    /**
     * The rows are checked in order: selected or focused text takes PrimaryButton, and every other
     * state, including the empty default row, takes SecondaryText.
     */
    public static void applyButtonTextColor(Context context, Button button) {
        int[][] states = new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_focused}, {android.R.attr.state_pressed, -android.R.attr.state_selected}, {android.R.attr.state_selected, -android.R.attr.state_pressed},
                new int[]{}};
        int[] colors = new int[]{
                getBrandedColor(context, R.color.PrimaryButton),
                getBrandedColor(context, R.color.PrimaryButton),
                getBrandedColor(context, R.color.SecondaryText),
                getBrandedColor(context, R.color.SecondaryText),
                getBrandedColor(context, R.color.SecondaryText)
        };
        button.setTextColor(new ColorStateList(states, colors));
    }

    /**
     * Same as applyDrawableColorsWithStroke with both stroke ids at -1, so no border is drawn and
     * no child gets a separate color.
     */
    public static void applyDrawableColors(Context context, Drawable d, int colorResId, int firstChildColorResId) {
        applyDrawableColorsWithStroke(context, d, colorResId, firstChildColorResId, -1, -1);
    }

    /**
     * Recolors each GradientDrawable child of a StateListDrawable-style container. The last child
     * gets firstChildColorResId, and every other child gets colorResId, except index 1, which
     * takes strokeFirstChildColorResId when that is not -1. For example, with three children and
     * all ids set, children 0, 1 and 2 get colorResId, strokeFirstChildColorResId and
     * firstChildColorResId. Every child is expected to be a GradientDrawable, otherwise the cast
     * throws.
     */
    public static void applyDrawableColorsWithStroke(Context context, Drawable d, int colorResId, int firstChildColorResId, int strokeColorResId, int strokeFirstChildColorResId) {
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) d.getConstantState();
        if (dcs == null) {
            return;
        }
        int childCount = dcs.getChildCount();
        Drawable[] drawableItems = dcs.getChildren();
        for (int j = 0; j < childCount; ++j) {
            GradientDrawable itemDrawable = (GradientDrawable) drawableItems[j];
            if (itemDrawable == null) {
                continue;
            }
            // The last index is the default (empty-state) entry in a selector whose states are
            // listed in order.
            if (j != childCount - 1) {
                if (strokeFirstChildColorResId != -1 && j == 1) {
                    itemDrawable.setColor(getBrandedColor(context, strokeFirstChildColorResId));
                } else {
                    itemDrawable.setColor(getBrandedColor(context, colorResId));
                }
            } else {
                itemDrawable.setColor(getBrandedColor(context, firstChildColorResId));
            }
            if (strokeColorResId != -1) {
                // A one-density-pixel border, using the system display density; for example,
                // density 2.75 truncates to 2 px.
                int strokeWidth = (int) (1.0f * Resources.getSystem().getDisplayMetrics().density);
                itemDrawable.setStroke(strokeWidth, getBrandedColor(context, strokeColorResId));
            }
        }
    }

    /**
     * Variant of applyDrawableColors for containers whose children are ColorDrawables, with no
     * stroke handling. It colors the last child with firstChildColorResId and all others with
     * colorResId.
     */
    public static void applyColorDrawableColors(Context context, Drawable d, int colorResId, int firstChildColorResId) {
        DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) d.getConstantState();
        int childCount = dcs.getChildCount();
        Drawable[] drawableItems = dcs.getChildren();
        for (int j = 0; j < childCount; ++j) {
            ColorDrawable itemDrawable = (ColorDrawable) drawableItems[j];
            if (itemDrawable == null) {
                continue;
            }
            if (j != childCount - 1) {
                itemDrawable.setColor(getBrandedColor(context, colorResId));
            } else {
                itemDrawable.setColor(getBrandedColor(context, firstChildColorResId));
            }
        }
    }

    /**
     * Only a GradientDrawable background is recolored, and a null button is ignored; other
     * background types are left untouched.
     */
    public static void applyPrimaryButtonBackground(Context context, Button button) {
        if (button != null) {
            Drawable btnBackground = button.getBackground();
            if (btnBackground instanceof GradientDrawable) {
                GradientDrawable btnDrawable = (GradientDrawable) btnBackground;
                btnDrawable.setColor(getBrandedColor(context, R.color.PrimaryButton));
            }
        }
    }

    /**
     * The background must be a GradientDrawable or null; any other drawable type throws
     * ClassCastException at the cast.
     */
    public static void setViewBackgroundColor(Context context, View view, int colorResId) {
        GradientDrawable drawable = (GradientDrawable) view.getBackground();
        if (drawable != null) {
            drawable.setColor(getBrandedColor(context, colorResId));
        }
    }

    /**
     * Replaces the whole override map. Ids missing from the new map go back to their resource
     * colors.
     */
    public static void setColorOverrides(Map<Integer, Integer> colorOverrides) {
        BrandingUtils.colorOverrides = colorOverrides;
    }

    /**
     * mutate() gives this button's background its own state, so recoloring does not spread to
     * other views that loaded the same drawable resource.
     */
    public static void applyButtonBackground(Context context, Button button) {
        Drawable buttonBackground = button.getBackground();
        buttonBackground.mutate();
        // Children take ContentBackground, child 1 takes selector_color and the last takes
        // AvatarBackground, all with a one-dp AvatarBackground border.
        applyDrawableColorsWithStroke(context, buttonBackground, R.color.ContentBackground, R.color.AvatarBackground, R.color.AvatarBackground, R.color.selector_color);
    }

    public static void applyViewBackground(Context context, View view) {
        // Recolors the view's background in place without mutate(), so other users of the same
        // drawable state may change with it.
        applyDrawableColors(context, view.getBackground(), R.color.selector_color, R.color.AvatarBackground);
    }

    /**
     * Oval dialpad key: TertiaryBackground normally, and the same color at the
     * dialpad_button_presses_state opacity when pressed or disabled.
     */
    public static void applyDialpadButtonBackground(Context context, ImageButton button) {
        int baseColor = getBrandedColor(context, R.color.TertiaryBackground);
        int pressedColor = withOpacity(context, R.integer.dialpad_button_presses_state, baseColor);

        StateListDrawable selector = createPressedSelector(baseColor, pressedColor);
        button.setBackground(selector);
    }

    /**
     * Only stores the response; nothing is applied until applyBranding runs.
     */
    public static void setBrandingResponse(DynamicBrandingResponse response) {
        brandingResponse = response;
    }

    /**
     * Setting the source also warms the logo cache right away, with no view, so a later loadLogo
     * can find the file on disk.
     */
    public static void setLogoSrc(String src) {
        logoSrc = src;
        loadLogo(AppHelper.getContext(), null, R.drawable.logo_top);
    }

    public static void tintImageView(ImageView imageView, int color) {
            Drawable drawable = imageView.getDrawable();
            AppHelper.tintDrawable(drawable, color);
    }

    public static void setTextStrings(Map<String, Map<String, String>> textStrings) {
        BrandingUtils.textStrings = textStrings;
    }

    /**
     * Scales the existing alpha and keeps RGB; for example, alpha 255 at 0.5 rounds 127.5 up to
     * 128.
     */
    public static int withAlpha(int color, float alphaFactor) {
        int alpha = Math.round(Color.alpha(color) * alphaFactor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Builds thumb and track tints for a switch from one primary color plus the branded WidgetOff
     * color. The rows are checked in order, disabled first, so a disabled switch uses the faded
     * colors whether or not it is checked. Thumb: disabled gets 30%-alpha lighterBase, checked
     * gets the primary color, off gets lighterBase. Track: disabled gets darker, checked gets the
     * primary color tinted 0.7 toward white, off gets WidgetOff. The WidgetOff color comes from
     * AppHelper's context, not a caller-supplied one.
     */
    public static void applySwitchColors(SwitchCompat switchView, int brandedPrimaryColor) {
        int disabledColor = BrandingUtils.tintColor(brandedPrimaryColor, 0.7f);

        Context context = AppHelper.getContext();
        int widgetOffColor = BrandingUtils.getBrandedColor(context, R.color.WidgetOff);
        int lighterBase = BrandingUtils.tintColor(widgetOffColor, 0.9f);
        int darker = BrandingUtils.tintColor(widgetOffColor, 0.7f);

        int lightBase = BrandingUtils.withAlpha(lighterBase, 0.3f);

        int[][] states = new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_checked}, new int[0]};
        int[] thumbColors = new int[]{lightBase, brandedPrimaryColor, lighterBase};
        int[] trackColors = new int[]{darker, disabledColor, widgetOffColor};
        ColorStateList thumbTint = new ColorStateList(states, thumbColors);
        ColorStateList trackTint = new ColorStateList(states, trackColors);
        switchView.setThumbTintList(thumbTint);
        switchView.setTrackTintList(trackTint);
    }

    /**
     * Turns the stored response into color overrides, text strings, the secure-input paste flag
     * and the logo source, in that order. Nothing happens if there is no response or it carries no
     * branding. The logo is set last, because setLogoSrc starts loading straight away.
     */
    public static void applyBranding(Context context) {
        if (brandingResponse != null && brandingResponse.getBranding() != null) {

            // Names that match no color resource (getIdentifier returns 0) and empty hex values
            // are dropped. The built map replaces any earlier overrides as a whole.
            Map<Integer, Integer> colors = new HashMap<Integer, Integer>();

            for (final DynamicBrandingResponse.Color colorItem : brandingResponse.getBranding().getColors()) {

                // Color names from the server are matched to this app's color resource names, so a
                // name like "PrimaryButton" overrides R.color.PrimaryButton.
                int resId = context.getResources().getIdentifier(colorItem.getName(), "color", context.getPackageName());
                // An empty hex is "no color"; the text is checked, since opaque white parses to
                // the same -1 that parseHexColor returns for it.
                if (resId != 0 && !TextUtils.isEmpty(colorItem.getHex())) {
                    colors.put(resId, parseHexColor(colorItem.getHex()));
                }
            }
            // Fill in gaps in the branding
            if (colors.containsKey(R.color.PrimaryBackground)) {
                if (!colors.containsKey(R.color.ChatPrimaryText)) {
                    colors.put(R.color.ChatPrimaryText, colors.get(R.color.PrimaryBackground));
                }
                if (!colors.containsKey(R.color.SecondaryGradient)) {
                    colors.put(R.color.SecondaryGradient, colors.get(R.color.PrimaryBackground));
                }
            }
            // AccentText, MenuIcon and WidgetOn copy PrimaryButton unless set explicitly, which
            // matches the ids that getBrandedColor maps to PrimaryButton in dark mode.
            if (colors.containsKey(R.color.PrimaryButton)) {
                if (!colors.containsKey(R.color.AccentText)) {
                    colors.put(R.color.AccentText, colors.get(R.color.PrimaryButton));
                }
                if (!colors.containsKey(R.color.MenuIcon)) {
                    colors.put(R.color.MenuIcon, colors.get(R.color.PrimaryButton));
                }
                if (!colors.containsKey(R.color.WidgetOn)) {
                    colors.put(R.color.WidgetOn, colors.get(R.color.PrimaryButton));
                }
            }
            setColorOverrides(colors);


            Map<String, Map<String, String>> text = new HashMap<String, Map<String, String>>();
            // Groups items by name, then by language; a repeated name-and-language pair keeps the
            // last item seen.
            for(final DynamicBrandingResponse.Text textItem : brandingResponse.getBranding().getText()) {
                Map<String, String> entry = text.get(textItem.getName());
                if (entry == null) {
                    entry = new HashMap<String, String>();
                    text.put(textItem.getName(), entry);
                }
                entry.put(textItem.getLanguage(), textItem.getString());
            }
            setTextStrings(text);

            String logoFile = null;
            DynamicBrandingResponse.Image image = brandingResponse.getBranding().getImages();
            if (image != null) {
                logoFile = image.getSrc();
            }

            // Check if the pasting(paste action item) is enabled in the secure input text view
            SharedPrefs.putBoolean("secureInputText", brandingResponse.getBranding().isUsernameAndPasswordPasteEditActionEnabled(context.getResources()
                    .getBoolean(R.bool.usernameAndPasswordPasteEditActionEnabled)));

            // A response without an images entry passes null here, which clears the remote logo
            // source.
            setLogoSrc(logoFile);
        }
    }

    /**
     * Recolors the button background in place: non-last children take PrimaryButtonReverse and the
     * last takes PrimaryButton, with no stroke.
     */
    public static void applyButtonReverseBackground(Context context, Button button) {
        applyDrawableColors(context, button.getBackground(), R.color.PrimaryButtonReverse, R.color.PrimaryButton);
    }

    /**
     * Gives an EditText a rounded translucent background and a cursor tinted with the branded
     * color.
     */
    public static void applyEditTextBranding(EditText editText, int cursorColorRes) {
        Context context = editText.getContext();

        // Calculate corner radius based on height measurement
        editText.measure(0, 0);

        // measure(0, 0) is an unspecified measure, so this is the height the view wants for its
        // content, which is available before layout.
        int height = editText.getMeasuredHeight();

        if (height > 0) {
            // Half the height as the corner radius rounds the short sides fully; for example, 96
            // px gives a 48 px radius. A height of 0 leaves square corners.
            height = height >> 1;
        }

        // Create the background
        StateListDrawable background = createEditTextBackground(context, height);
        editText.setBackground(background);

        // Assign the cursor color
        int color = getBrandedColor(context, cursorColorRes);
        // setTextCursorDrawable exists from API 29, which is what "> 28" selects.
        if (Build.VERSION.SDK_INT > 28) {
            Drawable cursorDrawable = ContextCompat.getDrawable(context, R.drawable.cursor_searchdrawable);
            if (cursorDrawable != null) {
                cursorDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            editText.setTextCursorDrawable(cursorDrawable);
        }
        else {
            try {
                // Before API 29 there is no public setter, so the cursor resource id is read from
                // TextView's private field and recolored copies are written into its editor's
                // cursor drawable array. Any reflection failure is logged, and the cursor keeps
                // its old look.
                Field cursorFieldResId = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorFieldResId.setAccessible(true);
                int drawableResId = cursorFieldResId.getInt(editText);

                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                Object editor = editorField.get(editText);

                Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
                cursorDrawableField.setAccessible(true);
                Drawable[] drawables = new Drawable[2];

                // Two separately tinted copies are loaded into a two-element array that replaces
                // the editor's cursor drawables.
                for (int i = 0; i < 2; i++) {
                    drawables[i] = ContextCompat.getDrawable(context, drawableResId);
                    drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }

                cursorDrawableField.set(editor, drawables);
            }
            catch (Exception e) {
                Logger.e("DynamicBranding", "applyEditTextBranding() failed", e);
            }
        }
    }

    /**
     * Loads the bundled info HTML into the WebView, pointing its first image at the cached logo
     * file when a remote logo source is set.
     */
    public static void loadBrandedInfoPage(WebView infoWebView, Context ctx) {
        if(logoSrc == null || logoSrc.isEmpty()) {
            // Relative links in the page resolve against the app's raw resources through this base
            // URL.
            infoWebView.loadDataWithBaseURL("file:///android_res/raw/", readRawResource(R.raw.info, ctx), "text/html", null, null);
            return;
        }
        // allow the page to load the cached logo from local storage
        infoWebView.getSettings().setAllowFileAccess(true);
        // File access and JavaScript are turned on so that the appended script can set the img src
        // to a file path.
        infoWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        infoWebView.getSettings().setAllowContentAccess(true);
        infoWebView.getSettings().setJavaScriptEnabled(true);

       String cacheDir = AppHelper.getCacheDirectory();
        File directory = new File(cacheDir, imagesDir);
        // Prefers the current mode's cached logo and then the light "logo-top" file. If neither
        // exists, the page loads unchanged with its bundled image.
        File file = new File(directory, getLogoFileName(R.drawable.logo_top));

        if (!file.exists())
            file = new File(directory,"logo-top");

        // then, overwrite the default logo_top with the customized logo_top fetched from server if available
        String infoContent = readRawResource(R.raw.info, ctx);
        String logoImageSource = "file:///android_res/raw/";
        if (file.exists()) {
            // The script is appended after the markup, so it runs once the first img element has
            // been parsed, and replaces that image's src with the cached file path.
            String logoTopReplacement = "<script>document.getElementsByTagName('img')[0].src = 'file://" + file.getAbsolutePath() + "';</script>";
            infoContent += logoTopReplacement;
        }

        infoWebView.loadDataWithBaseURL(logoImageSource, infoContent, null, null, null);
    }

    /**
     * Same cursor tinting as the last part of applyEditTextBranding, without changing the
     * background.
     */
    public static void applyEditTextCursorColor(EditText editText, int colorResId) {
        Context context = editText.getContext();
        int color = getBrandedColor(context, colorResId);

        if (Build.VERSION.SDK_INT > 28) {
            Drawable cursorDrawable = ContextCompat.getDrawable(context, R.drawable.cursor_searchdrawable);
            if (cursorDrawable != null) {
                cursorDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
            editText.setTextCursorDrawable(cursorDrawable);
        }
        else {
            try {
                Field cursorFieldResId = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorFieldResId.setAccessible(true);
                int drawableResId = cursorFieldResId.getInt(editText);

                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                Object editor = editorField.get(editText);

                Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
                cursorDrawableField.setAccessible(true);
                Drawable[] drawables = new Drawable[2];

                for (int i = 0; i < 2; i++) {
                    drawables[i] = ContextCompat.getDrawable(context, drawableResId);
                    drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }

                cursorDrawableField.set(editor, drawables);
            }
            catch (Exception e) {
                Logger.e("Cursor Color", "applyEditTextCursorColor() failed", e);
            }
        }
    }

    /**
     * Pill-shaped login button: the corner radius is half of button_height, for example 48 px
     * height gives 24 px. Normal is SymbolicGreen, pressed is that color darkened to 85%, and
     * disabled is SymbolicBlack at a resource opacity. Text takes PrimaryButtonReverse when
     * enabled and a faded SecondaryContentText when disabled.
     */
    public static void applyDisabledLoginButton(Context context, Button button) {
        int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.button_height) / 2;
        int brandedColor = getBrandedColor(context, R.color.SymbolicGreen);
        int black = getBrandedColor(context, R.color.SymbolicBlack);
        int secondaryContentTextColor = getBrandedColor(context, R.color.SecondaryContentText);
        int primaryButtonColor = getBrandedColor(context, R.color.PrimaryButtonReverse);

        button.setTextColor(createTextColorStates(withOpacity(context, R.integer.loginbutton_disabled_text_opacity, secondaryContentTextColor), primaryButtonColor));
        button.setBackground(createButtonStateDrawable(brandedColor, withOpacity(context, R.integer.loginbutton_disabled_background_opacity, black), cornerRadius));
    }

    /**
     * Empties the override map in place, so the same map object held by a caller of
     * setColorOverrides is emptied too. Text strings and the stored response are kept.
     */
    public static void clearBranding() {
        if(colorOverrides != null)
            colorOverrides.clear();
        logoSrc = null;
    }

    private static GradientDrawable createOvalDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private static GradientDrawable createRoundedDrawable(int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * The second color is used for both disabled and pressed, which are checked before the
     * base-color default.
     */
    private static StateListDrawable createPressedSelector(int baseColor, int disabledColor) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{-android.R.attr.state_enabled}, createOvalDrawable(disabledColor));
        selector.addState(new int[]{android.R.attr.state_pressed}, createOvalDrawable(disabledColor));
        selector.addState(new int[]{}, createOvalDrawable(baseColor));
        return selector;
    }

    /**
     * Unlike createPressedSelector, the pressed state is derived from normalColor by darkenColor
     * and the disabled color is used only when disabled.
     */
    private static StateListDrawable createButtonStateDrawable(int normalColor, int disabledColor, int cornerRadius) {
        StateListDrawable selector = new StateListDrawable();
        float radius = cornerRadius;
        selector.addState(new int[]{-android.R.attr.state_enabled}, createRoundedDrawable(disabledColor, radius));
        selector.addState(new int[]{android.R.attr.state_pressed}, createRoundedDrawable(darkenColor(normalColor, 0.85f), radius));
        selector.addState(new int[]{}, createRoundedDrawable(normalColor, radius));
        return selector;
    }

    /**
     * Multiplies each RGB channel by the factor, rounds and caps at 255, keeping alpha; for
     * example, 200 at 0.85 gives 170.
     */
    public static int darkenColor(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * factor);
        int green = Math.round(Color.green(color) * factor);
        int blue = Math.round(Color.blue(color) * factor);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * Removes one cached logo file by name; a null name or a missing file does nothing.
     */
    public static void deleteCachedLogo(String logoFileName)
    {
        File directory = new File(cacheDir, imagesDir);
        File logo = null;

        if(logoFileName != null) {
            logo = new File(directory, logoFileName);
            if (logo.exists())
                logo.delete();
        }
    }

    /**
     * The logo_top entry removes both the light and dark cache files, so the next load downloads
     * whichever mode is active.
     */
    public static void clearCachedLogos(Context context) {
        int icons[] = {
                R.drawable.logo_top
        };

        if(cacheDir == null)
            cacheDir = AppHelper.getCacheDirectory();

        for (int j = 0; j < icons.length; j++) {
            if(icons[j] == R.drawable.logo_top) {
                deleteCachedLogo("logo-top");
                deleteCachedLogo("darkmode-logo-top");
            }
        }
    }

    public static void fetchLogo(Context context, String fileName, ImageView imageView, int id)
    {
        // post on the main thread before using Glide
        new Handler(Looper.getMainLooper()).post(() -> BrandingUtils.downloadLogo(context, fileName, imageView, id, null));
    }

    /**
     * Requests logoSrc + name + "-" + density bucket + ".png", with a timestamp query, through
     * Glide. On success it shows the bitmap and caches it as PNG on a worker thread; on failure it
     * falls back to the cached light logo or the bundled drawable. The callback runs in both
     * paths; after a success it waits until the cache write has finished, whether or not the write
     * worked.
     */
    public static void downloadLogo(Context context, String logo, ImageView imageView, int resourceId, Runnable onCacheTaskCompleteCallback)
    {
        SimpleTarget<BitmapDrawable> simpleTarget = new SimpleTarget<BitmapDrawable>() {

            @Override
            public void onLoadFailed(Drawable errorDrawable)
            {
                Logger.d(TAG, "onLoadFailed: Glide error");
                // A failed dark-mode logo falls back to the light "logo-top" file, which may
                // itself start another download.
                if (logo.contains("darkmode"))
                    loadCachedLogo(context, imageView, resourceId, "logo-top");
                else if (imageView != null)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, resourceId));

                if(onCacheTaskCompleteCallback != null)
                    onCacheTaskCompleteCallback.run();
            }

            @Override
            public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition)
            {
                Logger.info(TAG, "onResource ready");
                final Bitmap bitmap = resource.getBitmap();

                if (imageView != null)
                    imageView.setImageBitmap(bitmap);

                // The Handler is bound to the current thread's looper, so the callback is posted
                // back to that thread after the file write.
                final Handler handler = new Handler();
                Thread cacheTask = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File directory = new File(cacheDir, imagesDir);
                        File file = new File(directory, logo);
                        if (file.exists()) {
                            // The old file is removed before the new PNG is written under the same
                            // name.
                            file.delete();
                        }

                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // PNG is lossless, so the quality value has no effect here.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                        }
                        finally
                        {
                           if(onCacheTaskCompleteCallback != null)
                                handler.post(onCacheTaskCompleteCallback);
                        }
                    }
                });
                cacheTask.start();

            }
        };
        String densityBucket = getDensityBucket(context);
        // For example, logo "logo-top" at density 3.0 requests a path ending in
        // "logo-top-xxhdpi.png?timestamp" plus the current milliseconds, so each request has a
        // different URL.
        String downloadUrl = logoSrc + logo + "-" + densityBucket + ".png" + "?timestamp" + System.currentTimeMillis();
        Logger.info(TAG, "Downloading logo image " + downloadUrl);

        try {
            // Glide.with throws for a destroyed Activity context, which is caught and logged, so
            // no callback runs in that case.
            Glide.with(context)
                    .as(BitmapDrawable.class)
                    .load(downloadUrl)
                    .into(simpleTarget);
        } catch (Exception e) {
            //in case if Activity is already destroyed
            Logger.info(TAG, "Glide Exception(Activity might be destroyed)");
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * CellSelectedBackground with its alpha replaced by the cell_selected percentage.
     */
    public static int getCellSelectedColor(Context context) {
        return withOpacity(context, R.integer.cell_selected,
                getBrandedColor(context, R.color.CellSelectedBackground));
    }

    /**
     * Enabled gives PrimaryButton, disabled gives it at half alpha, and the wildcard row catches
     * the rest with transparent.
     */
    public static ColorStateList createButtonColorStateList(Context context) {

        int[][] states = {
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                StateSet.WILD_CARD
        };

        int[] colors = {
                getBrandedColor(context, R.color.PrimaryButton),
                withAlpha(getBrandedColor(context, R.color.PrimaryButton), 0.5f),
                getBrandedColor(context, android.R.color.transparent)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Resolves a color resource, using a server override when one applies. In light mode any
     * override wins. In dark mode, AccentText, MenuIcon and WidgetOn are first mapped to
     * PrimaryButton, and only a PrimaryButton override is used; every other id comes from
     * resources even if an override exists for it.
     */
    public static int getBrandedColor(Context context, int resId) {
        boolean isDarkModeEnabled = SharedPrefs.getBoolean("key_dark_mode", false);
        if (isDarkModeEnabled) {
            if (resId == R.color.AccentText ||
                    resId == R.color.MenuIcon ||
                    resId == R.color.WidgetOn) {
                resId = R.color.PrimaryButton;
            }
            if (resId == R.color.PrimaryButton) {
                if (colorOverrides.containsKey(resId)) {
                    return colorOverrides.get(resId);
                }
            }
        } else if (colorOverrides.containsKey(resId)) {
            return colorOverrides.get(resId);
        }
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Replaces the alpha with a percentage read from an integer resource, capped at 100; for
     * example, 50 gives 50*2.55=127.5, which truncates to 127.
     */
    public static int withOpacity(Context context, int opacityResId, int color) {
        int opacity = Math.min(context.getResources().getInteger(opacityResId), 100);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = (int) (opacity * 2.55f);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Maps display density to Android's bucket names, with each threshold being a lower bound; for
     * example, density 2.625 gives "xhdpi" and 0.75 gives "ldpi".
     */
    public static String getDensityBucket(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        } else if (density >= 3.0) {
            return "xxhdpi";
        } else if (density >= 2.0) {
            return "xhdpi";
        } else if (density >= 1.5) {
            return "hdpi";
        } else if (density >= 1.0) {
            return "mdpi";
        } else {
            return "ldpi";
        }
    }

    public static DynamicBrandingResponse getBrandingResponse() {
        return brandingResponse;
    }

    /**
     * Both layers carry the same 20/255 (about 8%) alpha of PrimaryContentText, so focused and
     * unfocused look alike.
     */
    private static StateListDrawable createEditTextBackground(Context context, int cornerRadius) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int color = getBrandedColor(context, R.color.PrimaryContentText);
        int opacityAlpha = 20;
        int backgroundColor = Color.argb(opacityAlpha, Color.red(color), Color.green(color), Color.blue(color));
        float radius = cornerRadius;
        LayerDrawable activeLayerDrawable = createRoundedLayer(backgroundColor, radius);
        LayerDrawable inactiveLayerDrawable = createRoundedLayer(backgroundColor, radius);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, activeLayerDrawable);
        // Entries are checked in order, and focused and unfocused together match every state, so
        // the later pressed, enabled and wildcard entries are never chosen.
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused}, inactiveLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, activeLayerDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.enabled}, inactiveLayerDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.enabled}, inactiveLayerDrawable);
        stateListDrawable.addState(StateSet.WILD_CARD, inactiveLayerDrawable);
        return stateListDrawable;
    }

    /**
     * Disabled state first, then the empty spec as the catch-all enabled color.
     */
    private static ColorStateList createTextColorStates(int disabledTextColor, int enabledTextColor) {

        int[] colors = new int[]{disabledTextColor, enabledTextColor};
        return new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]}, colors);
    }

    private static LayerDrawable createRoundedLayer(int color, float cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(cornerRadius);
        shape.setColor(color);

        Drawable[] layers = { shape };
        return new LayerDrawable(layers);
    }

    /**
     * Only logo_top has a cached file; its name follows the dark-mode preference at call time, so
     * switching modes changes which file is read and fetched.
     */
    public static String getLogoFileName(int id)
    {
        if(id != R.drawable.logo_top)
            return null;

        boolean isDarkModeEnabled = SharedPrefs.getBoolean("key_dark_mode", false);

        return isDarkModeEnabled ? "darkmode-logo-top" : "logo-top";
    }

    /**
     * Same as createButtonColorStateList, but based on PrimaryButtonReverse.
     */
    public static ColorStateList createReverseButtonColorStateList(Context context) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
                StateSet.WILD_CARD
        };

        int[] colors = new int[]{
                getBrandedColor(context, R.color.PrimaryButtonReverse),
                withAlpha(getBrandedColor(context, R.color.PrimaryButtonReverse), 0.5f),
                getBrandedColor(context, android.R.color.transparent)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Reads a raw resource fully into a String through AppHelper.readStream, returning null only
     * if the stream is null.
     */
    public static String readRawResource(int resourceId, Context ctx) {
        InputStream inputStream = ctx.getResources().openRawResource(resourceId);
        String html = null;
        if (inputStream != null) {
            html =  new String(AppHelper.readStream(inputStream));
        }
        return html;
    }
}
