// Stand-in for okhttp3.Request and its Builder (obfuscated names), handing on to the real okhttp3 3.14.9.
package a;

import okhttp3.Request;

public class y {
    final Request request;

    private y(Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 a(p body) {
            builder.post(body.body);
            return this;
        }

        public y a() {
            return new y(builder.build());
        }
    }
}
