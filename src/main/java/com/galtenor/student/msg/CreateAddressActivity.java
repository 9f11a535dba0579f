/*
 * Lets the user edit a location before it is returned. It starts from the AddressInfo passed as
 * "addr" and the name passed as "loc_name", and fills the name, city-plus-district and address
 * fields. The header's right button writes the trimmed name and address back into that same object
 * and returns it as "addr" with RESULT_OK. setAddrAreaList loads district.json from assets and
 * collects the district names of the city matching the address's adcode. popCity shows those
 * districts on a wheel in a popup, with province and city fixed, and confirming updates
 * locAddress.district and the city label.
 */
package com.galtenor.student.msg;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.entity.AddrArea;
import com.galtenor.student.entity.AddrCity;
import com.galtenor.student.entity.AddrProvince;
import com.galtenor.student.entity.AddressInfo;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.widget.wheel.OnWheelChangedListener;
import com.galtenor.widget.wheel.WheelView;
import com.galtenor.widget.wheel.adapter.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.List;

public class CreateAddressActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_loc_name;
	private EditText et_loc_addr;
	private TextView text_loc_city;
	private AddressInfo locAddress;
	private String[] districts;
	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;
	private WindowManager.LayoutParams p_lp;
	private Window window;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_address);
		findViewById(R.id.ll_city).setOnClickListener(this);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		textUtil.id(R.id.headMiddle).text("创建位置");
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		textUtil.id(R.id.headRight).visible().text("完成").clicked(this);
		et_loc_name = (EditText) findViewById(R.id.et_loc_name);
		text_loc_city = (TextView) findViewById(R.id.text_loc_city);
		et_loc_addr = (EditText) findViewById(R.id.et_loc_addr);
		// The "addr" extra must be present, because its fields are read on the next lines.
		locAddress = (AddressInfo) getIntent().getSerializableExtra("addr");
		// Appending "" turns an absent "loc_name" into the text "null" instead of passing null.
		et_loc_name.setText(getIntent().getStringExtra("loc_name") + "");
		text_loc_city.setText(locAddress.city + locAddress.district);
		et_loc_addr.setText(locAddress.address);
		// The window and its attributes are kept so popCity can dim the window and restore it.
		window = act.getWindow();
		p_lp = window.getAttributes();
		ScreenInfo screen = new ScreenInfo(act);
		// Screen height is used to place the popup toward the bottom of the screen.
		screenHeight = screen.getHeight();
		setAddrAreaList();
	}

	public void setAddrAreaList() {
		// The city id replaces the last two characters of the adcode with "00", so "123456" gives
		// "123400". This runs outside the try, so adcode must have at least two characters.
		String disId = locAddress.adcode;
		String cityId = disId.substring(0, disId.length() - 2) + "00";
		InputStream inputStream = null;
		try {
			inputStream = getResources().getAssets().open("district.json");
			// Reads the whole asset with a single read into a buffer sized by available().
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			String resultString = new String(buffer, "UTF-8");
			Gson gson = new GsonBuilder().create();
			List<AddrProvince> addrProvinceList = gson.fromJson(resultString,
					new TypeToken<List<AddrProvince>>() {
					}.getType());
			for (AddrProvince addrPro : addrProvinceList) {
				for (AddrCity addrCity : addrPro.city) {
					String city_id = addrCity.id;
					// Each city's id is normalized the same way, so "123401" also becomes "123400"
					// and matches.
					String _cityId = city_id.substring(0, city_id.length() - 2) + "00";
					if (cityId.equals(_cityId)) {
						List<AddrArea> areaList = addrCity.area;
						districts = new String[areaList.size()];
						for (int i = 0, j = areaList.size(); i < j; i++) {
							districts[i] = areaList.get(i).name;
						}
						// break leaves only the city loop. The remaining provinces are still
						// scanned, and a later match would replace districts.
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading or parsing is only logged, which can leave districts null.
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		// With no matching city or a failed load, the wheel offers a single entry, the address's
		// own district.
		if (districts == null) {
			districts = new String[] { locAddress.district };
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		case R.id.ll_city:
			popCity(v, locAddress.province, locAddress.city, districts);
			break;
		case R.id.headRight:
			String loc_name = et_loc_name.getText().toString().trim();
			String loc_addr = et_loc_addr.getText().toString().trim();
			Intent intent = new Intent();
			// Mutates the AddressInfo that was received, and AddressActivity forwards it to its
			// own caller.
			locAddress.title = loc_name;
			locAddress.address = loc_addr;
			intent.putExtra("addr", locAddress);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	private void popCity(final View view, String province, String city, String[] districts) {
		// After 100 ms the input method is asked to show the soft keyboard for the clicked view.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, 0);
			}
		}, 100);
		View pop_city = LayoutInflater.from(act).inflate(R.layout.pop_birthday, null);
		final WheelView wv_province = (WheelView) pop_city.findViewById(R.id.year);
		// Three empty entries on each side put the province at index 3, the middle of seven
		// visible items.
		wv_province.setViewAdapter(new ArrayWheelAdapter<String>(act, new String[] { "", "", "", province, "",
				"", "" }));
		wv_province.setCyclic(false);
		wv_province.setCurrentItem(3);
		wv_province.setVisibleItems(7);
		OnWheelChangedListener province_listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Any scroll snaps back to index 3, so the province cannot change; the city wheel
				// below works the same way.
				if (newValue != 3) {
					wv_province.setCurrentItem(3);
				}
			}
		};
		wv_province.addChangingListener(province_listener);

		final WheelView wv_city = (WheelView) pop_city.findViewById(R.id.month);
		wv_city.setViewAdapter(new ArrayWheelAdapter<String>(act, new String[] { "", "", "", city, "", "", "" }));
		wv_city.setCyclic(false);
		wv_city.setCurrentItem(3);
		wv_city.setVisibleItems(7);
		OnWheelChangedListener city_listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (newValue != 3) {
					wv_city.setCurrentItem(3);
				}
			}
		};
		wv_city.addChangingListener(city_listener);

		final WheelView wv_district = (WheelView) pop_city.findViewById(R.id.day);
		// The district wheel is the only one the user can move, and its entries are the districts
		// array.
		wv_district.setViewAdapter(new ArrayWheelAdapter<String>(act, districts));
		wv_district.setCyclic(false);
		wv_district.setCurrentItem(3);
		wv_district.setVisibleItems(7);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);

		final PopupWindow popTime = new PopupWindow(pop_city);
		// lp only supplies the size, full width and wrap-content height; its margins are not
		// passed to the popup.
		popTime.setHeight(lp.height);
		popTime.setWidth(lp.width);
		// With a background drawable, outside touch and focus enabled, a touch outside the popup
		// dismisses it.
		popTime.setBackgroundDrawable(new BitmapDrawable());
		popTime.setOutsideTouchable(true);
		popTime.setFocusable(true);
		popTime.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full opacity after the 0.5 dim applied when the popup was shown.
				p_lp.alpha = 1f;
				window.setAttributes(p_lp);
			}
		});
		if (popTime.isShowing()) {
			popTime.dismiss();
		} else {
			// Dims the activity window to half opacity while the popup is open.
			p_lp.alpha = 0.5f;
			window.setAttributes(p_lp);
			popTime.showAtLocation(view, Gravity.LEFT | Gravity.TOP, 0, screenHeight - popTime.getHeight());
		}
		View findViewById = pop_city.findViewById(R.id.tv_pop_tip);
		findViewById.setVisibility(View.GONE);
		pop_city.findViewById(R.id.tv_pop_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popTime.dismiss();
			}
		});
		pop_city.findViewById(R.id.tv_pop_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popTime.dismiss();
				// The wheel's current index selects the district name, and the label shows the
				// city followed by the new district.
				locAddress.district = districts[wv_district.getCurrentItem()];
				text_loc_city.setText(locAddress.city + locAddress.district);
			}
		});
	}
}
