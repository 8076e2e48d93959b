/*
 * Reply with only the shared success flag and message, and no payload.
 */
package com.android.norronor.mytask;

import com.android.norronor.util.ResultCollection;

public class EditReportItemCollection extends ResultCollection {
}
