// Stand-in for okhttp3.OkHttpClient (obfuscated name), handing on to the real okhttp3 3.14.9.
package a;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class v {
    final OkHttpClient client;

    public v() {
        this(new OkHttpClient());
    }

    private v(OkHttpClient client) {
        this.client = client;
    }

    public a_2 x() {
        return new a_2(client.newBuilder());
    }

    public e a(y request) {
        return new e(client.newCall(request.request));
    }

    public static class a_2 {
        private final OkHttpClient.Builder builder;

        a_2(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public a_2 a(long timeout, TimeUnit unit) { builder.connectTimeout(timeout, unit); return this; }
        public a_2 b(long timeout, TimeUnit unit) { builder.readTimeout(timeout, unit); return this; }
        public a_2 c(long timeout, TimeUnit unit) { builder.writeTimeout(timeout, unit); return this; }
        public v a() { return new v(builder.build()); }
    }
}
