/*
 * Drives the static OnlineService portal client against a PortalServer started before each test,
 * covering account registration, login, password recovery, file upload and download, and data and
 * service publishing. OnlineService is initialised with the application and then called only
 * through static methods, so login state carries from one call to the next within a test. Every
 * callback reports into the shared got reference as a string prefixed ok or error, or as a Bitmap,
 * and await pumps the main looper until one has arrived. Codes the server would send by mail or
 * SMS are read from its outbox map.
 */
package com.torrerio.onlineservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.torrerio.host.PortalServer;
import com.torrerio.onlineservices.utils.EnumServiceType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	private PortalServer portal;
	private final Context app = RuntimeEnvironment.getApplication();
	private final AtomicReference<Object> got = new AtomicReference<>();
	/**
	 * Maps login outcomes to ok, or to error plus the message, in the same form that cb() answers
	 * use.
	 */
	private final OnlineService.LoginCallback login = new OnlineService.LoginCallback() {
		public void loginFailed(String e) { got.set("error " + e); }
		public void loginSuccess() { got.set("ok"); }
	};

	@Before
	public void setUp() throws Exception {
		portal = new PortalServer().start();
		OnlineService.init(app);
	}

	/**
	 * Polls for up to 20 s, idling the main looper every 10 ms. It returns the answer and clears
	 * got, so each request needs its own await; on timeout it returns null.
	 */
	private Object await() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; got.get() == null && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		return got.getAndSet(null);
	}

	private OnlineCallBack.CallBackString cb() {
		return new OnlineCallBack.CallBackString() {
			public void onSucceed(String s) { got.set("ok " + s); }
			public void onError(String e) { got.set("error " + e); }
		};
	}

	/** The "content" array of a list answer. */
	private JSONArray content() throws Exception {
		// Drops the three-character ok prefix before parsing, so it works only on a success
		// answer; an error answer leaves text that is not JSON, and parsing throws.
		return new JSONObject(((String) await()).substring(3)).getJSONArray("content");
	}

	@Test
	public void registerLoginAndLogout() throws Exception {
		OnlineService.registerWithEmail("bob@mail.example", "bob", "pw2", cb());
		assertEquals("ok 验证邮件已发送到邮箱", await());
		// A second registration with the same address but a new nickname is refused because the
		// address is already registered.
		OnlineService.registerWithEmail("bob@mail.example", "bobby", "pw2", cb());
		assertEquals("error 邮箱已注册", await());
		OnlineService.sendSMSVerifyCodeWithPhoneNumber("13900001111", cb());
		assertEquals("ok 验证码发送成功", await());
		// The SMS code the server issued for this number is taken from its outbox and has to be
		// passed to registration.
		OnlineService.registerWithPhone("13900001111", "carol", portal.outbox.get("13900001111"), "pw3", cb());
		assertEquals("ok 注册成功", await());

		OnlineService.login("bob@mail.example", "pw2", login);
		assertEquals("ok", await());
		// A newly constructed OnlineService still reports the registered nickname, so the value
		// comes from state stored by the static login rather than from the instance.
		assertEquals("bob", new OnlineService(app).getNickName());
		OnlineService.logout(cb());
		assertEquals("ok 注销成功", await());
		// Logout leaves the stored secret key as an empty string rather than removing it, so the
		// null default is not what comes back.
		assertEquals("", OnlineService.mSharedPreferences.getString("onlineSecretKey", null));

		OnlineService.loginByPhoneNumber("13900001111", "pw3", login);
		assertEquals("ok", await());
		assertEquals("carol", new OnlineService(app).getNickName());
		// The phone user must log in with its own password; the other user's password is rejected.
		OnlineService.loginByPhoneNumber("13900001111", "pw2", login);
		assertEquals("error 登录失败", await());
	}

	@Test
	public void recoverPasswordThenLogin() throws Exception {
		portal.addUser("dave", "dave@mail.example", null, "old");
		OnlineService.verifyCodeImage(new OnlineCallBack.CallBackBitmap() {
			public void onSucceed(Bitmap b) { got.set(b); }
			public void onError(String e) { got.set(e); }
		});
		// The captcha image must be 64 pixels wide; the server keeps the captcha text under the
		// key captcha in its outbox.
		assertEquals(64, ((Bitmap) await()).getWidth());
		// The four recovery steps run in this order: captcha and address, then a request that
		// mails a security code, then that code, then the new password. The later steps take no
		// account argument, so they depend on state from the earlier ones. Appending 0 to the
		// mailed code makes it wrong, and it is refused before the right code is accepted.
		OnlineService.retrievePassword(portal.outbox.get("captcha"), "dave@mail.example", false, cb());
		assertEquals("ok 提交验证码成功", await());
		OnlineService.retrievePasswordSecond(cb());
		assertEquals("ok 发送安全码成功", await());
		OnlineService.retrievePasswordThird(portal.outbox.get("dave@mail.example") + "0", cb());
		assertEquals("error 安全码输入错误", await());
		OnlineService.retrievePasswordThird(portal.outbox.get("dave@mail.example"), cb());
		assertEquals("ok 安全码验证成功", await());
		OnlineService.retrievePasswordFourth("new1", cb());
		assertEquals("ok 修改密码成功", await());
		// After the reset the old password fails and the new one works.
		OnlineService.login("dave", "old", login);
		assertEquals("error 用户名或用户密码错误", await());
		OnlineService.login("dave", "new1", login);
		assertEquals("ok", await());
	}

	@Test
	public void uploadAndDownloadKeepTheBytes() throws Exception {
		portal.addUser("erin", "erin@mail.example", null, "pw");
		byte[] bytes = new byte[20000];
		// A fixed seed makes the 20000 random bytes the same on every run.
		new Random(7).nextBytes(bytes);
		File up = new File(app.getFilesDir(), "up.zip"), down = new File(app.getFilesDir(), "down/parks.zip");
		Files.write(up.toPath(), bytes);
		int[] last = new int[2];
		UpLoadFile.UpLoadListener upLoadListener = new UpLoadFile.UpLoadListener() {
			public void getProgress(int p) { last[0] = p; }
			public void onFailure() { got.set("failed"); }
			public void onComplete() { got.set("uploaded"); }
		};
		// Uploading before any login reports onFailure.
		OnlineService.uploadFile("parks", up.getPath(), upLoadListener);
		assertEquals("failed", await());
		OnlineService.login("erin", "pw", login);
		assertEquals("ok", await());
		OnlineService.uploadFile("parks", up.getPath(), upLoadListener);
		assertEquals("uploaded", await());
		// Progress ends at 100, and the server stores the bytes unchanged under the user and the
		// data name plus .zip.
		assertEquals(100, last[0]);
		assertArrayEquals(bytes, portal.bytes("erin", "parks.zip"));

		// The test never creates the down directory, yet reading the file afterwards must succeed.
		OnlineService.downloadFile(app, "parks", down.getPath(), new DownLoadFile.DownLoadListener() {
			public void getProgress(int p) { last[1] = p; }
			public void onComplete() { got.set("downloaded"); }
			public void onFailure() { got.set("failed"); }
		});
		assertEquals("downloaded", await());
		assertEquals(100, last[1]);
		assertArrayEquals(bytes, Files.readAllBytes(down.toPath()));
		// The server records each download request's Range header: the first request had none and
		// the second asked for the range shown.
		assertEquals(Arrays.asList(null, "bytes=0-39998"), portal.ranges);
	}

	@Test
	public void publishShareUnpublishAndDelete() throws Exception {
		portal.addUser("erin", "erin@mail.example", null, "pw");
		// addData returns the new data id, which is used later to change visibility and to publish
		// by id.
		int roads = portal.addData("erin", "roads.zip", new byte[] {1, 2}, 0);
		portal.addData("erin", "lakes.zip", new byte[] {3}, 0);
		portal.addData("frank", "farms.zip", new byte[] {4}, 0);
		OnlineService.login("erin", "pw", login);
		assertEquals("ok", await());
		// Only the logged-in user's data is listed, so the other user's farms.zip is not counted.
		OnlineService.getDataList(1, 10, cb());
		assertEquals(2, content().length());

		OnlineService.publishService("roads", EnumServiceType.RESTMAP, cb());
		assertEquals("ok 发布成功", await());
		OnlineService.getServiceList(1, 10, cb());
		// A published service is named after the data and the service type, joined by an
		// underscore.
		assertEquals("roads_RESTMAP", content().getJSONObject(0).getString("resTitle"));
		OnlineService.changeServiceVisiblityByName("roads_RESTMAP", true, cb());
		assertEquals("ok 改变数据状态成功", await());
		OnlineService.changeDataVisiblityByName("roads", true, cb());
		assertEquals("ok 改变数据状态成功", await());
		OnlineService.getServiceList(1, 10, cb());
		// Making the service public adds a GUEST entry to its authorize setting.
		assertEquals("GUEST", content().getJSONObject(0).getJSONArray("authorizeSetting").getJSONObject(0).getString("entityName"));
		// The all-user list shows public data only: roads.zip appears after being made public by
		// name and disappears after being made private by id.
		OnlineService.getAllUserDataList(1, cb());
		assertEquals("roads.zip", content().getJSONObject(0).getString("fileName"));
		OnlineService.changeDataVisiblity(String.valueOf(roads), false, cb());
		assertEquals("ok 改变数据状态成功", await());
		OnlineService.getAllUserDataList(1, cb());
		assertEquals(0, content().length());

		// A service is deleted once by data name and type and once by its full service name; after
		// both, the service list is empty.
		OnlineService.deleteService("roads", EnumServiceType.RESTMAP, cb());
		assertEquals("ok 删除成功", await());
		OnlineService.publishServiceById(String.valueOf(roads), EnumServiceType.RESTDATA, cb());
		assertEquals("ok 发布成功", await());
		OnlineService.deleteServiceByName("roads_RESTDATA", cb());
		assertEquals("ok 删除成功", await());
		OnlineService.getServiceList(1, 10, cb());
		assertEquals(0, content().length());
		// Deleting the data named lakes removes lakes.zip and leaves roads.zip as the only data.
		OnlineService.deleteData("lakes", cb());
		assertEquals("ok 删除成功", await());
		OnlineService.getDataList(1, 10, cb());
		JSONArray left = content();
		assertEquals(1, left.length());
		assertEquals("roads.zip", left.getJSONObject(0).getString("fileName"));
	}
}
