// Stand-in for flyco's OnTabSelectListener (obfuscated name): a(position) on select, b(position) on reselect.
package com.flyco.tablayout.a;

public interface b_2 {
    void a(int position);

    void b(int position);
}
