// Stand-in for okhttp3.FormBody and its Builder (obfuscated names), handing on to the real okhttp3 3.14.9.
package a;

import okhttp3.FormBody;

public class p {
    final FormBody body;

    private p(FormBody body) {
        this.body = body;
    }

    public static class a_2 {
        private final FormBody.Builder builder = new FormBody.Builder();

        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public p a() {
            return new p(builder.build());
        }
    }
}
