/*
 * Stand-in for the Facebook SDK's DialogError: an error of the sign-in dialog.
 */
package com.facebook;

public class DialogError extends Throwable {
}
