package com.android.norronor.segnalazioni;

import com.android.norronor.util.ResultCollection;

/**
 * The reply of the web service whose "data" holds one report.
 */
public class ReportDetailItemCollection extends ResultCollection {
	private ReportsDetailItem data;

	public ReportsDetailItem getItem() {
		return data;
	}
}
