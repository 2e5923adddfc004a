/*
 * Runs the game's entry screen. It shows an animated splash and a sliding preloader, asks for
 * runtime permissions one at a time, and fetches a server-selection document that decides between
 * maintenance, an update prompt or connecting to the game server. Server and connection events
 * come back through the static messageHandler, which ConnectionManager is given. Its opcodes drive
 * guest, saved and Facebook logins, each sent with MessageSender. A successful login response
 * opens Dashboard after a two-second delay, carrying any referral or passed-in data as extras.
 * Shared state lives in the GameConfig singleton and PreferenceManager, which both the background
 * config fetch and the UI-thread handler read and write.
 */
package com.welritia.rummy;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gcm.GCMRegistrar;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.DeviceUtils;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;
import utils.AppInitializer;
import utils.SecureHttpClient;

public class Login extends Activity implements View.OnClickListener {
	/**
	 * Set in createMessageHandler and handed to ConnectionManager in onCreate and again in
	 * onResume, so server callbacks reach whichever Login instance is current; being static, it
	 * outlives the activity.
	 */
	public static Handler messageHandler;
	/**
	 * Filled from PackageManager in onCreate; versionName is the local side of every
	 * parseVersionCode comparison against appState.serverVersion.
	 */
	public static String versionName = "";
	public static int versionCode = 0;
	/**
	 * Address of the more-games request, resolved in onCreate from a system property with a
	 * built-in default.
	 */
	public static String moreGameUrl;
	/**
	 * Request codes paired by index with requiredPermissions, so the code sent for a permission is
	 * the one at the same permissionIndex.
	 */
	private final static int[] permissionRequestCodes = { 3001, 3002, 3003,
			3004, 3005, 3006, 3007, 3008, 3009, 3010 };
	/**
	 * Next position to check in requiredPermissions. Being static, progress survives a new Login
	 * instance; once it reaches the array length, requestPermissions goes straight to the guest
	 * message or server request.
	 */
	private static int permissionIndex = 0;
	/**
	 * Closing animation of the splash layout, started by the five-second countdown; its end
	 * listener hides the splash.
	 */
	Animation splashAnimation;
	private Button facebookButton;
	private ImageView facebookChipIcon;
	private TextView facebookGetText, facebookChip;
	private TextView orText;
	private ProgressDialog2 progressDialog;
	/**
	 * Receives the Facebook login result through onActivityResult; startFacebookLogin registers
	 * its callback here.
	 */
	private CallbackManager callbackManager;
	private LoginManager loginManager;

	private Button guestButton;
	AlertDialog alertDialog;
	private AlertDialog newVersionDialog;
	private AlertDialog updateDialog;
	private AlertDialog forcedUpdateDialog;
	private AlertDialog pendingDialog;
	private AlertDialog optionalUpdateDialog;
	Dialog newConnectionDialog;
	Dialog permissionDialog;
	TextView permissionMessage;
	private IntentFilter intentFilter;
	/** GCMIntentService's registration broadcast: the new id is kept for the messages to the server. */
	private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PreferenceManager.setRegistrationId(intent.getStringExtra(GameConfig.KEY_REGISTRATION_ID));
		}
	};
	private FrameLayout defaultScreen, loginFrame;
	FrameLayout splashLayout;
	private ImageView headerImage, splashLetter;
	ImageView splashLine, splashText, loginSlider;
	TextView loaderText;
	private Timer slideTimer;
	private Animation buttonClickAnimation;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Checked in order by requestPermissions; the index into this array is also the index into
	 * permissionRequestCodes, so the two arrays must stay the same length.
	 */
	private final String[] requiredPermissions = {
			Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.WAKE_LOCK,Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.GET_TASKS,Manifest.permission.VIBRATE,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.READ_EXTERNAL_STORAGE };
	/**
	 * Image level of loginSlider, raised by 50 every timer tick and reset at 10000, so a full
	 * sweep takes 200 ticks of 70 ms, about 14 seconds.
	 */
	int sliderLevel = 0;
	/**
	 * Sent with UpdateProfileInfo on a successful login only when the stored player id is empty
	 * and this is non-empty.
	 */
	String profileId = new String();
	/**
	 * Decide which extras the Dashboard intent gets; hasLoginData is set by opcode 1060 and
	 * passDataToDashboard by opcode 1070.
	 */
	private boolean hasLoginData = false, passDataToDashboard = false;
	private JSONObject loginData = new JSONObject(),
			passedData = new JSONObject();
	/**
	 * Last login response from opcode 1003, kept in a field so the delayed Dashboard launch can
	 * forward it.
	 */
	private JSONObject serverResponse = new JSONObject();
	GameConfig appState = GameConfig.getInstance();
	/**
	 * Set when the activity was opened with IS_NEW_CONNECTION; opcode 1080 then re-sends the
	 * stored login instead of running the version checks.
	 */
	private boolean newConnection = false;
	/**
	 * Chooses the re-login kind for opcode 1080 under newConnection: true after sendFacebookLogin,
	 * false after a guest login through opcode 35.
	 */
	private boolean isFacebookLogin = false;
	/**
	 * Placeholder until onCreate loads the preloader_text array; nulled in onDestroy, which the
	 * timer's null checks allow for.
	 */
	String preloaderTexts[] = { "", "", "", "", "", "", "", "" };
	/**
	 * Elapsed-realtime of the last accepted click; onClick ignores taps less than one second after
	 * it.
	 */
	private long lastClickTime = 0;

	/**
	 * Walks the running tasks and reports true if any task's top activity string equals this Login
	 * component's; the update dialogs are shown only when this holds.
	 */
	private static boolean isLoginTopTask(Context context) {
		boolean flag = false;
		ActivityManager activitymanager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activitymanager
				.getRunningTasks(0x7fffffff);
		for (int i = 0; i < list.size(); i++)
			if (((ActivityManager.RunningTaskInfo) list.get(i)).topActivity
					.toString()
					.equalsIgnoreCase(
							"ComponentInfo{com.welritia.rummy/com.welritia.rummy.Login}"))
				flag = true;
		return flag;
	}

	/**
	 * True as soon as any network reported by ConnectivityManager is in the CONNECTED state; a
	 * null manager or a null network list gives false.
	 */
	private static boolean isNetworkConnected(Context context) {
		boolean flag = false;
		ConnectivityManager connectivitymanager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivitymanager != null) {
			NetworkInfo anetworkinfo[] = connectivitymanager
					.getAllNetworkInfo();
			if (anetworkinfo != null) {
				for (int i = 0; i < anetworkinfo.length; i++)
					if (anetworkinfo[i].getState() == NetworkInfo.State.CONNECTED)
						flag = true;

			}
		}
		return flag;
	}

	/**
	 * Blocking GET of urlString that returns the body as one string. A null content stream gives
	 * the literal "Did not work!", any exception gives an empty string, and the client's
	 * connection manager is shut down in every case. It must run off the UI thread, as
	 * MoreGamesFetcher does.
	 */
	public static String fetchUrl(String urlString) {
		String s1;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			InputStream inputstream;
			s1 = (inputstream = client
					.execute(new HttpGet(urlString)).getEntity().getContent()) == null ? "Did not work!"
					: readStream(inputstream);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			client.getConnectionManager().shutdown();
		}
		return s1;
	}

	/**
	 * Concatenates every line with no separator, so line breaks in the body are dropped; the
	 * stream is closed after the last line is read.
	 */
	private static String readStream(InputStream inputstream) throws IOException {
		BufferedReader bufferedreader = new BufferedReader(
				new InputStreamReader(inputstream));
		String s = "";
		for (String s1; (s1 = bufferedreader.readLine()) != null;)
			s = s + s1;

		inputstream.close();
		return s;
	}

	/**
	 * Sets up the screen in a fixed order: SDKs, screen size and fonts, the kill and exit extras,
	 * views and scaling, the registration receiver, the preloader timer, the more-games fetch and
	 * the wake lock. An IS_NEW_CONNECTION extra shows a logged-in-elsewhere dialog and stops
	 * there. Otherwise the splash animations start and, if a network is reported, either the
	 * permission loop or a direct guest or server request begins.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Crash reporting is initialised before any other setup step.
		Fabric.with(this, new Crashlytics());
		
		// The Facebook SDK is initialised before the CallbackManager and LoginManager are created
		// or used.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = new CallbackManagerImpl();
		setContentView(R.layout.login);
		final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // screenWidth ends up as the shorter display side and screenHeight as the longer one,
        // whatever the orientation. For a 1080x1920 portrait display the first two assignments
        // give 1920 and 1080, and the swap below turns them into 1080 and 1920, the same result as
        // landscape. scaleHeight and scaleWidth rely on this.
        appState.screenWidth = metrics.heightPixels;
        appState.screenHeight = metrics.widthPixels;
        // Taken only when the first assignment put the longer side in screenWidth.
        if(appState.screenWidth > appState.screenHeight){
        	int temp = metrics.heightPixels;
        	appState.screenHeight = temp;
        	appState.screenWidth = metrics.widthPixels;
        }
		appState.boldTypeface = Typeface.createFromAsset(getAssets(),
				"font/Philosopher Regular.ttf");
		appState.loaderTypeface = Typeface.createFromAsset(getAssets(),
				"font/loader_font.otf");

		appState.adReady = false;
		progressDialog = new ProgressDialog2(this);
		appState.facebookLink = false;
		if (appState.isGameStarted) {
			appState.isGameStarted = false;
		}
		// When eventLevel is 1, records the elapsed-realtime starting point; the same condition
		// guards the later trackTiming calls.
		if (appState.eventLevel == 1) {
			appState.lastUpdate = SystemClock.elapsedRealtime();
		}

		// A GAME_KILL extra ends the whole process rather than just this activity, so nothing
		// below runs.
		if (getIntent().hasExtra("GAME_KILL")) {
			finish();
			Process.killProcess(Process.myPid());
			System.exit(0);
			return;
		}
		buttonClickAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.button_click);
		AppInitializer.initialize(getApplicationContext());
		passDataToDashboard = false;
		appState.isRewardEligible = false;
		// A failed lookup leaves versionName empty and versionCode 0, and parseVersionCode turns
		// an empty name into 0.
		try {
			PackageInfo packageinfo;
			packageinfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			versionName = packageinfo.versionName;
			versionCode = packageinfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		splashLayout = (FrameLayout) findViewById(R.id.welritia_layout);
		splashLayout.setVisibility(View.VISIBLE);
		splashLetter = (ImageView) findViewById(R.id.welritia_a);
		splashLine = (ImageView) findViewById(R.id.welritia_patti);
		splashText = (ImageView) findViewById(R.id.welritia_txt);
		splashText.setVisibility(View.INVISIBLE);
		// Computes a SHA digest of each signing certificate and logs it Base64-encoded; nothing
		// else reads the result.
		try {
			PackageInfo packageinfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			Signature asignature[] = packageinfo.signatures;
			int i = asignature.length;
			for (int j = 0; j < i; j++) {
				Signature signature1 = asignature[j];
				MessageDigest messagedigest = MessageDigest.getInstance("SHA");
				messagedigest.update(signature1.toByteArray());
				Logger.log((new StringBuilder("KEYYYYYYYYYY>>>>>>>>"))
						.append(Base64.encodeToString(
								messagedigest.digest(), 0)).toString());
			}

		} catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
			namenotfoundexception.printStackTrace();
		} catch (NoSuchAlgorithmException nosuchalgorithmexception) {
			nosuchalgorithmexception.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if (getIntent().getBooleanExtra("Exit", false)) {
			finish();
		}
		// SoundManager is constructed with this activity; the instance is not kept here.
		new SoundManager(this);
		appState.isRewardEligible = false;
		// The handler must exist before ConnectionManager receives it and before anything below
		// posts opcodes such as 35.
		createMessageHandler();
		ConnectionManager.setMessageHandler(messageHandler);
		headerImage = (ImageView) findViewById(R.id.imageView1);
		loginFrame = (FrameLayout) findViewById(R.id.login_frm1);
		guestButton = (Button) findViewById(R.id.guest_btn);
		orText = (TextView) findViewById(R.id.or_text);
		facebookGetText = (TextView) findViewById(R.id.facebook_get_text);
		facebookChipIcon = (ImageView) findViewById(R.id.facebook_chip_icon);
		facebookChip = (TextView) findViewById(R.id.facebook_chip);
		facebookButton = (Button) findViewById(R.id.facebook_btn);
		defaultScreen = (FrameLayout) findViewById(R.id.default_screen);
		loginSlider = (ImageView) findViewById(R.id.login_slider);
		loaderText = (TextView) findViewById(R.id.loadertext);
		// Text sizes are in pixels, scaled from a 1280-wide design: scaleWidth(24) on a 1920-pixel
		// long side gives 36 px.
		guestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));
		facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(26));
		facebookGetText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(22));
		facebookChip.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(22));
		loaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(26));
		orText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(26));
		
		// The chip label is appState.timeoutMs formatted with plainFormat, a space, and the
		// FreeChips string; opcode 1080 rebuilds the same text.
		facebookChip.setText((new StringBuilder(String.valueOf(
				appState.plainFormat.format(appState.timeoutMs))))
				.append(" ").append(getResources().getString(R.string.FreeChips))
				.toString());

		// Left padding is 62/1280 of the long side, so 93 px at 1920.
		guestButton.setPadding(appState.screenHeight* 62/1280, 0, 0, 0);
		facebookButton.setPadding(appState.screenHeight* 62/1280, 0, 0, 0);
		orText.setTypeface(appState.boldTypeface);
		loaderText.setTypeface(appState.loaderTypeface);
		guestButton.setTypeface(appState.boldTypeface);
		facebookGetText.setTypeface(appState.boldTypeface);
		facebookChip.setTypeface(appState.boldTypeface);
		facebookButton.setTypeface(appState.boldTypeface);
		defaultScreen.setVisibility(View.VISIBLE);
		loaderText.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		facebookButton.setOnClickListener(this);
		guestButton.setOnClickListener(this);
		loginSlider.setImageLevel(0);
		// The game server keeps this activity as its context; onResume sets it again whenever
		// Login returns to the front.
		appState.gameServer.context = this;
		appState.gameServer.activity = this;
		// Listens for the ON_REGISTERED broadcast so a new registration id reaches
		// PreferenceManager; unregistered in onDestroy.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.welritia.rummy.ON_REGISTERED");
		if (android.os.Build.VERSION.SDK_INT >= 26) registerReceiver(registrationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(registrationReceiver, intentFilter);
		// Shows a random preloader line, then starts a timer that first fires after 200 ms and
		// then every 70 ms. Each tick moves to the UI thread to advance the slider by 50 levels.
		// When the slider reaches 10000 it wraps to 0 and a new preloader line is picked. A
		// failure here only skips the animated loader.
		try {
			preloaderTexts = getResources().getStringArray(
					R.array.preloader_text);
			loaderText.setVisibility(View.VISIBLE);
			if (preloaderTexts != null && preloaderTexts.length != 0)
				loaderText.setText(preloaderTexts[(new Random())
						.nextInt(preloaderTexts.length - 1)]);

			// Cancelled in onDestroy; the Timer thread only posts work with runOnUiThread, since
			// views may only be touched on the UI thread.
			slideTimer = new Timer();
			slideTimer.scheduleAtFixedRate(new TimerTask() {

				public final void run() {

					runOnUiThread(new Runnable() {
						public final void run() {
							sliderLevel = sliderLevel + 50;
							loginSlider.setImageLevel(sliderLevel);
							if (sliderLevel >= 10000) {

								sliderLevel = 0;
								loginSlider.setImageLevel(sliderLevel);
								runOnUiThread(new Runnable() {

									public final void run() {
										if (preloaderTexts != null
												&& preloaderTexts.length != 0)
											loaderText.setText(preloaderTexts[(new Random())
													.nextInt(preloaderTexts.length - 1)]);
									}
								});
							}
						}
					});
				}
			}, 200, 70);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A rummy.moreGames system property replaces the default address; the fetched text ends up
		// in appState.userName.
		moreGameUrl = System.getProperty("rummy.moreGames", "https://www.cardserver.example/marketing/moreGame.php?det=android&id=rummy");
		new MoreGamesFetcher().execute(new String[] { moreGameUrl });
		// The wake lock is created here, acquired in onResume and released in onPause; with no
		// PowerManager it stays null.
		PowerManager powermanager;
		if ((powermanager = (PowerManager) getSystemService("power")) != null)
			wakeLock = powermanager.newWakeLock(0x1a, "RummyMultiPlayer:WAKELOCK");

		// Layout sizes are scaled from a 1280x720 design, so on a 1920x1080 display loginFrame
		// becomes 1920 by 1080.
		FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) loginFrame.getLayoutParams();
		layoutparams.height = scaleHeight(720);
		layoutparams.width = scaleWidth(1280);
		LinearLayout.LayoutParams linearlayoutparams = (LinearLayout.LayoutParams) headerImage.getLayoutParams();
		linearlayoutparams.height = scaleHeight(180);
		linearlayoutparams.width = scaleWidth(474);
		FrameLayout.LayoutParams defaultParams = (FrameLayout.LayoutParams) findViewById(R.id.default_screen).getLayoutParams();
		defaultParams.height = scaleHeight(720);
		defaultParams.width = scaleWidth(1280);
		FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) findViewById(R.id.imageView2).getLayoutParams();
		imageParams.height = scaleHeight(339);
		imageParams.width = scaleWidth(511);
		imageParams.bottomMargin = scaleHeight(60);
		FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) findViewById(R.id.progressbar_contlogin).getLayoutParams();
		progressParams.bottomMargin = scaleHeight(160);
		FrameLayout.LayoutParams loaderParams = (FrameLayout.LayoutParams) findViewById(R.id.loadertext).getLayoutParams();
		loaderParams.leftMargin = scaleWidth(40);
		loaderParams.rightMargin = scaleWidth(40);
		loaderParams.bottomMargin = scaleHeight(80);
		
		// Guest button width is 226/1280 of the long side and its height keeps the 226:43 ratio:
		// 1920 gives 339 by 64 after integer truncation.
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(appState.screenHeight*226/1280, 
				(appState.screenHeight*226/1280)*43/226);
		btnParams.topMargin = (appState.screenWidth*50/720);
		guestButton.setLayoutParams(btnParams);
		
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = (appState.screenWidth*25/720);
		textParams.bottomMargin = (appState.screenWidth*20/720);
		orText.setLayoutParams(textParams);

		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((appState.screenHeight*21/1280), 
				(appState.screenHeight*21/1280));
		imgParams.leftMargin = (appState.screenHeight*8/1280);
		imgParams.rightMargin = (appState.screenHeight*8/1280);
	
		facebookChipIcon.setLayoutParams(imgParams);

		// The Facebook button keeps a 334:61 ratio: 1920 gives 501 by 91.
		LinearLayout.LayoutParams btnFBParams = new LinearLayout.LayoutParams(
				(appState.screenHeight*334/1280), (appState.screenHeight*334/1280)*61/334);
		btnFBParams.topMargin = (appState.screenWidth*12/720);
		facebookButton.setLayoutParams(btnFBParams);
	
		// Opened after the account logged in elsewhere. It shows a one-button alert, hides the
		// splash and loader, re-enables both login buttons and returns, so neither the splash
		// animation nor a server request starts here. newConnection makes opcode 1080 re-send the
		// stored login later.
		if (getIntent().hasExtra("IS_NEW_CONNECTION")) {
			splashLayout.setVisibility(View.GONE);
			// The dialog is built once and reused; its sizes follow the same 1280x720 scaling as
			// the screen.
			if (newConnectionDialog == null) {
				newConnectionDialog = new Dialog(this,
						R.style.Theme_Transparent);
				newConnectionDialog.setContentView(R.layout.activity_dialog);
				TextView title = (TextView) newConnectionDialog
						.findViewById(R.id.dialog_title);
				title.setTypeface(appState.boldTypeface);
				TextView message = (TextView) newConnectionDialog
						.findViewById(R.id.dialog_message);
				message.setTypeface(appState.boldTypeface);
				TextView button = (TextView) newConnectionDialog
						.findViewById(R.id.dialog_btn1);
				TextView button2 = (TextView) newConnectionDialog
						.findViewById(R.id.dialog_btn2);
				button.setTypeface(appState.boldTypeface);
				button.setText(getResources().getString(R.string.OK));
				title.setText("Alert");
				button2.setVisibility(View.GONE);
				message.setText(getResources().getString(
						R.string.You_logged_in_another_device));
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(36));
				message.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(30));
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));

				FrameLayout.LayoutParams frameParams;
				frameParams = (FrameLayout.LayoutParams) newConnectionDialog
						.findViewById(R.id.dialog_frame1).getLayoutParams();
				frameParams.height = scaleHeight(360);
				frameParams.width = scaleWidth(600);

				LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) newConnectionDialog
						.findViewById(R.id.dialog_line).getLayoutParams();
				lineParams.height = scaleHeight(8);
				lineParams.width = scaleWidth(400);
				FrameLayout.LayoutParams msgParams = (FrameLayout.LayoutParams) newConnectionDialog
						.findViewById(R.id.dialog_message).getLayoutParams();
				msgParams.rightMargin = scaleWidth(20);
				msgParams.leftMargin = scaleWidth(20);
				
				FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) newConnectionDialog
						.findViewById(R.id.dialog_linear).getLayoutParams();
				linearParams.bottomMargin = scaleHeight(30);
				
				LinearLayout.LayoutParams btnParams1 = (LinearLayout.LayoutParams) newConnectionDialog
						.findViewById(R.id.dialog_btn1).getLayoutParams();
				btnParams1.width = scaleWidth(152);
				btnParams1.height = scaleHeight(60);
				
				LinearLayout.LayoutParams btnParams2 = (LinearLayout.LayoutParams) newConnectionDialog
						.findViewById(R.id.dialog_btn2).getLayoutParams();
				btnParams2.width = scaleWidth(152);
				btnParams2.height = scaleHeight(60);
				btnParams2.leftMargin = scaleWidth(30);
				
				LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) newConnectionDialog
						.findViewById(R.id.dialog_title).getLayoutParams();
				titleParams.topMargin = scaleHeight(30);
				
				button.setOnClickListener((new View.OnClickListener() {
					public final void onClick(View view) {
						dismissNewConnectionDialog(view);
					}

				}));
			}

			// The dialog is not shown on a finishing activity, and show is skipped if it is
			// already up.
			if (!isFinishing()) {
				if (newConnectionDialog != null) {
					if (!newConnectionDialog.isShowing()) {
						newConnectionDialog.show(); 
					}

				}
			}

			hideLoader();
			newConnection = true;
			defaultScreen.setVisibility(View.GONE);
			facebookButton.setEnabled(true);
			guestButton.setEnabled(true);
			return;
		}
		// Splash pieces are sized from the long side, with each height keeping its image's aspect
		// ratio. For 1920, the text is 837 wide and 837*215/558 = 322 high.
		FrameLayout.LayoutParams a_layoutParams = (FrameLayout.LayoutParams)((FrameLayout)findViewById(R.id.a_layout)).getLayoutParams();
		a_layoutParams.width = (appState.screenHeight*700/1280);
		a_layoutParams.height = (appState.screenWidth*215/720);
		a_layoutParams.leftMargin = (appState.screenHeight*449/1280);
		FrameLayout.LayoutParams layoutParams = null;
		layoutParams = (FrameLayout.LayoutParams)(splashText.getLayoutParams());
		layoutParams.width = (appState.screenHeight*558/1280);
		layoutParams.height = layoutParams.width * 215/558;
		layoutParams = (FrameLayout.LayoutParams)splashLetter.getLayoutParams();
		layoutParams.width = (appState.screenHeight*128/1280);
		layoutParams.height = layoutParams.width * 170/128;
		layoutParams.leftMargin = (appState.screenHeight*280/1280);
		layoutParams = (FrameLayout.LayoutParams)splashLine.getLayoutParams();
		layoutParams.width = (appState.screenHeight*4/1280);
		layoutParams.height = layoutParams.width * 215/4;
		layoutParams.leftMargin = (appState.screenHeight*445/1280);
		splashLine.setVisibility(View.INVISIBLE);
	
		// The animations chain through their listeners: the letter's rotation ends by starting the
		// line's scale, which ends by revealing and sliding in the text. Each step checks
		// isFinishing, so nothing starts on a closing screen.
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotation_a);
		Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_line);
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_welritia);
		splashAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.welritia_animation);
		
		splashAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
			public final void onAnimationEnd(Animation animation3)
			{
				splashLayout.setVisibility(View.GONE);
			}
			public final void onAnimationRepeat(Animation animation3) {
			}
			public final void onAnimationStart(Animation animation3) {
			}
		});
		scaleAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
			public final void onAnimationEnd(Animation animation3) {
				
				if (!isFinishing()) { 
					splashText.startAnimation(animation2);
					splashText.setVisibility(View.VISIBLE);
					
				}
			}
			 
			public final void onAnimationRepeat(Animation animation3) {
			}
			public final void onAnimationStart(Animation animation3) {
			}
		});
		animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
			public final void onAnimationEnd(Animation animation3) {
			 
				if (!isFinishing()) {				 
					splashLine.startAnimation(scaleAnimation);
					splashLine.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		
		// Separately from that chain, after five seconds the whole splash layout runs
		// splashAnimation, whose end hides the layout; any animation still attached to the layout
		// is cleared first.
		new CountDownTimer(5000, 1000) {
			public final void onFinish() {
								
				if (!isFinishing()) { 
					
					try
					{
						if(splashLayout.getAnimation() != null )
							splashLayout.clearAnimation();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					splashLayout.startAnimation(splashAnimation);		
				}
	
			}

			public final void onTick(long l) {

			}
		}.start();
		splashLetter.startAnimation(animation);
		
		// With no network from PreferenceManager's view, the user goes to Maintenance with value 1
		// and nothing else starts.
		if(!PreferenceManager.isNetworkConnected())
		{
			Intent intent = new Intent(getApplicationContext(),
					Maintenance.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("value", 1);
			startActivity(intent);
		}
		else	
		{
		// On Android 6.0 and above, the permission loop runs first and ends in the guest message
		// or a server request; below that, the same choice is made here directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions();
		} else if (getIntent().hasExtra("GUEST")) {
			// A GUEST extra posts opcode 35, the guest login, instead of fetching the server list
			// first; the handler falls back to requestChooseServer if the game server is not
			// connected.
			Message message = new Message();
			message.what = 35;
			messageHandler.sendMessage(message);
		} else if (isNetworkConnected(getApplicationContext())) {
			// This second check uses the class's own isNetworkConnected, which looks for any
			// CONNECTED network.
			requestChooseServer(1);

		}
		else 
		{
		 openMaintenance(1);
		}
		}
		 
	}

	/**
	 * Dismisses only if the dialog exists and is showing, so repeated taps do nothing.
	 */
	private void dismissNewConnectionDialog(View view) {
		if (newConnectionDialog != null) {
			if (newConnectionDialog.isShowing())
				newConnectionDialog.dismiss();
		}
	}

	/**
	 * The where argument only identifies the caller in the log, with values 1 to 4 across the call
	 * sites. Without network it opens Maintenance. Otherwise the chooseServer address, which the
	 * rummy.chooseServer system property can override, is fetched on a new thread.
	 */
	private void requestChooseServer(int where) {
		Logger.log((new StringBuilder("<<<<<<<<< WHERE:: "))
				.append(String.valueOf(where)).toString());
		if (!PreferenceManager.isNetworkConnected())
			openMaintenance(1);
		else
			connectServerAsync(System.getProperty("rummy.chooseServer", "https://rummy.cardserver.example:4000/chooseServer"));
	}

	/**
	 * Scales a length from a 720-high design by the short display side, which is held in
	 * screenWidth: scaleHeight(360) on a 1080 side gives 540, truncated by integer division.
	 */
	private int scaleHeight(int value) {
		return (appState.screenWidth * value)
				/ 720;
	}

	/**
	 * Scales a length from a 1280-wide design by the long display side, which is held in
	 * screenHeight: scaleWidth(600) on 1920 gives 900, truncated by integer division.
	 */
	private int scaleWidth(int value) {
		return (appState.screenHeight * value)
				/ 1280;
	}

	/**
	 * Taps within one second of the last accepted tap are dropped, so a double tap cannot start
	 * two logins.
	 */
	public void onClick(View view) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000L)
			return;
		lastClickTime = SystemClock.elapsedRealtime();
		// Facebook: shows the logging-in loader, plays the press animation and starts the Facebook
		// SDK login; any exception is only logged.
		if (view == facebookButton) 
		{
			try {
				showLoader(getResources().getString(R.string.LoggingIn));
				facebookButton.startAnimation(buttonClickAnimation); 
				startFacebookLogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (view == guestButton) 
		{
				// Guest: opens GotoFacebook with a right-to-left transition; this activity is not
				// finished here.
				guestButton.startAnimation(buttonClickAnimation);
				
				startActivity(new Intent(getApplicationContext(),
						GotoFacebook.class));
				overridePendingTransition(R.anim.from_righttoleft,
						R.anim.none);
		}
	}

	/**
	 * Undoes onCreate. The receiver registered there is unregistered, the slider timer is stopped,
	 * and every dialog still showing is dismissed. The progress dialog is released, and view
	 * backgrounds and images are cleared.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(registrationReceiver);
		if (slideTimer != null)
			slideTimer.cancel();
		try {
			
			// The timer's posted runnables check for null, so a late tick after this finds no
			// texts and changes nothing.
			preloaderTexts = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(newConnectionDialog!=null)
			if(newConnectionDialog.isShowing())
				newConnectionDialog.dismiss();
		if(permissionDialog!=null)
			if(permissionDialog.isShowing())
				permissionDialog.dismiss();
		if(pendingDialog!=null)
			if(pendingDialog.isShowing())
				pendingDialog.dismiss();
		if(newVersionDialog!=null)
			if(newVersionDialog.isShowing())
				newVersionDialog.dismiss();
		if(updateDialog!=null)
			if(updateDialog.isShowing())
				updateDialog.dismiss();
		if(alertDialog!=null)
			if(alertDialog.isShowing())
				alertDialog.dismiss();
		if(forcedUpdateDialog!=null)
			if(forcedUpdateDialog.isShowing())
				forcedUpdateDialog.dismiss();
		if(optionalUpdateDialog!=null)
			if(optionalUpdateDialog.isShowing())
				optionalUpdateDialog.dismiss();
		// progressDialog is set to null after release, so a later hideLoader throws and its own
		// catch absorbs the exception.
		try {
			if(progressDialog!=null)
			{
				progressDialog.release();
				progressDialog = null;
			}
			loginFrame.setBackgroundResource(0);
			loginSlider   .setBackgroundResource(0);
			guestButton.setBackgroundResource(0);
			facebookChipIcon.setBackgroundResource(0);
			 facebookButton  .setBackgroundResource(0);
			headerImage.setBackgroundResource(0);
			loginFrame.setBackgroundResource(0);
			defaultScreen.setBackgroundResource(0);
			loginSlider.setBackgroundResource(0);
			splashLetter      .setBackgroundResource(0);
			splashLine.setBackgroundResource(0);
			splashText.setBackgroundResource(0);
			splashLayout      .setBackgroundResource(0);
		
			findViewById(R.id.imageView2)        .setBackgroundResource(0);
			findViewById(R.id.progressbarbg)  .setBackgroundResource(0);

			loginSlider.setImageResource(0);
			splashLetter  .setImageResource(0);
			splashLine.setImageResource(0);
			splashText.setImageResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure while clearing the main layout is ignored, since the activity is already
		// being destroyed.
		try {
			ViewGroup viewgroup = (ViewGroup) findViewById(R.id.main_layout);
			clearBackgrounds(viewgroup);
		} catch (Exception e) {

		}
	}

	/**
	 * Walks the tree depth-first, last child first. Groups are recursed into, leaf ImageViews lose
	 * their image, and every leaf loses its background resource. A failure clearing one view skips
	 * to the next; a null group returns at once.
	 */
	private void clearBackgrounds(ViewGroup viewgroup) {
		Logger.log("_RELEASING : releasing login resources");
		if (viewgroup == null) {
			return;
		} else {
			for (int i = -1 + viewgroup.getChildCount(); i >= 0; i--) {
				View view = viewgroup.getChildAt(i);
				if (view instanceof ViewGroup)
					clearBackgrounds((ViewGroup) view);
				else if (view != null) {
					try {
						if (view instanceof ImageView) {
							try {
								((ImageView) view).setImageResource(0);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						view.setBackgroundResource(0);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					try {
						// Runs after the background was cleared above; a BitmapDrawable background
						// still present has its bitmap recycled, and any error is ignored.
						Drawable drawable = view.getBackground();
						if (drawable instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							bitmap.recycle();
						}
					} catch (Exception exception) {
					}
				}
			}
		}
	}

	/**
	 * Registers with GCM when no registration id is stored. It then opens Maintenance if offline,
	 * or starts a fresh connection with attempts reset to 0 if the game server is not connected.
	 * If the server already is connected, it posts opcode 1080 directly. It is called from the
	 * background config thread as well as from dialog buttons.
	 */
	private void startConnectionIfOnline() {
		if (PreferenceManager.getRegistrationId().equals("")) {
			String[] ids = new String[1];
			ids[0] = appState.senderId;
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.register(this, ids);
		}
		PrintStream printstream = System.out;
		if (!PreferenceManager.isNetworkConnected()) {
			openMaintenance(1);
			Logger.log("<<<<< Internet 44");
		} else if (!appState.gameServer
				.isConnected()) {
			appState.attempts = 0;
			appState.gameServer
					.connect();
			
		} else messageHandler.sendEmptyMessage(1080);
	}

	/**
	 * Keeps the blocking HTTP work of fetchServerConfig off the UI thread; nothing waits for or
	 * joins the thread.
	 */
	private void connectServerAsync(final String serverUrl) {
		Logger.log(
				(new StringBuilder(" CONNECT SERVER ON => "))
						.append(serverUrl).toString());
		new Thread(new Runnable() {
			public final void run() {
				fetchServerConfig(serverUrl);

			}
		}).start();
	}

	private void fetchServerConfig(String serverUrl) {
		try {
		// Below API level 8, or without the com.google.android.gsf package, an exception skips the
		// GCM manifest check and the registration-id lookup, but the method carries on.
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		    if (sdkVersion < 8) {
		        throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + sdkVersion + ")");
		    }
		    PackageManager pm = getPackageManager();
		    try {
				pm.getPackageInfo("com.google.android.gsf", 0);
			} catch (PackageManager.NameNotFoundException e1) {
				 throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
			}
			GCMRegistrar.checkManifest(this);
			PreferenceManager.setRegistrationId(GCMRegistrar.getRegistrationId(this));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
		try {
			ConnectivityManager c = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// If network 0 cannot be read, its state stays DISCONNECTED and network 1 is checked
			// instead.
			NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
			try {
				state = c.getNetworkInfo(0).getState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			NetworkInfo.State state1 = c.getNetworkInfo(1).getState();
			// With network 0 up, the label comes from the telephony network-type code. Otherwise
			// network 1 being up gives WIFI, and with neither network up networkType keeps its
			// earlier value.
			if (state == NetworkInfo.State.CONNECTED
					|| state == NetworkInfo.State.CONNECTING) {
				TelephonyManager tManager = (TelephonyManager) getSystemService("phone");
				switch (tManager.getNetworkType()) {
				case 1:
					appState.networkType = "2G";
					break;
				case 2:
					appState.networkType = "2G";
					break;
				case 3:
					appState.networkType = "3G";
					break;
				case 4:
					appState.networkType = "2G";
					break;
				case 5:
					appState.networkType = "2G";
					break;
				case 6:
					appState.networkType = "3G";
					break;
				case 7:
					appState.networkType = "2G";
					break;
				case 8:
					appState.networkType = "3G";
					break;
				case 9:
					appState.networkType = "3G";
					break;
				case 10:
					appState.networkType = "3G";
					break;
				case 11:
					appState.networkType = "2G";
					break;
				case 12:
					appState.networkType = "3G";
					break;
				case 13:
					appState.networkType = "4G";
					break;
				case 14:
					appState.networkType = "2G";
					break;
				case 15:
					appState.networkType = "4G";
					break;
				// Any code not listed above is labelled Unknown.
				default:
					appState.networkType = "Unknown";
				}
			} else if (state1 == NetworkInfo.State.CONNECTED
					|| state1 == NetworkInfo.State.CONNECTING) {
				appState.networkType = "WIFI";
			}
		} catch (Exception e) {
			if (ConnectionManager.getMessageHandler() != null) {
				openMaintenance(1);
				Logger.log("<<<<< Internet 55");
			}
		}
		// A device id is generated only when PreferenceManager has none stored; DeviceUtils gets
		// the application context before its constructor and getDeviceId2 run.
		if (PreferenceManager.getUniqueId().length() <= 0) {
			DeviceUtils.appContext = getApplicationContext();
			new DeviceUtils();

			DeviceUtils.getDeviceId2();
		}

		appState.clientVersion = versionName;
		appState.osVersion = android.os.Build.VERSION.RELEASE;
		JSONObject jVersionObject = new JSONObject();
		BasicHttpParams params = new BasicHttpParams();
		// A SecureHttpClient using HTTP/1.1 fetches the chooseServer reply, whose body
		// readJsonResponse reads and decodes.
		HttpClient myClient = new SecureHttpClient(params,
				getApplicationContext());
		myClient.getParams().setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		HttpGet httpGet = new HttpGet(serverUrl);

		InputStream inputrecvd = null;
		try {
			HttpResponse inputrecieved = myClient.execute(httpGet);
			inputrecvd = inputrecieved.getEntity().getContent();
			jVersionObject = readJsonResponse(inputrecvd);
			Logger.log((new StringBuilder("<<"))
					.append(jVersionObject.toString()).toString());
			// Settings are applied before the address fields are read, so a reply without proto,
			// host, port or IP still updates the settings.
			applyServerSettings(jVersionObject);
			try {
				String proto = jVersionObject.getString("proto");
				String host = jVersionObject.getString("host");
				String port = jVersionObject.getString("port");
				appState.authKey = (new StringBuilder(String.valueOf(proto)))
						.append("://").append(host).append(":").append(port)
						.toString();
				appState.locale = jVersionObject.getString("IP");
			} catch (Exception exception1) {
				exception1.printStackTrace();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// MM or AMM being true means maintenance. If the request failed or its body could not be
		// decoded, jVersionObject has no config object, so getJSONObject throws and the outer
		// catch opens Maintenance with value 1.
		appState.isServerMaintenance = jVersionObject.getJSONObject("config").getBoolean("MM")
				|| jVersionObject.getJSONObject("config")
						.getBoolean("AMM");
		Logger.log((new StringBuilder("<<<<<<<< c.MAINTAINANCE_MODE:: "))
				.append(appState.isServerMaintenance).toString());
		// RemoveAfter defaults to 0 when absent, and the countdown start is reset before
		// Maintenance opens with value 0.
		if (appState.isServerMaintenance) {
			if (jVersionObject.getJSONObject("config").has(
					"RemoveAfter")) {
				appState.gameServer.removeAfter = jVersionObject
						.getJSONObject("config").getLong(
								"RemoveAfter");
			} else
			{
				appState.gameServer.removeAfter = 0;
			}
			appState.gameServer.countdownStart = 0;
			openMaintenance(0);
		} else
		{
			Logger.log((new StringBuilder(
					"<<<<<c.VERSIONCODE:"))
					.append(parseVersionCode(appState
							.serverVersion)).append("  -version")
					.append(parseVersionCode(Login.versionName))
					.toString());
			// A server version no newer than the installed one continues to the game-server
			// connection, while a newer one shows an update prompt, which is built on the UI
			// thread. Example: server "1.2.5" gives 125 and local "1.3" gives 130, so the
			// connection proceeds.
			if (parseVersionCode(appState.serverVersion) <= parseVersionCode(Login.versionName))
			{
				PrintStream printstream1 = System.out;
				startConnectionIfOnline();
			} else
			{
				PrintStream printstream2 = System.out;
				runOnUiThread(new Runnable() {
					public final void run() {
						 showUpdateDialog();

					}
				});
			}
		}
		} catch (Exception e) {
		if (ConnectionManager.getMessageHandler() !=null) {
			openMaintenance(1);
			Logger.log("<<<<< Internet 33");
		}
		e.printStackTrace();
	}
	}

	/**
	 * Called when the server's version is newer than the installed one. A blocked state gives a
	 * non-cancelable dialog whose only button finishes this screen and opens the store. If the
	 * user already dismissed this server version or a newer one, the connection continues with no
	 * dialog. Otherwise a dialog offers Download or Cancel, and Cancel records the server version
	 * as discarded and continues. Both login buttons are disabled while a dialog is up.
	 */
	private void showUpdateDialog() {
		if (appState.isBlocked) {
			hideLoader();
			facebookButton.setEnabled(false);
			guestButton.setEnabled(false);
			newVersionDialog = (new android.app.AlertDialog.Builder(this))
					.create();
			newVersionDialog.setCancelable(false);
			
			newVersionDialog.setTitle(R.string.NewVersion);
			newVersionDialog
					.setMessage(getResources()
							.getString(
									R.string.Experience_new_changes_by_downloading_new_version_of_the_app));
			newVersionDialog.setButton(
					getResources().getString(R.string.Download),
					new android.content.DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialoginterface,
								int i) {
							dialoginterface.dismiss();
							finish();
							openStorePage();
						}

					});
			// Dialogs are shown only while Login is the top activity of a running task and is not
			// finishing.
			if (isLoginTopTask(this) && !isFinishing()) {
				newVersionDialog.show();
			}
		} else if (PreferenceManager.isPopupShown()
				&& (parseVersionCode(appState.serverVersion) <= parseVersionCode(PreferenceManager
						.getLastDiscardedVersion()))) {
			// Example: server "1.3" gives 130, and a discarded "1.3" also gives 130, so after one
			// Cancel the prompt is not shown again for that version.
			startConnectionIfOnline();
		} else {
			PrintStream printstream = System.out;
			hideLoader();
			facebookButton.setEnabled(false);
			guestButton.setEnabled(false);
			updateDialog = (new android.app.AlertDialog.Builder(this)).create();
			updateDialog.setCancelable(false);
			
			updateDialog.setTitle(R.string.NewVersion);
			updateDialog
					.setMessage(getResources()
							.getString(
									R.string.Experience_new_changes_by_downloading_new_version_of_the_app));
			updateDialog.setButton(
					getResources().getString(R.string.Download),
					new android.content.DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialoginterface,
								int i) {
							facebookButton.setEnabled(true);
							guestButton.setEnabled(true);
							dialoginterface.dismiss();
							finish();
							openStorePage();
						}

					});
			updateDialog.setButton2(getResources().getString(R.string.Cancel),
					new android.content.DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialoginterface,
								int i) {
							dialoginterface.dismiss();
							// Recording the version makes the isPopupShown check skip the prompt
							// until a newer server version appears.
							PreferenceManager.markPopupShown();
							PreferenceManager
									.setLastDiscardedVersion(
											appState
													.serverVersion);
							startConnectionIfOnline();
						}
					});
			if (isLoginTopTask(this) && !isFinishing()) {
				updateDialog.show();
			}
		}
	}

	/**
	 * Reads the whole body, decodes it with appState.decryptBase64 and parses the result as JSON.
	 * On any failure it returns an object holding only m_mode set to true, which has no config
	 * object and so sends fetchServerConfig to Maintenance.
	 */
	private JSONObject readJsonResponse(InputStream inputrcvd) {
		JSONObject jVersionObject = new JSONObject();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputrcvd));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			String data = sb.toString();
			data = appState.decryptBase64(data);
			jVersionObject = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				jVersionObject.put("m_mode", true);
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return jVersionObject;
	}

	/**
	 * Copies the optional REJOIN and VIDEO_REWARD flags, hands the settings object to the tracker,
	 * reads the required TRIAL_DAYS and rebuilds rejoinPlayers from SPECIALS. A missing SETTINGS
	 * object or TRIAL_DAYS value throws, skips every step after it and leaves rejoinPlayers as it
	 * was; errors are only logged.
	 */
	private void applyServerSettings(JSONObject response) {
		try {
			JSONObject isReferred = new JSONObject();
			isReferred = response.getJSONObject(JsonKeys.SETTINGS);
			if (isReferred.has("REJOIN")) {
				appState.isRejoinOn = isReferred
						.getBoolean("REJOIN");
			}
			if (isReferred.has("VIDEO_REWARD")) {
				appState.isVideoRewardOn = isReferred
						.getBoolean("VIDEO_REWARD");
			}
			appState.tracker.applySettings(isReferred);
			appState.trialDays = isReferred.getInt(JsonKeys.TRIAL_DAYS);
			// The list is cleared before refilling, so entries from an earlier reply never carry
			// over; with no SPECIALS key it ends empty.
			appState.rejoinPlayers.clear();
			if (isReferred.has("SPECIALS")) {
				JSONArray specials = isReferred.getJSONArray("SPECIALS");
				for (int i = 0; i < specials.length(); i++) {
					appState.rejoinPlayers.add(specials.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a dotted version into an integer by dropping the dots, padding a two-digit result with
	 * a 0 so that "1.2" (120) compares correctly with "1.2.3" (123). An empty string gives 0. The
	 * string must not be null and must be all digits once the dots are removed, or an exception is
	 * thrown.
	 */
	private static int parseVersionCode(String versionStr) {
		int vcode = 0;

		if (versionStr.length() > 0) {
			String temp = versionStr.replace(".", "");

			if (temp.length() == 2) {
				temp = temp + "0";
			}
			vcode = Integer.parseInt(temp);
		}
		return vcode;
	}

	/**
	 * The handler is created on the thread running onCreate or onResume, which is the UI thread,
	 * so its cases may touch views directly.
	 */
	private void createMessageHandler() {
		// Server and connection events arrive here keyed by opcode
		messageHandler = new Handler(new android.os.Handler.Callback() {

			// Opcode 70 shows the reconnecting loader and then reaches the switch's default. Every
			// case returns false, which lets the Handler's own handleMessage run after this
			// callback.
			public final boolean handleMessage(Message message) {
				if (message.what == 70)
					showLoader(getString(R.string.Re_establishing_lost_connection));
				int j = message.what;

				switch (j) {
				// Builds a login from the message's data object. USER_ID becomes PLAYER_NAME and
				// PLAYER_ID is copied, each only if present and non-empty, and the game name is
				// added as LOGIN_TYPE. The login is then sent as spCode with the loader showing.
				case 41: {
					try {
						JSONObject dataRec = new JSONObject(message.obj
								.toString());
						JSONObject data = dataRec.getJSONObject(JsonKeys.DATA);
						JSONObject dataToSend7 = new JSONObject();
						if ((data.has(JsonKeys.USER_ID) && !data.getString(
								JsonKeys.USER_ID)
								.equals(""))) {
							dataToSend7.put(JsonKeys.PLAYER_NAME,
									data.getString(JsonKeys.USER_ID));
						}
						dataToSend7.put(JsonKeys.LOGIN_TYPE,
								PreferenceManager.getGameName());
						if (data.has(JsonKeys.PLAYER_ID)
								&& !data.getString(JsonKeys.PLAYER_ID)
										.equals("")) {
							dataToSend7.put(JsonKeys.PLAYER_ID,
									data.getString(JsonKeys.PLAYER_ID));
						}
						showLoader(getResources().getString(R.string.LoggingIn));
						MessageSender.send(dataToSend7, MessageTypes.spCode);
						if (appState.eventLevel == 1) {
							appState.trackTiming("1i");
						}
					} catch (Exception e3) {
						e3.printStackTrace();
					}

				}

					break;
				case 71: {
					hideLoader();
				}
					break;
				// Login response. On success the USER_ID is stored as the player id, both buttons
				// are disabled and a gptclCode request goes out; two seconds later Dashboard opens
				// with the response plus any referral or passed data, and this screen finishes. On
				// failure, errorCode 1005 shows the server's message in an alert. Code 6568 or any
				// other code clears the stored player id and shows the login buttons again, and
				// codes other than 6568 also show a toast first.
				case 1003: {

					try {

						serverResponse = new JSONObject(message.obj.toString());
						if (serverResponse.getBoolean(JsonKeys.SUCCESS)) {
							JSONObject object;
							object = serverResponse
									.getJSONObject(JsonKeys.DATA);
							PreferenceManager.setPlayerId(object
									.getString(JsonKeys.USER_ID));
							facebookButton.setEnabled(false);
							guestButton.setEnabled(false);
							// Checked after setPlayerId above, so UpdateProfileInfo goes out only
							// when the server returned an empty USER_ID.
							if (PreferenceManager.getPlayerId().length() <= 0) {
								if (profileId != null
										&& profileId.length() > 0) {
									try {
										MessageSender.send(new JSONObject().put(JsonKeys.PLAYER_ID,
												profileId), "UpdateProfileInfo");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							}
							MessageSender.send(new JSONObject(),
									MessageTypes.gptclCode);
							(new CountDownTimer(2000, 1000) {
								// Two seconds after the response, the loader is hidden and
								// Dashboard replaces this screen; passDataToDashboard is reset
								// once the intent has its extras.
								public final void onFinish() {
									hideLoader();
									Intent intent;
									intent = new Intent(Login.this,
											Dashboard.class);
									// Both extras use the JsonKeys.DATA key, so when hasLoginData
									// and passDataToDashboard are both set, the passed data
									// replaces the login data.
									if (hasLoginData) {
										intent.putExtra(JsonKeys.DATA,
												loginData.toString());
										intent.putExtra("hasData", true);
									}
									if (passDataToDashboard) {
										intent.putExtra(JsonKeys.DATA,
												passedData.toString());
										intent.putExtra("PassDataToDashboard",
												passDataToDashboard);
									}
									appState.sfxEnabled = false;
									intent.putExtra(JsonKeys.RESPONSE,
											serverResponse
													.toString());
									startActivity(intent);
									overridePendingTransition(
											R.anim.from_righttoleft,
											R.anim.none);
									finish();
									passDataToDashboard = false;
								}

								public final void onTick(long l) {
								}
							}).start();
						} else {
							hideLoader();
							if (serverResponse.getInt("errorCode") == 1005) {

								String errorMessage = serverResponse
										.getString(JsonKeys.MESSAGE);
								alertDialog = (new AlertDialog.Builder(Login.this))
										.create();
								alertDialog.setCancelable(false);
								alertDialog
										.getWindow()
										.setBackgroundDrawableResource(
												android.R.color.transparent);
								alertDialog
										.getWindow()
										.clearFlags(
												WindowManager.LayoutParams.FLAG_DIM_BEHIND);
								alertDialog.setTitle(R.string.Alert);
								alertDialog
										.setIcon(android.R.drawable.ic_dialog_alert);
								
								alertDialog.setMessage(errorMessage);
								
								alertDialog.setCancelable(false);
								if (!isFinishing()) {
									
									alertDialog.show();
									
								}

							} else if (serverResponse
									.getInt("errorCode") == 6568) {
								PreferenceManager.setPlayerId("");
								defaultScreen.setVisibility(View.GONE);
								facebookButton.setEnabled(true);
								guestButton.setEnabled(true);
							} else {
								Toast.makeText(getApplicationContext(),
										serverResponse.getString(JsonKeys.MESSAGE),
										Toast.LENGTH_SHORT).show();
								PreferenceManager.setPlayerId("");
								defaultScreen.setVisibility(View.GONE);
								facebookButton.setEnabled(true);
								guestButton.setEnabled(true);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

					break;
				// Stores the config for the tracker and marks it received; text that does not
				// parse is ignored.
				case 1039:
					try {
						appState.tracker.configData = new JSONObject(message.obj.toString());
						appState.configReceived = true;
					} catch (Exception e) {
					}
					break;
				case 1049:
					Logger.log("<<<<< Internet 11");
					break;
				// Referral or login data. It becomes appState.referrer and, if it parses, the
				// loginData forwarded to Dashboard. The reward flag and hasLoginData are set even
				// when parsing fails, which leaves loginData unchanged.
				case 1060: {
					try {
						new JSONObject(message.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					appState.isRewardEligible = true;
					appState.referrer = message.obj.toString();
					hasLoginData = true;
					try {
						loginData = new JSONObject(message.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// Data to forward to Dashboard. The flag is set before parsing, so a parse failure
				// forwards the previous passedData, an empty object at first.
				case 1070: {
					passDataToDashboard = true;
					try {
						passedData = new JSONObject(message.obj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					break;
				// The game server is ready. After a new-connection start, this re-sends the stored
				// login: Facebook with the saved id, name, email and session key; guest by saved
				// player id; or a cunCode with the device serial when no player id exists.
				// Otherwise it refreshes the chip label and resolution. It then shows the login
				// buttons when no player id is stored, re-sends a saved login when retryCounter is
				// positive, opens Maintenance in maintenance mode, or runs the version check.
				case 1080:
					if (newConnection) {
						if (isFacebookLogin) {
							String authtok = PreferenceManager.getFacebookId();
							String pugid = PreferenceManager.getPlayerName();
							String pgen = PreferenceManager.getEmail();
							String token = PreferenceManager.getSessionKey();
							JSONArray friendlist = new JSONArray();
							sendFacebookLogin(authtok, pugid, pgen, token,
									friendlist);

						} else {
							if (PreferenceManager.getPlayerId().length() > 0) {

								JSONObject dataToSend2 = new JSONObject();
								try {
									dataToSend2.put(JsonKeys.PLAYER_NAME,
											PreferenceManager.getPlayerId());
									dataToSend2.put(JsonKeys.LOGIN_TYPE,
											PreferenceManager.getGameName());
									if (PreferenceManager
											.getPlayerName().length() > 0)
										dataToSend2
												.put(JsonKeys.PLAYER_ID,
														PreferenceManager
																.getPlayerName());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								MessageSender.send(dataToSend2,
										MessageTypes.spCode);
							} else {
								try {
									JSONObject dataToSend2 = new JSONObject();
									dataToSend2.put("SerialNumber",
											PreferenceManager.getUniqueId());
									MessageSender.send(dataToSend2,
											MessageTypes.cunCode);

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					} else {
						facebookChip
								.setText(String
										.format("%s %s",
												appState.plainFormat
														.format(appState
																.timeoutMs),
												getResources()
														.getString(
																R.string.FreeChips)));
						Logger.log("Set Text is Done here");
						// screenHeight holds the longer side, so any display at least 1024 pixels
						// long is labelled 1024x600.
						if (appState.screenHeight >= 1024)
							appState.resolution = "1024x600";
						else
							appState.resolution = "800x480";

						// Falls back to the local version so checkVersionAndNavigate below has a
						// version to parse; when the server value is already set it is kept.
						if (appState.serverVersion == null
								&& Login.versionName != null)
							appState.serverVersion = Login.versionName;
						if (PreferenceManager.getPlayerId().equals("")) 
						{
							hideLoader();
							PreferenceManager.setPlayerId("");
							defaultScreen.setVisibility(View.GONE);
							facebookButton.setEnabled(true);
							guestButton.setEnabled(true);
							// Returning false here ends handling just as the break would.
							return false;
						}
						else if (appState.retryCounter > 0)
							sendSavedLogin();
						else if (appState.isServerMaintenance)
							openMaintenance(0);
						else
							checkVersionAndNavigate();

					}
					break;
				// Starts the Facebook login, as the Facebook button does.
				case 34:
				{
					startFacebookLogin();
				}
					break;
				// Guest login. When the game server is connected, it sends spCode with the saved
				// player id, name and game name, or a cunCode carrying the device serial when no
				// player id is stored. When the server is not connected, it fetches the server
				// list first.
				case 35: {
					showLoader(getResources().getString(R.string.LoggingIn));
					isFacebookLogin = false;

					if (appState.gameServer.isConnected()) {

						if (PreferenceManager.getPlayerId().length() > 0) {

							JSONObject dataToSend2 = new JSONObject();
							try {
								dataToSend2.put(JsonKeys.PLAYER_NAME,
										PreferenceManager.getPlayerId());
								dataToSend2.put(JsonKeys.LOGIN_TYPE,
										PreferenceManager.getGameName());
								if (PreferenceManager.getPlayerName().length() > 0)
									dataToSend2.put(JsonKeys.PLAYER_ID,
											PreferenceManager.getPlayerName());

							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							MessageSender.send(dataToSend2,
									MessageTypes.spCode);

							if (appState
									.eventLevel == 1) {
								appState.trackTiming("1i");
							}

						} else {
							try {
								JSONObject dataToSend2 = new JSONObject();
								dataToSend2.put("SerialNumber",
										PreferenceManager.getUniqueId());
								MessageSender.send(dataToSend2,
										MessageTypes.cunCode);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} else {
						requestChooseServer(2);
					}
				}

					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Runs once the game server is ready. A server version no newer than the local one goes
	 * straight to login: with network and a saved player id the saved login is re-sent, otherwise
	 * the buttons are shown. A newer version follows the same forced-or-optional rules as
	 * showUpdateDialog, except that skipping or cancelling leads to login rather than to a new
	 * connection.
	 */
	protected final void checkVersionAndNavigate() {
		String srv = appState.serverVersion;
		if (parseVersionCode(srv) <= parseVersionCode(versionName)) {
			facebookButton.setEnabled(true);
			guestButton.setEnabled(true);
			if (PreferenceManager.isNetworkConnected()) 
			{
				if (PreferenceManager.getPlayerId().length() <= 0) {
					hideLoader();
					defaultScreen.setVisibility(View.GONE);
					enableLoginButtons();
				}
				else
				{
					sendSavedLogin();
				}
			}
		} else {
			/* This is for Forced Popup */
			if (appState.isBlocked) {
				hideLoader();
				facebookButton.setEnabled(false);
				guestButton.setEnabled(false);
				forcedUpdateDialog = (new android.app.AlertDialog.Builder(this))
						.create();
				forcedUpdateDialog.setCancelable(false);
				forcedUpdateDialog.setTitle(R.string.NewVersion);
				forcedUpdateDialog
						.setMessage(getResources()
								.getString(
										R.string.Experience_new_changes_by_downloading_new_version_of_the_app));
				forcedUpdateDialog.setButton(
						getResources().getString(R.string.Download),
						new android.content.DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialoginterface,
									int i) {
								dialoginterface.dismiss();
								finish();
								openStorePage();
							}
						});
				if (isLoginTopTask(this) && !isFinishing()) {
					forcedUpdateDialog.show();
				}
				/* This is separate optional popup */
			} else {
				// Example: with srv "2.1" (210) and a discarded "2.1" (210), the optional prompt
				// is skipped and login proceeds.
				if (PreferenceManager.isPopupShown()
						&&

						(parseVersionCode(srv) <= parseVersionCode(PreferenceManager
								.getLastDiscardedVersion()))) 
				{
					if (PreferenceManager.getPlayerId().length() <= 0) {
						hideLoader();
						defaultScreen.setVisibility(View.GONE);
						enableLoginButtons();
					}
					else
					{
						try {
							sendSavedLogin();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
						
				} else {
					hideLoader();
					facebookButton.setEnabled(false);
					guestButton.setEnabled(false);
					optionalUpdateDialog = (new android.app.AlertDialog.Builder(
							this)).create();
					optionalUpdateDialog.setCancelable(false);
					optionalUpdateDialog.setTitle(getResources().getString(R.string.NewVersion));
					optionalUpdateDialog.setMessage(getResources().getString(R.string.Experience_new_changes_by_downloading_new_version_of_the_app));
					optionalUpdateDialog.setButton(
							getResources().getString(R.string.Download),
							new android.content.DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialoginterface,
										int i) {
									enableLoginButtons();
									dialoginterface.dismiss();
									finish();
									openStorePage();
								}
							});
					optionalUpdateDialog.setButton2(getResources().getString(R.string.Cancel),
							new android.content.DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialoginterface,
										int i) {
									dialoginterface.dismiss();
									PreferenceManager.markPopupShown();
									// srv is the value read on entry, so the recorded version is
									// the one this dialog was shown for.
									PreferenceManager.setLastDiscardedVersion(srv);
									if (PreferenceManager.getPlayerId()
											.length() <= 0) {
										hideLoader();
										defaultScreen.setVisibility(View.GONE);
										facebookButton.setEnabled(true);
										guestButton.setEnabled(true);
									}
									else
									{
										try {
											sendSavedLogin();
										} catch (Exception e) {
											 e.printStackTrace();
										}
									}
							}
							});
					
					if (isLoginTopTask(this) && !isFinishing()) 
					{
						optionalUpdateDialog.show();
					}
				}
			}
		}
	} 

	private void enableLoginButtons() {
		facebookButton.setEnabled(true);
		guestButton.setEnabled(true);
	}

	/**
	 * Re-sends the stored login without user input. A stored Facebook id selects the Facebook
	 * login with the saved name, email and session key. Otherwise it sends spCode with the saved
	 * player id, the game name and, if set, the player name.
	 */
	private void sendSavedLogin() {

		if (PreferenceManager.getFacebookId().length() <= 0) {
			JSONObject dataToSend2 = new JSONObject();
			try {
				dataToSend2.put(JsonKeys.PLAYER_NAME,
						PreferenceManager.getPlayerId());
				dataToSend2.put(JsonKeys.LOGIN_TYPE,
						PreferenceManager.getGameName());
				if (PreferenceManager.getPlayerName().length() > 0)
					dataToSend2.put(JsonKeys.PLAYER_ID,
							PreferenceManager.getPlayerName());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			MessageSender.send(dataToSend2, MessageTypes.spCode);
		} else {
			String authtok = PreferenceManager.getFacebookId();
			String pugid = PreferenceManager.getPlayerName();
			String pgen = PreferenceManager.getEmail();
			String token = PreferenceManager.getSessionKey();
			JSONArray friendlist = new JSONArray();
			sendFacebookLogin(authtok, pugid, pgen, token, friendlist);
		}
	}

	/**
	 * Opens this app's own store page through a market URI, falling back to the web store address
	 * when no app handles that scheme.
	 */
	public final void openStorePage() {
		Uri uri = Uri.parse(new StringBuilder("market://details?id=")
				.append(getPackageName()).toString());
		Intent intent2 = new Intent("android.intent.action.VIEW", uri);
		try {
			startActivity(intent2);
			overridePendingTransition(R.anim.from_righttoleft,
					R.anim.none);

		} catch (ActivityNotFoundException e5) {

			startActivity(new Intent("android.intent.action.VIEW",

			Uri.parse((new StringBuilder(
					"http://play.google.com/store/apps/details?id="))
					.append(getPackageName()).toString())));

			overridePendingTransition(R.anim.from_righttoleft,
					R.anim.none);
		}
	}

	/**
	 * Hides the loader and opens Maintenance in a new task; callers pass 0 for server maintenance
	 * mode and 1 for network or config failures.
	 */
	public final void openMaintenance(int i) {
		hideLoader();
		Intent intent = new Intent(this, Maintenance.class);
		intent.putExtra("value", i);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.from_righttoleft,
				R.anim.none);
	}

	/**
	 * Points ConnectionManager and the game server back at this activity each time it comes to the
	 * front, and holds the wake lock until onPause releases it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		ConnectionManager.setMessageHandler(messageHandler);
		appState.gameServer
				.context = this;
		appState.gameServer.activity = this;
		if (messageHandler == null)
			createMessageHandler();
		if (!PreferenceManager.isNetworkConnected()) {
			Logger.log("<<<<< Internet 22");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		PrintStream printstream = System.out;
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		wakeLock.release();
	}

	/**
	 * When the game server is connected, sends a Facebook login with LOGIN_TYPE FB, the referrer
	 * content and the friend list. The saved player id, if any, goes in as PLAYER_NAME, the second
	 * argument as PLAYER_ID, the first as ACCESS_TOKEN, the third as SESSION_ID and the fourth as
	 * SESSION_KEY. The token is also saved as the session key. When the server is not connected,
	 * it only requests the server list. isFacebookLogin is set either way.
	 */
	protected final void sendFacebookLogin(String authtok, String playerId,
			String cugun, String token, JSONArray friendlist) {
		showLoader(getResources().getString(R.string.LoggingIn));
		isFacebookLogin = true;

		if (appState.gameServer.isConnected()) {
			JSONObject dataToSend2 = new JSONObject();
			try {
				if (PreferenceManager.getPlayerId().length() > 0) {
					dataToSend2.put(JsonKeys.PLAYER_NAME,
							PreferenceManager.getPlayerId());
				}
				dataToSend2.put(JsonKeys.PLAYER_ID, playerId);
				dataToSend2.put(JsonKeys.LOGIN_TYPE, "FB");
				dataToSend2.put(JsonKeys.ACCESS_TOKEN, authtok);
				dataToSend2.put(JsonKeys.REFERRER_CONTENT,
						appState.referrerContent);
				dataToSend2.put(JsonKeys.SESSION_ID, cugun);
				dataToSend2.put(JsonKeys.SESSION_KEY, token);
				dataToSend2.put(JsonKeys.FRIEND_LIST, friendlist);
				PreferenceManager.setSessionKey(token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (appState.eventLevel == 1) {
				appState.trackTiming("1ii");
			}
			MessageSender.send(dataToSend2, MessageTypes.spCode);

		} else {
			requestChooseServer(3);
		}
	}

	/**
	 * Starts the SDK login for public_profile, user_friends and email, and registers the result
	 * callback on callbackManager, which receives results through onActivityResult. On success,
	 * the access token is stored and a Graph me request for id, name, email, gender and birthday
	 * runs. Its reply stores the email, id and name and sends the Facebook login. Cancel and error
	 * only hide the loader.
	 */
	public final void startFacebookLogin() {
		loginManager = LoginManager.getInstance();

		loginManager.logInWithReadPermissions(this,
				Arrays.asList(new String[] { "public_profile", "user_friends",
						"email" }));
		loginManager.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public final void onCancel() {
						Logger.log("FACEBOOK ONCANCEL");
						hideLoader();
					}

					@Override
					public final void onError(FacebookException error) {
						Logger.log((new StringBuilder(
								"FACEBOOK ONEmyDataOR:: "))
								.append(error.getMessage()).toString());
						hideLoader();
					}

					@Override
					public final void onSuccess(LoginResult result) {
						PreferenceManager.setSessionKey(result
								.getAccessToken().getToken());
						GraphRequest request = GraphRequest.newMeRequest(
								AccessToken.getCurrentAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									public final void onCompleted(JSONObject object, GraphResponse response) {
										hideLoader();
										try {
											JSONObject json;
											if (object == null) {
												Toast.makeText(
														getApplicationContext(),
														"There is error with your facebook account",
														Toast.LENGTH_SHORT)
														.show();
												return;
											}
											json = object;
											// A missing email is stored as an empty string, so an
											// address saved earlier is overwritten rather than
											// reused.
											if (json.has("email")
													&& json.getString("email") != null)
												PreferenceManager
														.setEmail(json
																.getString("email"));
											else
												PreferenceManager
														.setEmail("");
											String temp = json.getString("id");

											String nameplayer = json.getString("name");
											new StringBuilder(
													"https://graph.facebook.com/")
													.append(temp)
													.append("/picture?width=250&height=250");
											PreferenceManager.setFacebookId(temp);
											PreferenceManager.setPlayerName(nameplayer);
											Logger.log("<<<< FACEBOOK LOGIN >>>>>>>>>>>>");
											sendFacebookLogin(
													temp,
													PreferenceManager
															.getPlayerName(),
													PreferenceManager
															.getEmail(),
													PreferenceManager
															.getSessionKey(),
													new JSONArray());
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(getApplicationContext(),
													"There is error with your facebook account",
													Toast.LENGTH_SHORT).show();
											hideLoader();
										}
									}
								});
						Bundle parameters = new Bundle();
						parameters.putString("fields",
								"id,name,email,gender,birthday");
						request.setParameters(parameters);
						request.executeAsync();

					}

				});

	}

	/**
	 * This forwarding is what delivers the Facebook login result to the callback registered in
	 * startFacebookLogin.
	 */
	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
		callbackManager.onActivityResult(i, j, intent);
	}

	/**
	 * Example: with the first three permissions granted and the fourth missing, the loop requests
	 * the fourth with code 3004, leaves permissionIndex at 4 and returns. Once the index passes
	 * the end, a GUEST extra posts opcode 35 and anything else requests the server list.
	 */
	final void requestPermissions() {
		// Asks for one missing permission at a time; onRequestPermissionsResult resumes the loop
		while (permissionIndex <= requiredPermissions.length - 1) {
			// checkSelfPermission returns 0 for a granted permission, so any other value means it
			// must be requested.
			if (checkSelfPermission(requiredPermissions[permissionIndex]) != 0) {
				Logger.log((new StringBuilder(
						"Current app does not have "))
						.append(requiredPermissions[permissionIndex]).append(" permission")
						.toString());
				requestPermissions(new String[] { requiredPermissions[permissionIndex] },
						permissionRequestCodes[permissionIndex]);
				// Advanced before returning, so a granted result continues with the next
				// permission.
				permissionIndex++;
				return;
			} else {
				Logger.log((new StringBuilder(
						"Current app have "))
						.append(requiredPermissions[permissionIndex]).append(" permission")
						.toString());
				permissionIndex++;
			}
		}
		if (getIntent().hasExtra("GUEST"))
		{
			android.os.Message msg = new Message();
			msg.what = 35;
			messageHandler.sendMessage(msg);
		}
		else
		{
			requestChooseServer(4);	
		}
	}

	/**
	 * Only the first result is examined, matching the one-permission requests. A grant continues
	 * the loop. A denial steps permissionIndex back to the denied permission and shows a
	 * non-cancelable dialog whose OK button asks again, so the loop does not move past a denied
	 * permission.
	 */
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int grantResults[]) {

		if (grantResults.length > 0 && grantResults[0] == 0) {
			Logger.log((new StringBuilder(String
					.valueOf(permissions[0])))
					.append("Permission Granted").toString());

			requestPermissions();
		} else {
			Logger.log((new StringBuilder(String
					.valueOf(requiredPermissions[permissionIndex - 1])))
					.append("Permission Denied").toString());
			// Example: denying the request sent at index 3 left permissionIndex at 4; it goes back
			// to 3, so the next requestPermissions asks for the same permission.
			permissionIndex = permissionIndex - 1;
			// The dialog is built once and reused for later denials; only its message is set each
			// time.
			if (permissionDialog == null) {
				permissionDialog = new Dialog(this,
						R.style.Theme_Transparent);
				permissionDialog.setContentView(R.layout.activity_dialog);
				permissionDialog.setCancelable(false);
				TextView title = (TextView) permissionDialog
						.findViewById(R.id.dialog_title);
				title.setTypeface(appState.boldTypeface);
				permissionMessage = (TextView) permissionDialog
						.findViewById(R.id.dialog_message);
				permissionMessage.setTypeface(appState.boldTypeface);
				TextView button = (TextView) permissionDialog
						.findViewById(R.id.dialog_btn1);
				TextView button2 = (TextView) permissionDialog
						.findViewById(R.id.dialog_btn2);
				
				button.setTypeface(appState.boldTypeface);
				button2.setTypeface(appState.boldTypeface);
				button.setText(getResources().getString(R.string.OK));
				button2.setText(getResources().getString(R.string.Cancel));
				title.setText("Stop");
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(36));
				permissionMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(30));
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));
				button2.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));
				button2.setVisibility(View.GONE);

				FrameLayout.LayoutParams frameParams;
				frameParams = (FrameLayout.LayoutParams) permissionDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
				frameParams.height = scaleHeight(360);
				frameParams.width = scaleWidth(600);
				LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) permissionDialog.findViewById(R.id.dialog_line).getLayoutParams();
				lineParams.height = scaleHeight(8);
				lineParams.width = scaleWidth(400);
				FrameLayout.LayoutParams msgParams = (FrameLayout.LayoutParams) permissionDialog.findViewById(R.id.dialog_message).getLayoutParams();
				msgParams.rightMargin = scaleWidth(10);
				msgParams.leftMargin = scaleWidth(10);
				
				FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) permissionDialog.findViewById(R.id.dialog_linear).getLayoutParams();
				linearParams.bottomMargin = scaleWidth(30);
				
				LinearLayout.LayoutParams btnParams1 = (LinearLayout.LayoutParams) permissionDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
				btnParams1.width = scaleWidth(152);
				btnParams1.height = scaleHeight(60);
				
				LinearLayout.LayoutParams btnParams2 = (LinearLayout.LayoutParams) permissionDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
				btnParams2.width = scaleWidth(152);
				btnParams2.height = scaleHeight(60);
				btnParams2.leftMargin = scaleWidth(30);
				
				LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) permissionDialog.findViewById(R.id.dialog_title).getLayoutParams();
				titleParams.topMargin = scaleHeight(30);
				
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Asks again before dismissing; a new denial comes back through
						// onRequestPermissionsResult and shows the same dialog.
						requestPermissions();
						if (permissionDialog != null) {
							if (permissionDialog.isShowing())
								permissionDialog.dismiss();
						}
					}

				});
			}
			permissionMessage
					.setText("Rummy needs minimum following permissions to proceed. \n\nManage Phone State\nRead Account Information\nExternal Storage Access\nPlease go back and grant those permissions. Your data is safe and secure with us!");

			if (!isFinishing()) {
				if (permissionDialog != null) {
					if (!permissionDialog.isShowing()) {
						permissionDialog.show();
					}

				}
			}

		}
	}

	/**
	 * Hides the progress dialog on the calling thread. Exceptions, including the one from a null
	 * progressDialog after onDestroy, are only logged.
	 */
	public final void hideLoader() { 
		try {
			progressDialog.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from the worker thread and from SDK callbacks.
	 */
	private void showLoader(final String message) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					Logger.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: "+message);
					progressDialog.showMessage((new StringBuilder(String
							.valueOf(message))).toString());
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches moreGameUrl in the background with fetchUrl, then stores the text, which is empty on
	 * failure, in appState.userName on the UI thread.
	 */
	final class MoreGamesFetcher extends AsyncTask {

		protected final Object doInBackground(Object aobj[]) {
			return Login.fetchUrl(((String[]) aobj)[0]);
		}

		protected final void onPostExecute(Object obj) {
			String string = (String) obj;
			appState.userName = string;
			Logger.log((new StringBuilder("MORE GAME DATA : ")).append(
					appState.userName).toString());
		}

	}

}
