/*
 * Lazily builds one shared Retrofit instance on the first call, with the base URL passed through
 * AppHelper.server and Gson for JSON conversion; later calls return that same instance.
 */
package ir.galvodex.HamBaziSho.api;

import ir.galvodex.HamBaziSho.AppHelper;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppHelper.server("https://api.example/api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }
}
