package unnamed;

/**
 * Callback of an API request (api.ApiRequest, api.ApiCall). Both methods run on the main thread:
 * invoke when the server answered with status 0 (the request object holds the result), onFailure
 * when the call failed or the server answered with another status.
 */
public interface ApiCallback {

    void invoke();

    void onFailure();
}
