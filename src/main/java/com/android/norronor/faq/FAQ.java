/*
 * Shows the server's FAQ page inside a bare WebView that serves as the fragment's whole view. The
 * four dependencies come either through the constructor from the hosting activity or, when the
 * system re-creates the fragment through the empty constructor, are rebuilt in onCreateView from
 * the attached activity. onViewCreated then loads the page if a network is available, and
 * otherwise shows a toast.
 */
package com.android.norronor.faq;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.norronor.util.DemoSingleton;
import com.android.norronor.util.FunctionClass;
import com.android.norronor.util.WebService;
import com.norronor.HomeActivity;
import com.norronor.R;

/**
 * The drawer's FAQ page: the server's FAQ page in a WebView.
 */
@SuppressLint("ValidFragment")
public class FAQ extends Fragment {
	private HomeActivity homeActivityInstance;
	private DemoSingleton singleton;
	private FunctionClass functionClass;
	private WebService webService;

	public FAQ() {
	}

	public FAQ(HomeActivity homeActivityInstance, DemoSingleton singleton,
			FunctionClass functionClass, WebService webService) {
		this.homeActivityInstance = homeActivityInstance;
		this.singleton = singleton;
		this.functionClass = functionClass;
		this.webService = webService;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null activity means the no-argument constructor ran, as it does on re-creation. The
		// fields are rebuilt here, before onViewCreated uses them.
		if (homeActivityInstance == null) {
			homeActivityInstance = (HomeActivity) getActivity();
			singleton = DemoSingleton.getSingletonInstance();
			functionClass = new FunctionClass(homeActivityInstance);
			webService = new WebService();
		}
		return new WebView(homeActivityInstance);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (singleton.isConnectingToInternet(homeActivityInstance)) {
			((WebView) view).loadUrl(webService.getWebServiceFAQ());
		} else {
			functionClass.ShowLongToast(getResources().getString(
					R.string.no_internet_connection));
		}
	}
}
