// Stand-in for okhttp3.ResponseBody (obfuscated name), handing on to the real okhttp3 3.14.9.
package a;

import java.io.IOException;

import okhttp3.ResponseBody;

public class ab {
    private final ResponseBody body;

    ab(ResponseBody body) {
        this.body = body;
    }

    public String e() throws IOException {
        return body.string();
    }
}
