// Stand-in for okhttp3.Call (obfuscated name), handing on to the real okhttp3 3.14.9.
package a;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    public void a(final f callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException ex) {
                callback.a(e.this, ex);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                callback.a(e.this, new aa(response));
            }
        });
    }
}
