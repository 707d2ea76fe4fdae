// Stand-in for the Google User Messaging Platform (consent) SDK, which is not on Maven Central and can't be fetched here.
package com.google.android.ump;

/**
 * Has no error code or message, unlike the real class.
 */
public final class FormError {
}
