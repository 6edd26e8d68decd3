// Stand-in for okhttp3.Callback (obfuscated name).
package a;

import java.io.IOException;

public interface f {
    void a(e call, aa response) throws IOException;

    void a(e call, IOException e);
}
