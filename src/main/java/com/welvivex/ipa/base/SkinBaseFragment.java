/*
 * Declares an empty class with no fields, methods or superclass beyond Object.
 */
package com.welvivex.ipa.base;

public class SkinBaseFragment {
}
