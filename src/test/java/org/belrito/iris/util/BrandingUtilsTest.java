/*
 * Tests BrandingUtils against a loopback HttpServer that serves a 3 by 2 PNG for paths starting
 * with "/" + servedLogo + "-", returns 404 otherwise and records every path. setUp resets
 * BrandingUtils' static branding, cache directory and cached logos and turns dark mode off, so no
 * state carries over between tests. Tests either feed a response through setBrandingResponse and
 * applyBranding, or set overrides and logoSrc directly, then read colours, texts and logos back.
 * Logo downloads run on another thread, so the tests poll with waitFor until the cached file fully
 * decodes.
 */
package org.belrito.iris.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.ImageView;

import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse.Branding;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse.Color;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse.Text;
import com.belrito.ucaas.connect.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.belrito.iris.TestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Branding applied to colours, texts and the logo, fetched from a loopback logo host. */
@RunWith(RobolectricTestRunner.class)
public class BrandingUtilsTest {

    private HttpServer server;
    /**
     * The handler adds paths on the server thread while the test reads them, hence a thread-safe
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because a test changes it mid-run while the handler thread reads it.
     */
    private volatile String servedLogo = "logo-top";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = TestSupport.launch(null).get();
        BrandingUtils.clearBranding();
        BrandingUtils.cacheDir = null;
        BrandingUtils.clearCachedLogos(ctx);
        SharedPrefs.putBoolean("key_dark_mode", false);
        // The width of 3 is checked later to prove a displayed bitmap came from this server and
        // not from a resource.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, which logoHost() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            boolean found = path.startsWith("/" + servedLogo + "-");
            // A length of -1 tells HttpExchange there is no body, so a 404 sends headers only.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String logoHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private File cached(String name) {
        // Logos are cached under the Images folder of the app cache by base name, e.g. logo-top.
        return new File(AppHelper.getCacheDirectory() + "/Images/" + name);
    }

    /** True once the cache file holds a whole picture (a file still being written fails to decode). */
    private boolean decodes(File file) {
        try {
            return file.exists() && android.graphics.BitmapFactory.decodeFile(file.getPath()) != null;
        } catch (RuntimeException partlyWritten) {
            return false;
        }
    }

    private int color(int resId) {
        return BrandingUtils.getBrandedColor(ctx, resId);
    }

    @Test
    public void applyBrandingOverridesColoursTextsAndFetchesTheLogo() {
        Branding branding = new Branding();
        // Six-digit hex gets full alpha (0xFF102030), eight-digit keeps its own (0x80405060); the
        // assertions show one brand colour also sets related resources, such as MenuIcon and
        // WidgetOn from PrimaryButton.
        branding.setColors(Arrays.asList(new Color("PrimaryBackground", "#102030"),
                new Color("PrimaryButton", "#80405060"), new Color("AccentText", "#010203"),
                new Color("NoSuchColour", "#FFFFFF"), new Color("SecondaryText", ""), new Color("MenuBackground", "#FFFFFF")));
        // Same key and language twice: the later value, "Hello", is the one returned.
        branding.setText(Arrays.asList(new Text("Greeting", "en", "Hi"), new Text("Greeting", "en", "Hello")));
        branding.setImages(new DynamicBrandingResponse.Image(logoHost()));
        // This flag is stored under the secureInputText preference, checked below as false.
        branding.setUsernameAndPasswordPasteEditActionEnabled(false);
        DynamicBrandingResponse response = new DynamicBrandingResponse();
        response.setBranding(branding);
        BrandingUtils.setBrandingResponse(response);
        BrandingUtils.applyBranding(ctx);

        assertEquals(0xFF102030, color(R.color.PrimaryBackground));
        assertEquals(0xFF102030, color(R.color.ChatPrimaryText));
        assertEquals(0xFF102030, color(R.color.SecondaryGradient));
        assertEquals(0x80405060, color(R.color.PrimaryButton));
        assertEquals(0x80405060, color(R.color.MenuIcon));
        assertEquals(0x80405060, color(R.color.WidgetOn));
        assertEquals(0xFF010203, color(R.color.AccentText));
        assertEquals(0xFFFFFFFF, color(R.color.MenuBackground));
        // Harmless mistakes: an empty hex parses to -1 and the resource colour stays; a name that
        // matches no colour resource is dropped (nothing is stored under id 0).
        assertEquals(-1, BrandingUtils.parseHexColor(""));
        assertEquals(ctx.getColor(R.color.SecondaryText), color(R.color.SecondaryText));
        assertThrows(Resources.NotFoundException.class, () -> color(0));
        assertEquals("Hello", BrandingUtils.getBrandedText(ctx, "Greeting"));
        assertFalse(SharedPrefs.getBoolean("secureInputText", true));
        // The logo is downloaded from the host and cached.
        assertTrue(TestSupport.waitFor(() -> decodes(cached("logo-top"))));
        // The first request is a density-qualified file name built from the logo base name.
        assertTrue(requests.get(0).matches("/logo-top-[a-z]+dpi\\.png"));
    }

    @Test
    public void darkModeKeepsOnlyThePrimaryButtonOverride() {
        // In dark mode, only the PrimaryButton override applies, and it also colours AccentText;
        // PrimaryBackground falls back to its resource until dark mode is off again.
        BrandingUtils.setColorOverrides(new HashMap<>(Map.of(
                R.color.PrimaryButton, 0xFF112233, R.color.PrimaryBackground, 0xFF445566)));
        SharedPrefs.putBoolean("key_dark_mode", true);
        assertEquals(0xFF112233, color(R.color.PrimaryButton));
        assertEquals(0xFF112233, color(R.color.AccentText));
        assertEquals(ctx.getColor(R.color.PrimaryBackground), color(R.color.PrimaryBackground));
        SharedPrefs.putBoolean("key_dark_mode", false);
        assertEquals(0xFF445566, color(R.color.PrimaryBackground));
        assertEquals(ctx.getColor(R.color.AccentText), color(R.color.AccentText));
    }

    @Test
    public void brandedStringsFallBackFromTheAppLanguageToEnglishToTheResource() {
        // With the app language set to German, an empty German value falls through to English
        // "Reach"; a filled one wins; an empty map falls back to the string resource.
        RuntimeEnvironment.setQualifiers("de");
        Map<String, String> anywhere = new HashMap<>(Map.of("de", "", "en", "Reach"));
        BrandingUtils.setTextStrings(new HashMap<>(Map.of("BroadWorks Anywhere", anywhere)));
        assertEquals("Reach", BrandingUtils.getBrandedString(ctx, R.string.broadworks_anywhere));
        // getBrandedText returns the raw value, empty included, and null for an unknown key.
        assertEquals("", BrandingUtils.getBrandedText(ctx, "BroadWorks Anywhere"));
        anywhere.put("de", "Überall");
        assertEquals("Überall", BrandingUtils.getBrandedString(ctx, R.string.broadworks_anywhere));
        anywhere.clear();
        assertEquals("Anywhere", BrandingUtils.getBrandedString(ctx, R.string.broadworks_anywhere));
        assertNull(BrandingUtils.getBrandedText(ctx, "Other"));
    }

    @Test
    public void logoLoadsFromTheHostThenFromTheCache() {
        ImageView view = new ImageView(ctx);
        // Before logoSrc points at the host, the resource drawable is shown.
        BrandingUtils.loadLogo(ctx, view, R.drawable.logo_top);
        assertEquals(R.drawable.logo_top, shadowOf(view.getDrawable()).getCreatedFromResId());
        BrandingUtils.logoSrc = logoHost();
        BrandingUtils.loadLogo(ctx, view, R.drawable.logo_top);
        // the cache file is written on a thread: wait until it holds the whole picture
        assertTrue(TestSupport.waitFor(() -> shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.logo_top
                && decodes(cached("logo-top"))));
        assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        ImageView again = new ImageView(ctx);
        BrandingUtils.loadLogo(ctx, again, R.drawable.logo_top);
        assertEquals(3, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
        // One request in total: the second load is served from the cache file.
        assertEquals(1, requests.size());
        BrandingUtils.clearCachedLogos(ctx);
        assertFalse(cached("logo-top").exists());
    }

    @Test
    public void failedLogoDownloadsFallBack() {
        BrandingUtils.logoSrc = logoHost();
        // With no path matching "none-", every request gets 404 and the view keeps the resource
        // drawable.
        servedLogo = "none";
        ImageView view = new ImageView(ctx);
        BrandingUtils.loadLogo(ctx, view, R.drawable.logo_top);
        assertTrue(TestSupport.waitFor(() -> view.getDrawable() != null));
        assertEquals(R.drawable.logo_top, shadowOf(view.getDrawable()).getCreatedFromResId());
        // Dark mode: no dark logo on the host, so the light logo is fetched and shown instead.
        servedLogo = "logo-top";
        SharedPrefs.putBoolean("key_dark_mode", true);
        ImageView dark = new ImageView(ctx);
        BrandingUtils.loadLogo(ctx, dark, R.drawable.logo_top);
        assertTrue(TestSupport.waitFor(() -> dark.getDrawable() != null
                && shadowOf(dark.getDrawable()).getCreatedFromResId() != R.drawable.logo_top));
        // The image loader may ask for a missing file more than once: the dark logo was asked for,
        // and the light one was fetched last.
        assertTrue(requests.stream().anyMatch(path -> path.startsWith("/darkmode-logo-top-")));
        assertTrue(requests.get(requests.size() - 1).startsWith("/logo-top-"));
        // The dark logo was never served, so nothing is cached under its name.
        assertFalse(cached("darkmode-logo-top").exists());
        assertTrue(TestSupport.waitFor(() -> decodes(cached("logo-top"))));
    }

    @Test
    public void stylingUsesTheBrandedColours() {
        BrandingUtils.setColorOverrides(new HashMap<>(Map.of(
                R.color.PrimaryButton, 0xFF112233, R.color.PrimaryButtonReverse, 0xFF445566)));
        Button button = new Button(ctx);
        button.setBackgroundResource(R.drawable.button_reverse_background);
        // The reverse background has two shapes: the first takes PrimaryButtonReverse, the second
        // PrimaryButton.
        BrandingUtils.applyButtonReverseBackground(ctx, button);
        Drawable[] shapes =
                ((DrawableContainer.DrawableContainerState) button.getBackground().getConstantState()).getChildren();
        assertEquals(0xFF445566, ((GradientDrawable) shapes[0]).getColor().getDefaultColor());
        assertEquals(0xFF112233, ((GradientDrawable) shapes[1]).getColor().getDefaultColor());
        ColorStateList send = BrandingUtils.createButtonColorStateList(ctx);
        assertEquals(0xFF112233, send.getColorForState(new int[]{android.R.attr.state_enabled}, 0));
        // The disabled state uses the PrimaryButton colour at alpha 0x80.
        assertEquals(0x80112233, send.getColorForState(new int[]{-android.R.attr.state_enabled}, 0));
    }
}
