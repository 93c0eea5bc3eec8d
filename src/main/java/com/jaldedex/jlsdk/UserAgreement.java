/*
 * Shows the user agreement in a WebView by loading policy.txt from the saved server base address.
 * initviews reads "server" through SPUtils with Constant.mContext. If no value is saved, it logs a
 * warning, falls back to a fixed default and saves that default so later reads find it. The back
 * image finishes the whole host activity.
 */
package com.jaldedex.jlsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jaldedex.jlsdk.utils.SPUtils;

public class UserAgreement extends Fragment{
	 private String server;
	 private WebView webview;
	 private ImageView  imback;
	 private View view;
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 		Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.useragreement, container, false);
		 initviews();
		return  view;
	}
	 private void initviews() {
		 webview = (WebView) view.findViewById(R.id.webview);
		 imback = (ImageView) view.findViewById(R.id.imback);
		 if (SPUtils.contains(Constant.mContext, "server")) {
			 server = SPUtils.getAll(Constant.mContext).get("server").toString();
		 }else{
			 Log.w("JLSDK","未选择服务地址,默认海外服务器");
			 server = "http://sdk.example/";
			 SPUtils.put(Constant.mContext, "server", server);
		 }
		 // An empty string can only reach here if an empty value was saved earlier; in that case
		 // nothing is loaded.
		 if (!TextUtils.isEmpty(server)) {
			 webview.loadUrl(server+"policy.txt");
		 }
		 imback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
	}
}
