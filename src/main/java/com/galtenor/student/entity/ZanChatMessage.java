/*
 * Carries two strings through the IM library. encode writes them as a UTF-8 JSON object and the
 * byte-array constructor reads them back. writeToParcel and CREATOR copy the same two fields in
 * the same order for Parcel transport. The MessageTag registers the type name with the ISCOUNTED
 * flag.
 */
package com.galtenor.student.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Custom IM message: zanType says what is shared (course, article, like...), zanExtra carries its
 * JSON payload as a string.
 */
@MessageTag(value = "app:ZanChatMsg", flag = MessageTag.ISCOUNTED)
public class ZanChatMessage extends MessageContent {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private String zanType;
	private String zanExtra;

	public ZanChatMessage() {
	}

	public ZanChatMessage(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, UTF8));
			// A missing key leaves its field null instead of throwing; malformed JSON is only
			// printed, which leaves both fields null.
			zanType = json.has("zanType") ? json.getString("zanType") : null;
			zanExtra = json.has("zanExtra") ? json.getString("zanExtra") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] encode() {
		JSONObject json = new JSONObject();
		try {
			// putOpt skips null values, so a null field is simply absent from the encoded JSON and
			// decodes back to null.
			json.putOpt("zanType", zanType);
			json.putOpt("zanExtra", zanExtra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString().getBytes(UTF8);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads these back in exactly this order; changing one side requires
		// changing the other.
		dest.writeString(zanType);
		dest.writeString(zanExtra);
	}

	public static final Parcelable.Creator<ZanChatMessage> CREATOR = new Parcelable.Creator<ZanChatMessage>() {
		@Override
		public ZanChatMessage createFromParcel(Parcel source) {
			ZanChatMessage msg = new ZanChatMessage();
			msg.zanType = source.readString();
			msg.zanExtra = source.readString();
			return msg;
		}

		@Override
		public ZanChatMessage[] newArray(int size) {
			return new ZanChatMessage[size];
		}
	};

	public String getZanType() {
		return zanType;
	}

	public void setZanType(String zanType) {
		this.zanType = zanType;
	}

	public String getZanExtra() {
		return zanExtra;
	}

	public void setZanExtra(String zanExtra) {
		this.zanExtra = zanExtra;
	}
}
