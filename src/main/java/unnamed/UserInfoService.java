package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The OpenID Connect user info of a Google account, read with the access token of the Google
 * sign-in (AccountCallbacks.onAuthResult).
 */
public interface UserInfoService {

    class UserInfo {
        public String sub;
        public String name;
        public String email;
        public String picture;
    }

    @GET("oauth2/v3/userinfo")
    Call<UserInfo> getUserInfo(@Query("access_token") String accessToken);
}
