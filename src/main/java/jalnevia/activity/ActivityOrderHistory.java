/*
 * Lists completed and cancelled orders for one year and month picked by the user. init builds a
 * year spinner from 2013 to the current year and a month spinner capped at the current month in
 * the current year, then copies the selection into m_year and m_month. Spinner changes, the search
 * button and the previous and next month arrows all update that pair and call sendOrderList, which
 * requests the month as YYYYMM. The reply reaches onReceiveEvent, which redraws the list through
 * onDrawList and the nested ListItemAdapter.
 */
package jalnevia.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jalnevia.activity.adapter.MyArrayAdapter;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.obj.objOrderList;

public class ActivityOrderHistory extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Period currently requested; set from the spinners in setSelectedDate and shifted one month
     * at a time in cal_sum.
     */
    private int m_year = 0;
    private int m_month = 0;

    private ListView m_lv_order_history;
    private ListItemAdapter m_list_adapter;
    private Button m_btn_order_history_search;
    private TextView m_tv_empty;

    private ArrayList<String> m_year_list;
    private Spinner m_sp_year;
    private ArrayAdapter<String> m_sp_year_adapter;
    private ArrayList<String> m_month_list;
    private Spinner m_sp_month;
    private ArrayAdapter<String> m_sp_month_adapter;

    /**
     * Calendar captured in init; the next-month arrow compares against it, so the upper bound is
     * the month in which the screen was built.
     */
    private Calendar c;

    /**
     * Fixed when the activity object is created; updateMonthList and onItemSelected use them to
     * hide months after the current one.
     */
    private final int m_current_year = Calendar.getInstance().get(Calendar.YEAR);
    private final int m_current_month = Calendar.getInstance().get(Calendar.MONTH) + 1;

    private String m_his_ym = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the selected month again on every resume, not only at creation.
        sendOrderList();
    }

    /**
     * Order matters: the year spinner must have a selection before updateMonthList reads it, and
     * both spinners must be filled before setSelectedDate parses their selected items.
     */
    public void init() {

        m_tv_empty = (TextView) findViewById(R.id.tv_empty);

        // 월프레임에 날짜 넣기
        c = Calendar.getInstance();
        m_year  = c.get(Calendar.YEAR);
        m_month = c.get(Calendar.MONTH) + 1;

        m_lv_order_history = (ListView) findViewById(R.id.lv_order_list);
        m_list_adapter = new ListItemAdapter(this);
        m_lv_order_history.setAdapter(m_list_adapter);
        // The empty view is shown whenever the adapter holds no rows, e.g. a month with no
        // completed or cancelled orders.
        m_lv_order_history.setEmptyView(m_tv_empty);

        // 검색버튼
        m_btn_order_history_search = (Button) findViewById(R.id.btn_order_history_search);
        m_btn_order_history_search.setOnClickListener(this);

        // 이전달 보기
        findViewById(R.id.tv_date_minus).setOnClickListener(this);
        // 다음달 보기
        findViewById(R.id.tv_date_plus).setOnClickListener(this);

        // 년 스피너 설정
        m_year_list = new ArrayList<String>();

        for (int i = 2013; i <= m_year; i ++) {
            m_year_list.add(String.format("%02d", i));
        }

        m_sp_year_adapter = new ArrayAdapter<String>(this,R.layout.item_spinner, m_year_list);
        m_sp_year_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        m_sp_year = (Spinner) findViewById(R.id.sp_year);
        m_sp_year.setAdapter(m_sp_year_adapter);
        m_sp_year.setOnItemSelectedListener(this);
        // The last entry is the current year.
        m_sp_year.setSelection(m_sp_year_adapter.getCount() - 1);

        // 월 스피너 설정
        m_month_list = new ArrayList<String>();

        for (int i = 1; i <= 12; i ++) {
            m_month_list.add(String.format("%02d", i));
        }

        m_sp_month_adapter = new ArrayAdapter<String>(this,R.layout.item_spinner, m_month_list);
        m_sp_month_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        m_sp_month = (Spinner) findViewById(R.id.sp_month);
        m_sp_month.setAdapter(m_sp_month_adapter);
        m_sp_month.setOnItemSelectedListener(this);

        // Replaces the full 01 to 12 list just built with one cut at the current month when the
        // selected year is the current one.
        updateMonthList();
        // Starts on the last month offered, which is the current month when the current year is
        // selected.
        m_sp_month.setSelection(m_sp_month_adapter.getCount() - 1);

        setSelectedDate();

    }

    /**
     * Rebuilds the month entries for the selected year: up to m_current_month for the current
     * year, up to 12 for any earlier one. With the current month at 5, choosing the current year
     * leaves 01 to 05.
     */
    private void updateMonthList() {
        m_sp_month_adapter.clear();

        int last_month =
                Integer.valueOf((String)m_sp_year.getSelectedItem()) == m_current_year
                ? m_current_month : 12;

        for (int i = 1; i <= last_month; i ++) {
            m_sp_month_adapter.add(String.format("%02d", i));
        }
        m_sp_month_adapter.notifyDataSetChanged();
    }

    /**
     * Parses the spinner strings back to numbers, e.g. "03" becomes 3.
     */
    private void setSelectedDate() {
        m_year = Integer.valueOf((String) m_sp_year.getSelectedItem());
        m_month = Integer.valueOf((String) m_sp_month.getSelectedItem());
    }

    /**
     * Zero-pads the month and appends it to the year, so year 2013 month 3 gives _Date=201303;
     * company and customer IDs come from the login data. The reply arrives later through
     * onReceiveEvent.
     */
    public void sendOrderList() {
        String month = String.format("%02d", m_month);
        String ym = String.valueOf(m_year) + month;
        mHttp.send(Procedure.ie_NewApp_OrderListGet3, false,
                "_CoID=" + m_data_mgr.m_obj_login.CoID,
                "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
                "_Date=" + ym);
    }

    /**
     * Rebuilds the rows from the order list held by the data manager, keeping only states 6 and 7.
     * ListItemAdapter relies on this filter, since it sets a state label only for those two
     * values.
     */
    public void onDrawList() {
        m_list_adapter.clear();

        for(objOrderList.Item item : m_data_mgr.m_obj_order_list.getList()) {
            // 완료(6), 취소(7) 건만 표시
            if (item.order_state == 6 || item.order_state == 7) {
                m_list_adapter.add(item);
            }
        }

        m_list_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_history_search:
                sendOrderList();
                break;

            case R.id.tv_date_minus:
                // 이전달. Stops at January of the first listed year, as the plus button stops at
                // this month.
                if ((m_year * 100 + m_month) > (Integer.valueOf(m_year_list.get(0)) * 100 + 1)) {
                    cal_sum(-1);
                    sendOrderList();
                }
                break;

            case R.id.tv_date_plus:
                // Same year*100+month form against the month held in c; when already at that month
                // or later the tap does nothing.
                if ((m_year * 100 + m_month) >= (c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1)){
                    // 올해 이번달 이후 막기.
                }else{
                    cal_sum(+1);
                    sendOrderList();
                }
                break;
        }
    }

    /**
     * Shifts m_year and m_month by nMonth, then moves both spinners to match. Month 1 minus 1
     * gives 0, which becomes 12 of the previous year; 12 plus 1 gives 13, which becomes 1 of the
     * next year. The month list is rebuilt between the two spinner updates because the chosen year
     * decides how many months are offered.
     */
    public void cal_sum(int nMonth) {
        /* 기존년도에서 선택 된 월 - 이거나 + 된 값
         * 1달 이전 : -1,
         * 2달 이전 : -2,
         * 1달 이후 : +1
         * 2달 이후 : +2
         */
        m_month += nMonth;

        if(m_month  < 1){  // 1달 이전.
            m_month = 12;
            m_year --;
        } else if(m_month > 12){ // 1달 이후
            m_month = 1;
            m_year ++;
        }
        // Finds the year by value rather than index; if it is not listed the spinner keeps its old
        // selection.
        for (int i=0; i<m_sp_year.getCount(); i++) {
            if (m_year == Integer.valueOf((String)m_sp_year.getItemAtPosition(i))) {
                m_sp_year.setSelection(i);
                break;
            }
        }

        updateMonthList();

        // Matched by value as well, since the rebuilt month list may hold fewer than 12 entries.
        for (int i=0; i<m_sp_month.getCount(); i++) {
            if (m_month == Integer.valueOf((String)m_sp_month.getItemAtPosition(i))) {
                m_sp_month.setSelection(i);
                break;
            }
        }

    }

    @Override
    public void onReceiveEvent(Message msg, Procedure proc) {
        switch(proc) {
            // Only the order list reply is handled here; every other procedure goes on to
            // BaseActivity.
            case ie_NewApp_OrderListGet3:
                onDrawList();
                break;

            default :
                super.onReceiveEvent(msg, proc);
                break;
        }

    }

    /**
     * Binds the filtered order items to rows of list_item_order_history. The constructor casts the
     * context to ActivityOrderHistory, so any other context fails the cast.
     */
    public class ListItemAdapter extends MyArrayAdapter<objOrderList.Item> {

        ActivityOrderHistory m_context;
        LayoutInflater m_inflater;

        public ListItemAdapter(Context context) {
            super(context);
            m_context = (ActivityOrderHistory) context;
            m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItem holder;

            // Inflates and looks up child views only for a new row; recycled rows reuse the
            // ViewItem stored in the tag.
            if (convertView == null) {
                convertView = m_inflater.inflate(R.layout.list_item_order_history, parent, false);
                holder = new ViewItem();

                holder.lay_order_state_color 	= (LinearLayout)	convertView.findViewById(R.id.lay_order_state_color);
                holder.lay_order_history 	= (LinearLayout)	convertView.findViewById(R.id.lin_item);
                holder.tv_item_depart_memo 	= (TextView)		convertView.findViewById(R.id.tv_item_depart_memo);
                holder.tv_item_arrive_memo 	= (TextView)		convertView.findViewById(R.id.tv_item_arrive_memo);
                holder.tv_item_date_memo 	= (TextView)		convertView.findViewById(R.id.tv_item_date_memo);
                holder.tv_item_fee_memo 	= (TextView)		convertView.findViewById(R.id.tv_item_fee_memo);

                holder.tv_item_milage_state 	  = (TextView)		convertView.findViewById(R.id.tv_item_milage_state);
                holder.tv_item_cupon_type = (TextView)	convertView.findViewById(R.id.tv_item_cupon_type);
                holder.tv_item_cupon_money = (TextView)	convertView.findViewById(R.id.tv_item_cupon_money);

                holder.tv_item_fee_detail = (TextView)	convertView.findViewById(R.id.tv_item_fee_detail);
                holder.lay_history_mile 	= (LinearLayout)	convertView.findViewById(R.id.lay_history_mile);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewItem) convertView.getTag();
            }

            objOrderList.Item item =getItem(position);

            holder.tv_item_depart_memo.setText(item.depart_name);    //출발지
            holder.tv_item_arrive_memo.setText(item.arrive_name);    //도착지

            // Total shown is fare plus change cost, e.g. fee_order 12000 and CostAdd 3000 give
            // "15,000원".
            holder.tv_item_fee_memo.setText(String.format("%,d원", item.fee_order + item.CostAdd));

            // Detail text is reset to the fare on every bind before any suffix is appended, so a
            // recycled row never keeps an earlier suffix; with the numbers above it reads "12,000원
            // + 3,000원(변경요금)".
            holder.tv_item_fee_detail.setText(String.format("%,d원", item.fee_order));    //개별합계금액 - 운행요금
            if(item.CostAdd > 0){
                holder.tv_item_fee_detail.setText(holder.tv_item_fee_detail.getText().toString() + String.format(" + %,d원(변경요금)",item.CostAdd));    //개별합계금액 - 변경요금
            }

            // 운행 상태
            if(item.order_state==6){  	// 운행 완료
                holder.tv_item_milage_state.setText("완료");
            } else if(item.order_state  == 7){  // 운행 취소
                holder.tv_item_milage_state.setText("취소");
            }

            // The prefix goes onto the label set just above, so it does not pile up on recycled
            // rows; orders with a nonzero app_order_id get "[앱]" in front.
            if (item.app_order_id != 0)
                holder.tv_item_milage_state.setText("[앱]" + holder.tv_item_milage_state.getText());

            holder.tv_item_depart_memo.setText(item.depart_name);    //출발지
            holder.tv_item_arrive_memo.setText(item.arrive_name);    //도착지
            holder.tv_item_date_memo.setText(item.date_state2);

            // Payment type label; type 1 shows coupon_money as points, while every other type,
            // unknown ones included, shows fare plus change cost.
            switch (item.coupon_type) {
                case 0:	// 현금
                    holder.tv_item_cupon_type.setText("현금");
                    holder.tv_item_cupon_money.setText(String.format("%,d원", item.fee_order + item.CostAdd));
                    break;
                case 1:	// 마일리지
                    holder.tv_item_cupon_type.setText("마일리지");
                    holder.tv_item_cupon_money.setText(String.format("%,dp", (int)item.coupon_money));
                    break;
                case 2:	// 신용
                    holder.tv_item_cupon_type.setText("신용");
                    holder.tv_item_cupon_money.setText(String.format("%,d원", item.fee_order + item.CostAdd));
                    break;
                case 3:	// 후불
                    holder.tv_item_cupon_type.setText("후불");
                    holder.tv_item_cupon_money.setText(String.format("%,d원", item.fee_order + item.CostAdd));
                    break;
                case 4:	// 카드
                    holder.tv_item_cupon_type.setText("카드");
                    holder.tv_item_cupon_money.setText(String.format("%,d원", item.fee_order + item.CostAdd));
                    break;
                default:
                    holder.tv_item_cupon_type.setText("기타");
                    holder.tv_item_cupon_money.setText(String.format("%,d원", item.fee_order + item.CostAdd));
                    break;
            }

            return convertView;
        }

        /**
         * Cached child views of one row, kept in the row's tag.
         */
        private class ViewItem {

            LinearLayout 	lay_order_state_color;

            LinearLayout 	lay_order_history;
            TextView		tv_item_depart_memo;
            TextView		tv_item_arrive_memo;
            TextView		tv_item_date_memo;
            TextView		tv_item_fee_memo;

            TextView		tv_item_fee_detail;
            LinearLayout 	lay_history_mile;
            TextView		tv_item_milage_state;

            TextView		tv_item_cupon_type;
            TextView		tv_item_cupon_money;

        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a year change rebuilds the month list; the month chosen before is read first
        // because the rebuild clears the adapter.
        if (parent.getAdapter() == m_sp_year_adapter) {
            int selected_month = Integer.parseInt((String) m_sp_month.getSelectedItem());

            updateMonthList();

            // If the new year is the current one and the old month is no longer offered, the last
            // month is selected: with 09 chosen and current month 5, the count 5 is below 9, so 05
            // is selected.
            if (Integer.parseInt((String)m_sp_year.getSelectedItem()) == m_current_year &&
                    m_sp_month.getCount() < selected_month) {
                // 년도 선택한것이 현재 년도, 선택 월이 현재 월보다 큼
                m_sp_month.setSelection(m_sp_month_adapter.getCount() - 1);
            }
        }

        // Any selection, year or month, updates m_year and m_month and requests that month.
        setSelectedDate();
        sendOrderList();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * When onChangeActivity returns false, the exit prompt is shown instead.
     */
    @Override
    public void onBackPressed() {
        // 리스트 화면으로 이동
        if (m_app_mgr.onChangeActivity(ActivityOrder.class) == false)
            AlertAppExit(this);
    }
}
