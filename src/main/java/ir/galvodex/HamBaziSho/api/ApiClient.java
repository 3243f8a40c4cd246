package ir.galvodex.HamBaziSho.api;

import d.Retrofit;
import d.a.a.a_2;

public class ApiClient {

    private static Retrofit retrofit;

    /**
     * Built on the first call only; every later call returns the same instance.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .a("https://api.example/api/")
                    .a(a_2.a())
                    .a();
        }

        return retrofit;
    }
}
