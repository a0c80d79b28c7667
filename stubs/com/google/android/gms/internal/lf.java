// Stand-in: the obfuscated Play services class that ll.java holds; no served package has it, and it carries nothing.
package com.google.android.gms.internal;

public class lf {
}
