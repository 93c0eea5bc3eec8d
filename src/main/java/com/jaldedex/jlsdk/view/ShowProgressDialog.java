/*
 * Keeps a single static loading dialog. ShowProgressOn dismisses the previous one, builds a new
 * one through createDialog, applies the cancel flags and message, and shows it. ShowProgressOff
 * and isDialogShowing act on that same static instance, and cancelling the dialog re-enables the
 * button handed in.
 */
package com.jaldedex.jlsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldedex.jlsdk.R;

public class ShowProgressDialog extends Dialog {
	/**
	 * Shared by all static methods; each createDialog call replaces it, so only the latest dialog
	 * can be dismissed through this class.
	 */
	private static ShowProgressDialog progressDialog   = null;
	private long mExitTime =0;

	public ShowProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static void ShowProgressOn(Context context, String strTitle,
			String str, boolean cancable, boolean outTchDismiss,final Button btn) {
		try{
			ShowProgressOff(); // 先关掉上一个, 免得它再也关不掉 (它的界面可能已销毁)
		}catch(Exception e){
		}
		progressDialog = ShowProgressDialog.createDialog(context,btn);
		progressDialog.setCancelable(cancable);
		progressDialog.setCanceledOnTouchOutside(outTchDismiss);
		progressDialog.setTitile(strTitle);
		progressDialog.setMessage(str);
		// A failure to show, for instance when the context's window is gone, is swallowed and the
		// dialog stays unshown.
		try{
			progressDialog.show();
		}catch(Exception e){
		}
	}

	public static ShowProgressDialog createDialog(Context context,final Button btn) {
		progressDialog = new ShowProgressDialog(context,
				R.style.JLSDK_CustomProgressDialog);
		progressDialog.setContentView(R.layout.load_animation);
		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs on cancel (back key, or outside touch when allowed), so the button passed
				// to createDialog is re-enabled there.
				btn.setEnabled(true);
			}
		});
		return progressDialog;
	}

	public ShowProgressDialog setTitile(String strTitle) {
		return progressDialog;
	}

	/**
	 * Works on the static instance, not necessarily on this. rl_load must exist in the layout, and
	 * its background is set to alpha 170 out of 255.
	 */
	public ShowProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		RelativeLayout rl_load = (RelativeLayout) progressDialog.findViewById(R.id.rl_load);
		rl_load.getBackground().setAlpha(170);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return progressDialog;
	}
	/**
	 * Returns false before any dialog has been created.
	 */
	public static boolean isDialogShowing(){
		 return progressDialog != null? progressDialog.isShowing():false;
	}
    public static void ShowProgressOff() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
    public boolean onKeyDown(int keyCode, KeyEvent event) { 

		// Back dismisses the static dialog whenever one exists and always consumes the key.
		// onBackPressed runs only while no dialog has been created.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 			
			if(progressDialog!=null){
				progressDialog.dismiss();
			}else{
		        super.onBackPressed();
			}			
			return true; 
		} else { 
			return super.onKeyDown(keyCode, event); 
		} 

	}
	
}
