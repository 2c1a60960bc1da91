package app.client.core.managers;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.util.AppHelper;
import org.belrito.iris.util.BrandingUtils;
import org.belrito.iris.util.SharedPrefs;

import com.belrito.android.umslibrary.UmsApi;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;

import android.text.TextUtils;
import common.android.app.logging.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service configuration: downloads the app config from the UMS server, hands it to the running home
 * screen, and notes update checks.
 */
public class ServiceManager {

    private static final String TAG = "ServiceManager";

    private static ServiceManager instance;

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /** Fetches the config from the UMS server ("uServerAdd") and stores it (AppHelper.setConfigDetails). */
    public void refreshConfig() {
        String baseUrl = SharedPrefs.getString("uServerAdd", null);
        if (TextUtils.isEmpty(baseUrl)) {
            Logger.debug(TAG, "No UMS server address, config not refreshed");
            return;
        }
        UmsApi.create(baseUrl).getConfig().enqueue(new Callback<ConfigDetailsBean>() {
            @Override
            public void onResponse(Call<ConfigDetailsBean> call, Response<ConfigDetailsBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    storeProvisionedSettings(response.body());
                    AppHelper.setConfigDetails(response.body());
                    // The landing page type and URL are kept for starts before the config is loaded again.
                    DeploymentModel model = response.body().getDeploymentModel();
                    if (model != null && model.getTargetType() != null) {
                        SharedPrefs.putInt("landing_page", model.getTargetType().ordinal());
                    }
                    if (model != null && model.getLandingPageLink() != null) {
                        SharedPrefs.putString("landing_page_url", model.getLandingPageLink().getUrl());
                    }
                    fetchBranding(baseUrl);
                    Logger.debug(TAG, "Config refreshed");
                    // The running home screen takes the new config: drawer rows, landing page, parked intent.
                    if (AppHelper.getCurrentActivity() instanceof HomeScreenActivity) {
                        HomeScreenActivity home = (HomeScreenActivity) AppHelper.getCurrentActivity();
                        home.postVoipMenuUpdate(true);
                        home.postConfigDownloaded();
                    }
                } else {
                    Logger.debug(TAG, "Config refresh failed: HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ConfigDetailsBean> call, Throwable t) {
                Logger.error(TAG, "Config refresh failed", t);
            }
        });
    }

    /** The settings the config provisions, kept where the app reads them; one the config leaves out stays as stored. */
    private static void storeProvisionedSettings(ConfigDetailsBean config) {
        if (config.getConversationServiceEnabled() != null) {
            SharedPrefs.putBoolean("isConversationServiceEnabled", config.getConversationServiceEnabled());
        }
        if (config.getMeetingInviteEnabled() != null) {
            SharedPrefs.putBoolean("meetingInviteEnabled", config.getMeetingInviteEnabled());
        }
        if (config.getRoomType() != null) {
            SharedPrefs.putInt("roomType", config.getRoomType());
        }
        String[][] texts = {{"guestJoinLink", config.getGuestJoinLink()}, {"webexUrl", config.getWebexUrl()},
                {"myRoomBridge", config.getMyRoomBridge()}};
        for (String[] text : texts) {
            if (text[1] != null) {
                SharedPrefs.putString(text[0], text[1]);
            }
        }
    }

    /** Fetches the branding from the UMS server and applies it (BrandingUtils). */
    private static void fetchBranding(String baseUrl) {
        UmsApi.create(baseUrl).getBranding().enqueue(new Callback<DynamicBrandingResponse>() {
            @Override
            public void onResponse(Call<DynamicBrandingResponse> call, Response<DynamicBrandingResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BrandingUtils.setBrandingResponse(response.body());
                    BrandingUtils.applyBranding(AppHelper.getAppContext());
                }
            }

            @Override
            public void onFailure(Call<DynamicBrandingResponse> call, Throwable t) {
                Logger.error(TAG, "Branding fetch failed", t);
            }
        });
    }

    /** Notes the time of the update check ("lastUpdateCheck"). */
    public void checkForUpdates() {
        SharedPrefs.putLong("lastUpdateCheck", System.currentTimeMillis());
        Logger.debug(TAG, "Checked for updates");
    }
}
