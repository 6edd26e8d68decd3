// Stand-in for the QQ SDK's IUiListener (obfuscated name): a() cancel, a(d) error, a(Object) complete.
package com.tencent.tauth;

public interface b_2 {
    void a();

    void a(d error);

    void a(Object response);
}
