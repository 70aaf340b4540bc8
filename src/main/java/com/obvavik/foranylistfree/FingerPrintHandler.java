/*
 * Runs one fingerprint check and reports the outcome. startAuth checks the permission, starts
 * FingerprintManager.authenticate with a fresh CancellationSignal and shows a dialog; this class
 * is the callback that receives the results. Errors, failures and help hints appear as a single
 * toast that replaces the previous one, and closing the dialog in any way cancels the signal. On
 * success the dialog closes and aanroepCode selects the follow-up: a Support jump or a local
 * broadcast for the calling screen.
 */
package com.obvavik.foranylistfree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback
{
	private Context context;
	/**
	 * Non-null only while a check is running; cleared by stopListeningAuthentication.
	 */
	CancellationSignal cancellationSignal;
	private View vingerafdruk;
	TextView tvInstruction;
	private int position;
	private int recordnr;
	/**
	 * Selects the action in onAuthenticationSucceeded; values outside 1 to 11 do nothing.
	 */
	int aanroepCode;
	/**
	 * Static so that the static dismissDialog can close it from anywhere. A new startAuth replaces
	 * the reference, so only the latest dialog is reachable.
	 */
	private static Dialog dialog;
	/**
	 * Holding the last toast lets each new message cancel the previous one instead of queueing
	 * behind it.
	 */
	private Toast mToast = null;

	// Constructor
	public FingerPrintHandler(Context context, int position, int recordnr, int aanroepCode)
	{
		this.context = context;
		this.position = position;
		this.recordnr = recordnr;
		this.aanroepCode = aanroepCode;
	}

	@SuppressLint("MissingPermission")	// de permission wordt hieronder gecontroleerd
	public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject)
	{
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
			showMelding(context.getString(R.string.algemeen_0225));	// indien fingerprint (onverwacht) niet mag
		else
		{
			cancellationSignal = new CancellationSignal();
			// Flags 0 and a null handler, so the callbacks below arrive on the main thread's
			// looper.
			manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);

			vingerafdruk = View.inflate(context, R.layout.vingerafdruk, null);
			tvInstruction = vingerafdruk.findViewById(R.id.bdocumentText);
			tvInstruction.setTextSize(MainActivity.textSizeCorrectie + 14);


			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(vingerafdruk);
			// Back, a touch outside and a dismiss from code all pass here, so the sensor stops
			// listening whenever the dialog goes away.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					stopListeningAuthentication();
					dismissDialog();
				}
			});
			dialog.show();
		}
	}
		
	@Override   
	public void onAuthenticationError(int errMsgId, final CharSequence errString)
	{
		showMelding((String) errString);


		// Every error ends this authentication, so the dialog closes; a cancel leaves it as it is.
		if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
			dismissDialog();
	}

	@Override
	public void onAuthenticationFailed()
	{
		// An unrecognised finger does not end the check, so the dialog stays open for another try.
		showMelding(context.getString(R.string.algemeen_0220));
	}
	
	@Override
	public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString)
	{
		showMelding((String) helpString);
	}
	
	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
	{
		// Dismissing fires the dismiss listener, which also cancels the signal.
		dismissDialog();

		if (mToast != null)
			mToast.cancel();

		Intent mIntent ;

		// stuur resultaat naar de aanroepende class
		switch (aanroepCode)
		{
			case 1:
				Support.jumpToSubFolder(context, position, recordnr, MainActivity.searchPerloc);
				break;

			case 2:
				mIntent = new Intent("Zoeken");
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;

			case 3:
				mIntent = new Intent("BackupRestore");
				mIntent.putExtra("returnCode", 1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;

			case 4:
				mIntent = new Intent("ImportExport");
				mIntent.putExtra("returnCode", 1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;

			case 5:
				mIntent = new Intent("BackupRestore");
				mIntent.putExtra("returnCode", 2);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;

			case 6:
				mIntent = new Intent("ImportExport");
				mIntent.putExtra("returnCode", 2);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;

			case 7:
				mIntent = new Intent("SelectGroup");
				mIntent.putExtra("returnCode", 1);
				mIntent.putExtra("pos", position);
				mIntent.putExtra("position", recordnr);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;

			case 8:
				mIntent = new Intent("SelectGroup");
				mIntent.putExtra("returnCode", 2);
				mIntent.putExtra("pos", position);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;

			case 9:
				mIntent = new Intent("SelectGroup");
				mIntent.putExtra("returnCode", 3);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;

			case 10:
				Support.jumpToSubFolderArchive(context, recordnr);
				break;

			case 11:
				mIntent = new Intent("Archief");
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				break;
			
			default:
		}
	}

	private void showMelding (String string)
	{
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
		mToast.show();
	}

	private void stopListeningAuthentication()
	{
		// The null check makes a second call, such as from the dismiss listener after
		// dismissDialog, do nothing.
		if (cancellationSignal != null)
		{
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}

	public static void dismissDialog()
	{
		// dismiss kan mislukken als de dialog niet meer aan het window gekoppeld is
		if (dialog != null && dialog.isShowing())
		{
			try
			{
				dialog.dismiss();
			}
			catch (IllegalArgumentException e)
			{
			}
		}
	}
}
