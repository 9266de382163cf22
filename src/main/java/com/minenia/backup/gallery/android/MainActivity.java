/*
 * Main screen that backs up gallery images to a removable SD card and restores them, handing the
 * copying itself to SDCopyService. onCreate finds the internal and external storage paths through
 * StorageVolumes and enables or disables the buttons from them. The button listeners call
 * startBackup or startRestore, which send those paths and a Messenger to the service, and the
 * progress handlers later call showBackupDone or showRestoreDone. onResume refreshes the two file
 * counts each time the screen returns, and the ad views follow the activity lifecycle.
 */
package com.minenia.backup.gallery.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.MediaStore.Images;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ad.dialog.AdDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class MainActivity extends FragmentActivity
{      
	/**
	 * Static so the static show and hide methods can reach the panel; it is set in onCreate, and
	 * hideInformationPanel assumes this has already happened.
	 */
	private static LinearLayout informationLayout;
	private BackupApp app;	
	/**
	 * Each handler is wrapped in a Messenger when a copy starts, so the service's progress
	 * messages run on this activity's thread.
	 */
	private BackupProgressHandler backupHandler = new BackupProgressHandler(this);
	private RestoreProgressHandler restoreHandler = new RestoreProgressHandler(this);
	private String internalSdPath;
	String externalSdPath;
	ImageButton backupButton;
	ImageButton restoreButton;
	Button quitButton;
	ProgressBar progressBar;
	TextView doneText;    
	private TextView informationText;
	private TextView messageText;  
	TextView sdFileCountText;  
	TextView phoneFileCountText;  
	private AdView adView;
	private AdRequest adRequest;
	InterstitialAd interstitialAd;

	private TextView infoIcon1;
	private TextView infoIcon2;
	private TextView infoIcon3;
	private TextView infoIcon4;
	private TextView infoIcon5;
	private TextView infoIcon6;
	private TextView infoIcon7;

	@SuppressLint("InlinedApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The theme is set after super.onCreate but before setContentView, so the inflated layout
		// uses it; Holo themes exist only from Honeycomb on.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			this.setTheme(android.R.style.Theme_Light_NoTitleBar);
		}
		else 
		{			
			this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}

		setContentView(R.layout.activity_main);		

		app = (BackupApp)getApplication();
		backupButton = (ImageButton)findViewById(R.id.btn_backup);
		backupButton.setOnClickListener(new BackupButtonListener(this));
		restoreButton = (ImageButton)findViewById(R.id.btn_restore);
		restoreButton.setOnClickListener(new RestoreButtonListener(this));
		quitButton = (Button)findViewById(R.id.btn_quit);
		quitButton.setText(R.string.menu_end);
		quitButton.setOnClickListener(new QuitButtonListener(this));
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		// A max of 100 means progress values are read as percentages; the bar stays hidden until a
		// copy starts.
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		doneText = (TextView)findViewById(R.id.txtDone);
		doneText.setVisibility(View.GONE);
		messageText = (TextView)findViewById(R.id.txtMessage);
		messageText.setVisibility(View.GONE);
		phoneFileCountText = (TextView)findViewById(R.id.txtCntPhoneFile);
		sdFileCountText = (TextView)findViewById(R.id.txtCntSDFile);
		adView = (AdView)findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();

		List<String> inList = StorageVolumes.listStoragePaths(this, true, false);
		List<String> exList = StorageVolumes.listStoragePaths(this, false, true);

		// Both kinds of storage must be found; only the first path of each list is used.
		if (inList != null && !inList.isEmpty() && exList != null && !exList.isEmpty()) 
		{		
			internalSdPath = inList.get(0);
			externalSdPath = exList.get(0);

			// From KitKat on, backup is disabled and an explanatory message is shown instead,
			// while restore still depends only on an existing backup.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
			{
				backupButton.setEnabled(true);
			}
			else
			{
				backupButton.setEnabled(false);
				messageText.setText(R.string.error_kitkat);
				messageText.setVisibility(View.VISIBLE);
			}

			restoreButton.setEnabled(SDCopyService.hasBackup(externalSdPath));
			DebugLog.log("Internal SD Path", internalSdPath);
			DebugLog.log("External SD Path", externalSdPath);
		} 
		else
		{
			backupButton.setEnabled(false);
			restoreButton.setEnabled(false);
			String msg = getString(R.string.error_no_sd);
			// Only one reason is appended: if both lists are empty, the missing external card is
			// reported and the missing internal storage is not.
			if (exList == null || exList.isEmpty())
				msg += getString(R.string.error_no_external_sd);
			else if (inList == null || inList.isEmpty())
				msg += getString(R.string.error_no_internal_sd);			
			messageText.setText(msg);
			messageText.setVisibility(View.VISIBLE);
		}

		infoIcon1 = (TextView)findViewById(R.id.ic_info1);
		infoIcon1.setOnClickListener(new InfoUrl1Listener(this));
		infoIcon2 = (TextView)findViewById(R.id.ic_info2);
		infoIcon2.setOnClickListener(new InfoUrl2Listener(this));
		infoIcon3 = (TextView)findViewById(R.id.ic_info3);
		infoIcon3.setOnClickListener(new InfoUrl3Listener(this));
		infoIcon4 = (TextView)findViewById(R.id.ic_info4);
		infoIcon4.setOnClickListener(new InfoUrl4Listener(this));
		infoIcon5 = (TextView)findViewById(R.id.ic_info5);
		infoIcon5.setOnClickListener(new InfoUrl5Listener(this));
		infoIcon6 = (TextView)findViewById(R.id.ic_info6);
		infoIcon6.setOnClickListener(new InfoUrl6Listener(this));
		infoIcon7 = (TextView)findViewById(R.id.ic_info7);
		infoIcon7.setOnClickListener(new InfoUrl7Listener(this));
		informationLayout = (LinearLayout)this.findViewById(R.id.loInformation);
		informationLayout.setVisibility(View.GONE);	
		informationText = (TextView)this.findViewById(R.id.txtInformation);
		informationText.setOnClickListener(new InformationTextListener(this));  

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitialAd.setAdListener(new InterstitialAdListener(this));
		interstitialAd.loadAd(adRequest);

	}

	@Override
	protected void onStart() 
	{
		super.onStart();		

		// Load the banner ad.
		try
		{
			adView.loadAd(adRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// A fresh object is not made on each start; getTracker hands back the cached one for
		// APP_TRACKER.
		com.google.android.gms.a.l t = app.getTracker(TrackerType.APP_TRACKER);
		t.c(true);
		t.a(getClass().getSimpleName());
		t.a(new com.google.android.gms.a.g().a());
	} 

	@Override
	protected void onResume() 
	{
		super.onResume();

		// Runs on every resume so the counts reflect a backup or restore that finished while the
		// screen was away.
		int phoneFileCount = countFiles(externalSdPath);
		int sdFileCount = SDCopyService.countBackupFiles(externalSdPath);
		DebugLog.log("Internal File Count", phoneFileCount);
		DebugLog.log("External File Count", sdFileCount);

		phoneFileCountText.setText(getResources().getQuantityString(R.plurals.exist_files, phoneFileCount, phoneFileCount));
		sdFileCountText.setText(getResources().getQuantityString(R.plurals.exist_files, sdFileCount, sdFileCount));

		if (adView != null) 
		{
			adView.resume();
		}
	}

	@Override
	protected void onPause() 
	{
		if (adView != null) 
		{
			adView.pause();
		}

		// The banner is paused before super.onPause, in the reverse order of onResume, which
		// resumes it after super.onResume.
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{    
		// While an interstitial is loaded, Back shows it and the activity stays open; Back leaves
		// only when none is loaded.
		if (interstitialAd.isLoaded()) 
		{
			interstitialAd.show();
		}
		else 
		{
			super.onBackPressed();
		}
	}    

	final void startBackup()
	{
		// Backup checks only the external path, while startRestore also requires a non-empty
		// internal path.
		if (externalSdPath != null && !externalSdPath.isEmpty())
		{
			DebugLog.log("CopyToSd", "CALL");
			// Both buttons stay disabled while the service runs, so a second copy cannot be
			// started over the first.
			backupButton.setEnabled(false);
			restoreButton.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			doneText.setVisibility(View.VISIBLE);

			Intent intent = new Intent(this, SDCopyService.class);
			// The mode tells SDCopyService the direction: 1 here for backup, -1 in startRestore.
			intent.putExtra("EXTRA_MODE", 1);
			intent.putExtra("EXTRA_INTERNAL_SD_PATH", internalSdPath);
			intent.putExtra("EXTRA_EXTERNAL_SD_PATH", externalSdPath);
			Messenger messenger = new Messenger(backupHandler);
			intent.putExtra("com.minenia.backup.gallery.android.EXTRA_MESSENGER", messenger);
			startService(intent);
		}
	}

	final void startRestore()
	{
		if (externalSdPath != null && !externalSdPath.isEmpty() && internalSdPath != null && !internalSdPath.isEmpty())
		{
			DebugLog.log("CopyFromSd", "CALL");
			backupButton.setEnabled(false);
			restoreButton.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			doneText.setVisibility(View.VISIBLE);	

			Intent intent = new Intent(this, SDCopyService.class);
			intent.putExtra("EXTRA_MODE", -1);
			intent.putExtra("EXTRA_INTERNAL_SD_PATH", internalSdPath);
			intent.putExtra("EXTRA_EXTERNAL_SD_PATH", externalSdPath);
			Messenger messenger = new Messenger(restoreHandler);
			intent.putExtra("com.minenia.backup.gallery.android.EXTRA_MESSENGER", messenger);
			startService(intent);
		}
	}	

	/**
	 * Counts MediaStore images whose file path does not start with folderUri, that is, the images
	 * stored outside the given folder. For example, "/storage/sdcard1" becomes the pattern
	 * "/storage/sdcard1%", so "/storage/sdcard1/DCIM/a.jpg" is left out and
	 * "/storage/emulated/0/DCIM/b.jpg" is counted. A null cursor gives 0.
	 */
	public int countFiles(String folderUri) 
	{
		String[] projection = { Images.Media.DATA };
		String selection = Images.Media.DATA+" NOT LIKE ?";
		String[] arg = { folderUri + "%"};
		Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, selection, arg, null);
		if (cursor == null)
		{
			return 0;
		}
		try
		{
			return cursor.getCount();
		}
		finally
		{
			cursor.close();
		}
	}

	public void showBackupDone(int fileCount) 
	{
		// An existing dialog is looked up by tag first, so a dialog kept by the fragment manager
		// is shown again instead of building a second one.
		AdDialog alert = (AdDialog)getSupportFragmentManager().findFragmentByTag("TAG_AD_BACKUP_DONE_DLG");
		if (alert == null) 
		{
			alert = AdDialog.newInstance(0, getResources().getQuantityString(R.plurals.msg_backup_done, fileCount, fileCount), "YOUR_DIALOG_AD_UNIT_ID");
		}
		alert.show(getSupportFragmentManager(), "TAG_AD_BACKUP_DONE_DLG");
	}

	public void showRestoreDone(int fileCount) 
	{
		AdDialog alert = (AdDialog)getSupportFragmentManager().findFragmentByTag("TAG_AD_RESTORE_DONE_DLG");
		if (alert == null) 
		{
			alert = AdDialog.newInstance(1, getResources().getQuantityString(R.plurals.msg_restore_done, fileCount, fileCount), "YOUR_DIALOG_AD_UNIT_ID");
		}
		alert.show(getSupportFragmentManager(), "TAG_AD_RESTORE_DONE_DLG");
	}

	/**
	 * Does nothing if onCreate has not set the panel yet or the panel is already visible, so
	 * repeated taps do not restart the animation.
	 */
	static void showInformationPanel()
	{
		if (informationLayout != null && informationLayout.getVisibility() != View.VISIBLE)
		{
			// Animate over 250 ms.
			HeightAnimation animation = new HeightAnimation(informationLayout, 250, 0);
			informationLayout.startAnimation(animation);
		}
	}

	static void hideInformationPanel()
	{
		// Passes 1 where showInformationPanel passes 0, with the same 250 ms duration.
		HeightAnimation animation = new HeightAnimation(informationLayout, 250, 1);
		informationLayout.startAnimation(animation);
	}
}
