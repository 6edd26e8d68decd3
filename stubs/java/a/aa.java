// Stand-in for okhttp3.Response (obfuscated name), handing on to the real okhttp3 3.14.9.
package a;

import okhttp3.Response;

public class aa {
    private final Response response;

    aa(Response response) {
        this.response = response;
    }

    public ab e() {
        return new ab(response.body());
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
