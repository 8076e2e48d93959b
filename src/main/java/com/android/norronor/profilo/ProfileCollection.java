/*
 * Reply carrying only the success flag and the server message, with no data.
 */
package com.android.norronor.profilo;

import com.android.norronor.util.ResultCollection;

public class ProfileCollection extends ResultCollection {
}
