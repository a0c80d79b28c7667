// Stand-in: the obfuscated Play services annotation that ll.java uses; no served package has it, and it carries nothing.
package com.google.android.gms.internal;

public @interface ii {
}
