// Stand-in for the QQ SDK's UiError (obfuscated name); the stand-in SDK reports none.
package com.tencent.tauth;

public class d {
}
