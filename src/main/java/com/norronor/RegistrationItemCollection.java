/*
 * Registration reply: just the inherited success flag and message, with no data.
 */
package com.norronor;

import com.android.norronor.util.ResultCollection;

public class RegistrationItemCollection extends ResultCollection {
}
