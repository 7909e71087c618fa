/*
 * Shows the customer's current orders and lets each have its surcharge changed. Every resume
 * requests the list with _Date=0, and the reply refills the adapter from the data manager's order
 * list. Each row's surcharge button carries its order as the view tag, and the activity, as the
 * click listener, reads that tag to open DialogListCostAdd with the order's amounts. Because the
 * dialog is started without a result, the next onResume reload is what shows the edited surcharge.
 * setBaseCommonListener is never called here, so m_base stays null and unhandled clicks do
 * nothing.
 */
package jalnevia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jalnevia.activity.adapter.MyArrayAdapter;
import jalnevia.activity.dialog.DialogListCostAdd;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.obj.objOrderList;

/**
 * First tab of ActivityOrderTab: the customer's current orders (not finished or cancelled). Each
 * row opens DialogListCostAdd to change its surcharge, and the list reloads on return.
 */
public class ActivityOrderStatus extends BaseActivity {

    private ListView m_lv_order_status;
    private ListItemAdapter m_list_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);

        m_lv_order_status = (ListView) findViewById(R.id.lv_order_status);
        m_list_adapter = new ListItemAdapter(this);
        m_lv_order_status.setAdapter(m_list_adapter);
        // Until the first reply fills the adapter, or when there are no current orders, tv_empty
        // is shown.
        m_lv_order_status.setEmptyView(findViewById(R.id.tv_empty));

        // 평가할 운행 확인. While an earlier check still waits for its reply, that reply opens the rating.
        if (m_app_mgr.m_is_wait)
            onWait();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also reloads after DialogListCostAdd closes; requests run in order, so the list follows its edit.
        sendOrderList();
    }

    /**
     * _Date=0 is passed unchanged by every call.
     */
    public void sendOrderList() {
        mHttp.send(Procedure.ie_NewApp_OrderListGet2, false,
                "_CoID=" + m_data_mgr.m_obj_login.CoID,
                "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
                "_Date=0");
    }

    private void onOpenCostAdd(objOrderList.Item item) {
        Intent intent = new Intent(this, DialogListCostAdd.class);
        // The dialog gets the order's current surcharge, id, base fee and coupon amount, with edit
        // type 1.
        intent.putExtra(getString(R.string.key_add_money), item.CostAdd);
        intent.putExtra("key_edit_type", 1);
        intent.putExtra(getString(R.string.key_order_id), item.order_id);
        intent.putExtra("key_fee", item.fee_order);
        // coupon_money is cast to int before it is put in the intent.
        intent.putExtra(getString(R.string.key_cupon_money), (int) item.coupon_money);
        // The full-mileage flag travels as the text "True" or "False", not as a boolean.
        intent.putExtra(getString(R.string.key_full_mile), item.bUseFullMile ? "True" : "False");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_item_cost_add:
                // The tag is set in getView on every bind, so it always holds the order of the row
                // shown.
                onOpenCostAdd((objOrderList.Item) v.getTag());
                break;
            default:
                // Without setBaseCommonListener, m_base is null and BaseActivity's onClick ignores
                // the click.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure proc) {
        switch (proc) {
            case ie_NewApp_OrderListGet2:
                // Clearing first means each reload replaces the rows instead of appending them.
                m_list_adapter.clear();
                m_list_adapter.addAll(m_data_mgr.m_obj_order_list.getList());
                break;
            default:
                super.onReceiveEvent(msg, proc);
                break;
        }
    }

    public class ListItemAdapter extends MyArrayAdapter<objOrderList.Item> {

        ActivityOrderStatus m_context;
        LayoutInflater m_inflater;

        public ListItemAdapter(Context context) {
            super(context);
            // The cast holds only when the adapter is built with an ActivityOrderStatus, as
            // onCreate does.
            m_context = (ActivityOrderStatus) context;
            m_inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.list_item_order_status, parent, false);
                // The listener is attached once, when a row is inflated; recycled rows keep it.
                convertView.findViewById(R.id.btn_item_cost_add).setOnClickListener(m_context);
            }
            objOrderList.Item item = getItem(position);

            ((TextView) convertView.findViewById(R.id.tv_item_date_memo)).setText(item.date_state2);
            ((TextView) convertView.findViewById(R.id.tv_item_place_memo)).setText(item.depart_name + " → " + item.arrive_name);

            // The shown fee includes the surcharge, e.g. fee 20000 and surcharge 5000 give
            // "25,000원 (추가요금 5,000원)". With no surcharge only the total appears.
            String fee = String.format("%,d원", item.fee_order + item.CostAdd);
            if (item.CostAdd > 0)
                fee += String.format(" (추가요금 %,d원)", item.CostAdd);
            ((TextView) convertView.findViewById(R.id.tv_item_fee_memo)).setText(fee);

            // Recycled rows are reused for other orders, so the tag is reset on every bind.
            convertView.findViewById(R.id.btn_item_cost_add).setTag(item);
            return convertView;
        }
    }
}
