/*
 * Edits the device's display name. initView prefills the field from the in-memory device. The
 * bottom button's confirm stores the trimmed text both in that object and through
 * d1Manage.updateDevice, and closes the screen only when that update reports success.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;

import java.util.ArrayList;

public class SetNameActivity extends MyBaseActivity {

	{
		layoutResID = R.layout.activity_d1_set_name;
		onCreateFlag = true;
	}

	private D1Manage d1Manage;

	private EditText mNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		d1Manage = new D1Manage(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {

		TextView titleView = (TextView) findViewById(R.id.title_string);
		titleView.setText(R.string.t1_fitting_reset_name_title);

		mNameView = (EditText) findViewById(R.id.name);
		String name = d1Manage.DEVICE.getName();
		// A null or empty stored name leaves the field with whatever text the layout gives it.
		if (!TextUtils.isEmpty(name)) {
			mNameView.setText(name);
		}
	}

	@Override
	public void initListView() {

	}

	@Override
	public void initButton() {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				switch (view.getId()) {
				case R.id.bottom:
					confirm();
					break;
				default:
					break;
				}
			}
		};

		findViewById(R.id.bottom).setOnClickListener(listener);
	}

	private void confirm() {

		String nameString = mNameView.getText().toString().trim();

		// The in-memory device takes the new name before the update, so it keeps that name even
		// when updateDevice returns false and the screen stays open. An empty field is saved as an
		// empty name.
		d1Manage.DEVICE.setName(nameString);

		ArrayList<String> keyList = new ArrayList<>();
		ArrayList<Object> valueList = new ArrayList<>();

		keyList.add("name");
		valueList.add(nameString);

		if (d1Manage.updateDevice(keyList, valueList)) {
			finish();
		}
	}
}
