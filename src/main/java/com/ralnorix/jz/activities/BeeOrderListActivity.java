/*
 * Parses the order-list reply passed in as the result extra and shows one formatted row per order
 * in a list, with a close button that finishes the page.
 */
package com.ralnorix.jz.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralnorix.jz.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 订单列表：显示服务器返回的订单（extra "result" 为原始返回）
public class BeeOrderListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceHelper.getLayoutId(this, "bee_order_list_layout"));

		List<String> rows = new ArrayList<String>();
		// A parse error stops at the bad order and keeps the rows built so far, so the list can
		// show part of the reply or nothing.
		try {
			JSONArray orders = new JSONObject(getIntent().getStringExtra("result")).getJSONArray("data");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// Only a pay_status whose text is "1" is shown as paid; every other value is shown
				// as unpaid.
				String status = getString(ResourceHelper.getStringId(this,
						"1".equals(order.getString("pay_status")) ? "bee_order_paid" : "bee_order_unpaid"));
				rows.add(getString(ResourceHelper.getStringId(this, "bee_order_item"), order.getString("order_id"),
						order.getString("product_name"), order.getString("amount"), status));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(ResourceHelper.getViewId(this, "bee_order_list")))
				.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));

		findViewById(ResourceHelper.getViewId(this, "bee_order_close_bt")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
