// Stand-in for flyco's CustomTabEntity (obfuscated name): one tab's title and icons.
package com.flyco.tablayout.a;

public interface a_2 {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
