/*
 * Sends one login request through HttpUtil.postTaskJson and records, through a single callback,
 * the order of the start, success or error, and end calls. Each test then compares that trace with
 * an expected string.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The request envelope every screen rests on: the order of the callbacks and the error codes. */
public class HttpUtilTest extends AppTestBase {

	/**
	 * The callback and the tests share this trace. The end entry has no trailing space, so a
	 * finished call reads "start success:1 end", and tests wait until the trace ends with "end".
	 */
	private final StringBuilder calls = new StringBuilder();

	private final TaskHttpCallBack<SuperMember> callback = new TaskHttpCallBack<SuperMember>() {
		public void start(int tag) {
			calls.append("start ");
		}

		public void success(int tag, TaskResult<SuperMember> json) {
			calls.append("success:").append(json.code).append(' ');
		}

		public void error(int tag, String desc) {
			calls.append("error:").append(desc).append(' ');
		}

		public void end(int tag) {
			calls.append("end");
		}
	};

	private void post(String url) throws Exception {
		JSONObject body = new JSONObject().put("mobile", "13800000001").put("password", "bad");
		// Tag 7 reaches every callback method, which ignore it here. The TypeToken carries the
		// full generic type, so the answer is parsed as TaskResult of SuperMember.
		HttpUtil.postTaskJson(7, url, body, new TypeToken<TaskResult<SuperMember>>() {}.getType(), callback);
	}

	@Test
	public void refusedAnswerIsStillASuccessWithItsCode() throws Exception {
		post("http://service.example/app/restful/login/memberLogin2Simplify");
		waitFor(() -> calls.toString().endsWith("end"));
		// A refused login with code 1 still arrives as success, not error, so the caller is left
		// to judge the code itself.
		assertEquals("start success:1 end", calls.toString());
	}

	@Test
	public void serverFailureAndNoNetworkGiveErrorCode02() throws Exception {
		post("http://service.example/app/restful/no/suchEndpoint");
		waitFor(() -> calls.toString().endsWith("end"));
		assertEquals("start error:02 end", calls.toString());

		// Clearing the trace lets the second call be compared on its own.
		calls.setLength(0);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		post("http://service.example/app/restful/login/memberLogin2Simplify");
		// There is no wait here: with no active network, the whole start-error-end sequence is
		// expected before postTaskJson returns.
		assertEquals("start error:02 end", calls.toString());
	}
}
