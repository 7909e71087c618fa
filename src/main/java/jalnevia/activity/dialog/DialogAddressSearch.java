/*
 * Shows the current search results as two-line rows and returns the chosen place to the caller.
 * Rows are added in the same order as m_data_mgr.m_obj_search_list, so a clicked position indexes
 * that list directly.
 */
package jalnevia.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;
import jalnevia.activity.obj.objSearchAddress;

/**
 * Lists the places the address, keyword and server searches found and returns the one picked as
 * Keyword, ReqLat, ReqLon.
 */
public class DialogAddressSearch extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_address_search);
		setTitle("");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (objSearchAddress.Item item : m_data_mgr.m_obj_search_list.getList())
			adapter.add(item.name + "\n" + item.addr);

		ListView lv = (ListView) findViewById(R.id.lv_address_search);
		lv.setAdapter(adapter);
		// With no results, tv_address_empty shows in place of the list.
		lv.setEmptyView(findViewById(R.id.tv_address_empty));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches this list only while the search list is unchanged since the
				// adapter was filled.
				objSearchAddress.Item item = m_data_mgr.m_obj_search_list.getList().get(position);
				Intent intent = new Intent();
				intent.putExtra("Keyword", item.name);
				intent.putExtra("ReqLat", item.lat);
				intent.putExtra("ReqLon", item.lon);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		findViewById(R.id.btn_dlg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no
				// extras.
				finish();
			}
		});
	}
}
