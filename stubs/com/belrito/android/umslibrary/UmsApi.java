/* Stand-in for the maker's messaging client library (UMS, not available): the HTTP API of the UMS server, answered here by UmsServer. */
package com.belrito.android.umslibrary;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;

import java.util.List;

import org.belrito.iris.datamodel.NavigationItem;
import org.belrito.iris.datamodel.db.Contact;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit interface of the UMS server.
 */
public interface UmsApi {

    @GET("users/{userId}/messages")
    Call<MessageResponse> getMessages(@Path("userId") String userId);

    @GET("users/{userId}/presence")
    Call<PresenceInfoResponse> getPresence(@Path("userId") String userId);

    @POST("messages")
    Call<Void> sendMessage(@Body SendMessageRequest request);

    @GET("config")
    Call<ConfigDetailsBean> getConfig();

    @GET("branding")
    Call<DynamicBrandingResponse> getBranding();

    @GET("users/{userId}/contacts")
    Call<List<Contact>> getContacts(@Path("userId") String userId);

    @GET("users/{userId}/notifications")
    Call<List<NavigationItem>> getNotifications(@Path("userId") String userId);

    @GET("rooms/{jid}")
    Call<MessageResponse> getRoomInfo(@Path("jid") String jid);

    /** Builds the API for a server address such as "http://127.0.0.1:PORT/". */
    static UmsApi create(String baseUrl) {
        if (baseUrl == null) {
            throw new IllegalArgumentException("No UMS server address");
        }
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UmsApi.class);
    }
}
