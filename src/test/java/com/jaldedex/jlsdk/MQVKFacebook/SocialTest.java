/*
 * Robolectric tests of the VK and Facebook flows in MyVK, MyFacebook and VKInviteActivity, and of
 * the login screen's VK and Facebook rows. setUp replaces the JVM's ProxySelector so every
 * connection is recorded in calls, then signs both SDKs out; tearDown restores the selector. Each
 * flow is started through initSDK.SDKManager() and the started screen is opened. The SDK's answer
 * is then delivered by hand through receiveResult or the initSDK callbacks, while real network
 * calls fail and surface as errors. underBinderLimit checks that an Intent carrying a photo stays
 * parcelable.
 */
package com.jaldedex.jlsdk.MQVKFacebook;

import static com.jaldedex.jlsdk.SdkTestSupport.open;
import static com.jaldedex.jlsdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.jaldedex.accountserver.AccountServer;
import com.jaldedex.jlsdk.JLAccountInfo;
import com.jaldedex.jlsdk.JLMainActivity;
import com.jaldedex.jlsdk.R;
import com.jaldedex.jlsdk.SDKManager;
import com.jaldedex.jlsdk.SdkTestSupport;
import com.jaldedex.jlsdk.utils.SPUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKOpenAuthDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * VK and Facebook through their real SDKs. Their servers are out of reach: each SDK's network leg is
 * watched (which VK API method went out) and its answer is handed over as the SDK hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/** host + path of every HTTP(S) connection opened, seen through the JVM's ProxySelector. */
	private final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * The ProxySelector in place before setUp, put back in tearDown so later tests get the JVM
	 * default.
	 */
	private ProxySelector saved;
	private Activity game;

	@Before
	public void setUp() {
		saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Each HTTP(S) connection asks the selector before connecting, so this records it;
				// NO_PROXY lets it connect directly.
				calls.add(uri.getHost() + uri.getPath());
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		// Registers Facebook's init provider under this authority, so the Facebook SDK is
		// initialised as it would be at app start.
		Robolectric.setupContentProvider(FacebookInitProvider.class, "com.jaldedex.jlsdk.FacebookInitProvider");
		// Clears the Facebook and VK sessions so each test starts signed out of both.
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		VKSdk.logout();
		game = Robolectric.setupActivity(Activity.class);
		// INTERNET is granted so the SDKs go on to their network calls.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(saved);
	}

	/** VK's sign-in page hands the token (or the cancel) to VKServiceActivity (as VKOpenAuthDialog does), which answers MyVK. */
	private void signInToVk(Activity myVk, int result) {
		// MyVK's VK login is a startActivityForResult with the Authorization request code.
		IntentForResult login = shadowOf(myVk).getNextStartedActivityForResult();
		assertEquals(VKServiceActivity.VKServiceType.Authorization.getOuterCode(), login.requestCode);
		VKServiceActivity service = open(VKServiceActivity.class, login.intent);
		// Hands VKServiceActivity the token string, or null for a cancel, as the sign-in dialog's
		// result. It stores the token (user_id=42 becomes userId "42") and sets its own result,
		// which is passed back to MyVK.
		service.onActivityResultPublic(login.requestCode, result, result != Activity.RESULT_OK ? null : new Intent()
				.putExtra(VKOpenAuthDialog.VK_EXTRA_TOKEN_DATA, "access_token=vk-token&user_id=42&expires_in=0"));
		shadowOf(myVk).receiveResult(login.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
	}

	@Test
	public void vkLoginResultReachesUsersGet() throws Exception {
		final List<VKAccessToken> tokens = new ArrayList<>();
		initSDK.SDKManager().setVKlogin(game, new initSDK.onMQVKLoginListener() {
			@Override
			public void process(VKAccessToken token, VKResponse response) {
				tokens.add(token);
			}
		});
		final MyVK vk = open(MyVK.class, shadowOf(game).getNextStartedActivity());
		signInToVk(vk, Activity.RESULT_OK);
		assertEquals("42", VKAccessToken.currentToken().userId);
		// users.get goes to VK's API; out of reach here, so its error is shown and MyVK closes
		waitFor(() -> vk.isFinishing());
		// users.get really left through the JVM, so the selector saw it; its failure shows as a
		// VKError toast, and the listener is never called.
		assertTrue(calls.toString(), calls.contains("api.vk.com/method/users.get"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("VKError"));
		assertTrue(tokens.isEmpty());
	}

	@Test
	public void facebookLoginAndPhotoShare() throws Exception {
		final List<String> logins = new ArrayList<>();
		initSDK.SDKManager().setFacebook(game, new initSDK.onMQFacebookListener() {
			@Override
			public void Process(Profile profile, String token) {
				logins.add(profile.getName() + "/" + token);
			}
		});
		MyFacebook fb = open(MyFacebook.class, shadowOf(game).getNextStartedActivity());
		IntentForResult login = shadowOf(fb).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), login.requestCode);
		// Facebook's login answer, as LoginFragment returns it; the Graph API's profile set as the SDK sets it
		Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		// LoginClient.Result is internal to the Facebook SDK; its static createTokenResult,
		// reached by reflection, builds the success result LoginFragment returns.
		Method result = Class.forName("com.facebook.login.LoginClient$Result")
				.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
		result.setAccessible(true);
		// The arguments are token, application id, user id and permissions; application id
		// 1234567890 reappears in the share content provider's authority.
		AccessToken token = new AccessToken("fb-token", "1234567890", "77", Arrays.asList("public_profile"),
				null, null, null, null, null);
		// The profile is set before the result arrives, so the listener receives "Anna
		// Smith/fb-token".
		Profile.setCurrentProfile(new Profile("77", "Anna", null, "Smith", "Anna Smith", null));
		shadowOf(fb).receiveResult(login.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
		assertEquals(Arrays.asList("Anna Smith/fb-token"), logins);
		assertTrue(fb.isFinishing());

		// share: the web share dialog with the photo; its answers go back as FacebookDialogFragment sends them
		final List<Integer> codes = new ArrayList<>();
		Bundle posted = new Bundle();
		posted.putString("post_id", "1");
		// Three dialog answers (posted with a post_id, cancelled, failed) that the share listener
		// turns into 0, -1 and -2 in that order.
		Object[][] answers = {{Activity.RESULT_OK, posted, null},
				{Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException()},
				{Activity.RESULT_CANCELED, null, new FacebookException("failed")}};
		Bitmap photo = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888); // full size: too large for an Intent
		for (Object[] answer : answers) {
			initSDK.SDKManager().setFacebookShare(game, photo,
					new initSDK.onMqFacebookShareLinstener() {
						@Override
						public void Process(int code) {
							codes.add(code);
						}
					});
			// The photo is 1080 x 1920 x 4 bytes, about 8 MB, yet the starting Intent must stay
			// under 1 MB, so the photo cannot travel inside it.
			MyFacebook share = open(MyFacebook.class, underBinderLimit(shadowOf(game).getNextStartedActivity()));
			IntentForResult dialog = shadowOf(share).getNextStartedActivityForResult();
			assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
			// The dialog gets the photo as a FacebookContentProvider URI for app id 1234567890,
			// not as bytes.
			assertTrue(String.valueOf(dialog.intent.getExtras()),
					String.valueOf(dialog.intent.getExtras()).contains("content://com.facebook.app.FacebookContentProvider1234567890/"));
			shadowOf(share).receiveResult(dialog.intent, (Integer) answer[0],
					NativeProtocol.createProtocolResultIntent(dialog.intent, (Bundle) answer[1], (FacebookException) answer[2]));
			assertTrue(share.isFinishing());
		}
		assertEquals(Arrays.asList(0, -1, -2), codes);
	}

	@Test
	public void vkShareAndInviteLogInFirstWithoutSession() throws Exception {
		final List<Integer> shared = new ArrayList<>();
		final List<List<VKInviteBase>> lists = new ArrayList<>();
		initSDK.onMQVKShareLinstener shareListener = new initSDK.onMQVKShareLinstener() {
			@Override
			public void process(int code) {
				shared.add(code);
			}
		};
		Bitmap photo = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		// no session: VK's login first; cancelled there, the share answers -1
		initSDK.SDKManager().setVKShare(game, "title", "link", photo, "http://example.org/", shareListener);
		MyVK cancelled = open(MyVK.class, shadowOf(game).getNextStartedActivity());
		// A cancelled VK login ends the share with -1 and closes MyVK.
		signInToVk(cancelled, Activity.RESULT_CANCELED);
		assertTrue(cancelled.isFinishing());
		// signed in, the share resumes when users.get answers (out of reach here: -2)
		initSDK.SDKManager().setVKShare(game, "title", "link", photo, "http://example.org/", shareListener);
		final MyVK share = open(MyVK.class, shadowOf(game).getNextStartedActivity());
		signInToVk(share, Activity.RESULT_OK);
		waitFor(() -> share.isFinishing());
		assertTrue(calls.contains("api.vk.com/method/users.get"));

		// with the session: the share dialog with the full-size photo, and the friend list request
		initSDK.SDKManager().setVKShare(game, "title", "link", photo, "http://example.org/", shareListener);
		// With a session the share opens at once; its Intent still stays under 1 MB, while MyVK
		// holds the very Bitmap object in mBitmap.
		MyVK share2 = open(MyVK.class, underBinderLimit(shadowOf(game).getNextStartedActivity()));
		Field shown = MyVK.class.getDeclaredField("mBitmap");
		shown.setAccessible(true);
		assertSame(photo, shown.get(share2));
		// The VK share dialog is added as a fragment under the tag VK_SHARE_DIALOG.
		assertNotNull(share2.getFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));
		initSDK.SDKManager().setVKInviteList(game, new initSDK.onMQVKInviteListLinstener() {
			@Override
			public void InviteProcess(List<VKInviteBase> list) {
				lists.add(list);
			}
		});
		final MyVK invite = open(MyVK.class, shadowOf(game).getNextStartedActivity());
		waitFor(() -> invite.isFinishing());
		assertTrue(calls.contains("api.vk.com/method/apps.getFriendsList"));
		// apps.getFriendsList fails here, so the invite list listener gets one call, with null.
		assertEquals(1, lists.size());
		assertNull(lists.get(0));
		// -1 comes from the cancelled share and -2 from the failed users.get; the third share only
		// opened its dialog.
		assertEquals(Arrays.asList(-1, -2), shared);
	}

	/** An Intent that starts a screen must stay under Binder's 1 MB. */
	private static Intent underBinderLimit(Intent started) {
		// Parcels the whole Intent as Binder would and requires dataSize < 1 << 20, that is
		// 1,048,576 bytes; the size is the failure message.
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		assertTrue(String.valueOf(parcel.dataSize()), parcel.dataSize() < 1 << 20);
		return started;
	}

	/**
	 * Builds one friend row as MyVK builds them; the photo URL is on the local host, so no outside
	 * host is contacted.
	 */
	private static VKInviteBase friend(String id, boolean invite, String text) {
		VKInviteBase f = new VKInviteBase();
		f.setId(id);
		f.setFirst_name("Ivan");
		f.setLast_name(id);
		f.setPhoto("http://127.0.0.1:9/none.jpg");
		f.setInvite(invite);
		f.setBtntext(text);
		return f;
	}

	@Test
	public void inviteScreenSendsInvites() throws Exception {
		final List<String> sent = new ArrayList<>();
		SDKManager.getInstance().VKInvite(game, new SDKManager.OnVkInviteListener() {
			@Override
			public void process(String info) {
				sent.add(info);
			}
		});
		// puid 42 is the inviter id that appears in the success message.
		SPUtils.put(game, "puid", "42");
		VKInviteActivity screen = open(VKInviteActivity.class, new Intent(game, VKInviteActivity.class));
		// The invite screen first starts MyVK to fetch friends; the list is then handed over as
		// MyVK hands it.
		assertEquals(MyVK.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// the list MyVK builds from apps.getFriendsList ("invite", then "request")
		initSDK.SDKManager().SetVKInviteListCallback(new ArrayList<>(Arrays.asList(
				friend("101", true, "Invite"), friend("102", true, "Invite"), friend("103", false, "Downloaded"))));
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recy_invite_list);
		// RecyclerView creates its rows only after measure and layout; 480 x 800 is room for all
		// three rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("Ivan101", ((TextView) list.getChildAt(0).findViewById(R.id.tv_invite_name)).getText().toString());
		Button third = (Button) list.getChildAt(2).findViewById(R.id.btn_invite_button);
		assertEquals("Downloaded", third.getText().toString());
		// A friend with invite false shows its text on a disabled button.
		assertFalse(third.isEnabled());

		// apps.sendRequest goes to VK's API; unreachable here, it comes back as the error -2
		list.getChildAt(1).findViewById(R.id.btn_invite_button).performClick();
		waitFor(() -> sent.size() == 1);
		assertTrue(calls.contains("api.vk.com/method/apps.sendRequest"));
		// On failure the message has code -2 and empty invite and be_invited fields.
		assertTrue(sent.get(0).startsWith("{\"code\":\"-2\",\"data\":{\"invite\":\"\",\"be_invited\":\"\"}"));
		assertEquals("Failed to send the invitation", ShadowToast.getTextOfLatestToast());

		// success, as the SDK's onComplete answers it
		Button first = (Button) list.getChildAt(0).findViewById(R.id.btn_invite_button);
		first.performClick();
		// Delivers success for the first row's request directly. The message pairs puid 42 with
		// friend 101, and that row turns into a disabled "Invitation sent".
		initSDK.SDKManager().SetVKInviteCallback(initSDK.SUCCESS, "{\"response\":1}");
		assertEquals("{\"code\":\"0\",\"data\":{\"invite\":\"42\",\"be_invited\":\"101\"},\"message\":\"\"}", sent.get(1));
		// A second layout rebinds the changed row before it is read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		first = (Button) list.getChildAt(0).findViewById(R.id.btn_invite_button);
		assertEquals("Invitation sent", first.getText().toString());
		assertFalse(first.isEnabled());
		waitFor(() -> sent.size() == 3); // that request's own network failure, so nothing is left running
	}

	/**
	 * Lists each request whose cmd ends in Third as cmd:pid:nickname:ptoken, so the order of
	 * login, update and bind compares as one list.
	 */
	private static List<String> thirdPartyCalls(AccountServer server) {
		List<String> cmds = new ArrayList<>();
		for (Map<String, String> r : server.requests) {
			if (r.get("cmd").endsWith("Third")) cmds.add(r.get("cmd") + ":" + r.get("pid") + ":" + r.get("nickname") + ":" + r.get("ptoken"));
		}
		return cmds;
	}

	@Test
	public void loginScreenVkAndFacebookRows() throws Exception {
		AccountServer server = SdkTestSupport.startServerAndInit(game);
		// Overlays are allowed so each login can finish without the overlay prompt.
		ShadowSettings.setCanDrawOverlays(true);
		final List<JLAccountInfo> accounts = new ArrayList<>();
		SDKManager.OnLoginProcessListener listener = (type, info) -> accounts.add(info);
		SdkTestSupport.login(game, "0", listener);
		JLMainActivity main = open(JLMainActivity.class, shadowOf(game).getNextStartedActivity());
		main.findViewById(R.id.rlt_thirdparty_vk).performClick();
		assertEquals(MyVK.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// what MyVK hands over after VK's login and users.get
		Map<String, String> params = new HashMap<>();
		params.put("access_token", "vk-token");
		params.put("user_id", "42");
		VKResponse response = new VKResponse();
		response.json = new JSONObject("{\"response\":[{\"id\":42,\"first_name\":\"Ivan\",\"last_name\":\"Petrov\",\"photo\":\"http://example.org/a.jpg\"}]}");
		// setVKCallback is where MyVK hands over the token and the users.get response; Ivan Petrov
		// reaches the server as nickname IvanPetrov.
		initSDK.SDKManager().setVKCallback(VKAccessToken.tokenFromParameters(params), response);
		waitFor(() -> accounts.size() == 1);
		assertEquals("VK", accounts.get(0).getPartnerId());
		assertEquals("42", accounts.get(0).getPartnerUid());
		// LoginByThird and BindByThird carry the token, and UpdateByThird carries the joined name.
		assertEquals(Arrays.asList("BI.SDKApi.LoginByThird:VK:null:vk-token", "BI.SDKApi.UpdateByThird:VK:IvanPetrov:null",
				"BI.SDKApi.BindByThird:VK:null:vk-token"), thirdPartyCalls(server));
		assertEquals("BindByThird", SPUtils.getAll(game).get("login"));
		assertEquals("VK", SPUtils.getAll(game).get("pid"));
		assertTrue(main.isFinishing());

		// LogOff clears the stored login, so the second login shows the rows instead of logging in
		// by itself.
		SDKManager.getInstance().LogOff(game);
		SdkTestSupport.login(game, "0", listener);
		main = open(JLMainActivity.class, shadowOf(game).getNextStartedActivity());
		main.findViewById(R.id.rlt_thirdparty_facebook).performClick();
		assertEquals(MyFacebook.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// what MyFacebook hands over after Facebook's login
		initSDK.SDKManager().setCallback(new Profile("77", "Anna", null, "Smith", "Anna Smith", null), "fb-token");
		waitFor(() -> accounts.size() == 2);
		assertEquals("Facebook", accounts.get(1).getPartnerId());
		assertEquals("77", accounts.get(1).getPartnerUid());
		assertEquals(Arrays.asList("BI.SDKApi.LoginByThird:Facebook:null:fb-token", "BI.SDKApi.UpdateByThird:Facebook:AnnaSmith:null",
				"BI.SDKApi.BindByThird:Facebook:null:fb-token"), thirdPartyCalls(server).subList(3, 6));
		assertEquals("Facebook", SPUtils.getAll(game).get("pid"));
		server.stop();
	}
}
