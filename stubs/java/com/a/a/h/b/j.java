// Stand-in for Glide's Target (obfuscated name); the loader stand-in passes none to listeners.
package com.a.a.h.b;

public interface j<R> {
}
