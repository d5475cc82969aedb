// Stand-in for an obfuscated callback type (com.google.a.a_2) of a library that can't be had here; its one caller, NetworkType, takes it and never uses it.
package com.google.a;

public interface a_2 {
}
