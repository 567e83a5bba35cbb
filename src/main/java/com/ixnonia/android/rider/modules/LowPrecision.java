/*
 * Declares an annotation type with no elements, so only its presence carries meaning.
 */
package com.ixnonia.android.rider.modules;

public @interface LowPrecision {
}
