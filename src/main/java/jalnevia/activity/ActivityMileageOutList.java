/*
 * Shows the user's mileage withdrawal history between a start and an end date, and lets them
 * change that range or open the withdrawal request screen. Both dates are kept as yyyyMMdd
 * integers: the start begins one month before today and the end begins at today, and each pick
 * from the shared date picker is checked before it replaces either one. Every accepted date
 * change, the search button and every onResume send the list request. The reply comes back through
 * onReceiveEvent, which refills the adapter from m_data_mgr. Each row can flip between an amount,
 * status and memo view and a bank account view, and the chosen view is stored on the item itself.
 */
package jalnevia.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jalnevia.activity.adapter.MyArrayAdapter;
import jalnevia.activity.common.Util;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.obj.objAppUserMileageOutListGet;

/**
 * Gets its HTTP manager, data manager, app manager and common click and receive handling from
 * BaseActivity, and passes any click or procedure it does not handle itself to BaseActivity.
 */
public class ActivityMileageOutList extends BaseActivity implements View.OnClickListener
{
    private ListItemAdapter m_list_adapter;
    private ListView m_lv_mile_out_list;
    private TextView m_tv_empty;
    private TextView m_tv_prev_date;
    private TextView m_tv_after_date;
    private TextView m_tv_mile_out_request;
    private Button m_btn_mout_search;

    /**
     * Range bounds and today, each encoded as year*10000 + month*100 + day, so plain integer
     * comparison orders them by date.
     */
    private int prev_date = 0;
    private int after_date = 0;
    private int m_cur_date = 0;

    /**
     * The single date picker serves both fields. m_select_prev_date records which one is being
     * edited: true means the start date, false means the end date.
     */
    static final int DATE_DIALOG = 0;
    /**
     * Calendar parts for each bound and for today, with months zero-based as Calendar and
     * DatePicker use them.
     */
    private int prev_year, prev_month, prev_day;
    private int after_year, after_month, after_day;
    private int m_cur_year, m_cur_month, m_cur_day;
    private Boolean m_select_prev_date = false;

    private String m_progress_text = "";

    /**
     * Runs for both fields. The flag set in onClick tells onUpdateDate which field gets the picked
     * date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // The picked date is encoded the same way as m_cur_date. A negative result from
            // Util.getDiffByDay is rejected with a toast before any field or label changes.
            long diff_time = Util.getDiffByDay(m_cur_date,year * 10000 + (monthOfYear +1)*100 + dayOfMonth);
            if(diff_time <0 )
            {
                Toast.makeText(ActivityMileageOutList.this, "날짜 값이 잘못되었습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            onUpdateDate(year,monthOfYear,dayOfMonth);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_out_list);
        setBaseCommonListener(this,"출금내역",true);
        init();
    }

    private void init() {
        m_tv_empty = (TextView) findViewById(R.id.tv_empty);
        m_lv_mile_out_list = (ListView) findViewById(R.id.lv_mileage_out_list);
        m_list_adapter = new ListItemAdapter(this);
        m_lv_mile_out_list.setAdapter(m_list_adapter);
        m_lv_mile_out_list.setEmptyView(m_tv_empty);
        m_tv_after_date = (TextView) findViewById(R.id.tv_mout_after_date);
        m_tv_after_date.setOnClickListener(this);
        m_tv_prev_date = (TextView) findViewById(R.id.tv_mout_prev_date);
        m_tv_prev_date.setOnClickListener(this);
        m_btn_mout_search = (Button) findViewById(R.id.btn_mout_search);
        m_btn_mout_search.setOnClickListener(this);
        m_tv_mile_out_request = (TextView) findViewById(R.id.tv_mile_out_request);
        m_tv_mile_out_request.setOnClickListener(this);
        // The end bound and today start out equal, so the default range ends today.
        Calendar cal = Calendar.getInstance();
        m_cur_year = after_year = cal.get(Calendar.YEAR);
        m_cur_month = after_month = cal.get(Calendar.MONTH);
        m_cur_day= after_day = cal.get(Calendar.DAY_OF_MONTH);
        // The +1 turns Calendar's zero-based month into 1 to 12. For example, month index 11
        // becomes 12 in the middle two digits.
        m_cur_date = after_date = after_year * 10000 + (after_month +1)*100 + after_day;

        // The integer date goes through its decimal string and yyyyMMdd parsing so it can be shown
        // in the dashed yyyy-MM-dd form on the labels.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date in_date = null;
        try {
            in_date = inFormat.parse(after_date + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String out_text_date = outFormat.format(in_date);
        m_tv_after_date.setText(out_text_date);

        // default search range starts one month before today
        cal.add(Calendar.MONTH, -1);
        // Calendar.add clamps the day when the earlier month is shorter. For example, day 31 moved
        // back into a 30-day month becomes day 30, so prev_day is always valid for its month.
        prev_year = cal.get(Calendar.YEAR);
        prev_month =  cal.get(Calendar.MONTH);
        prev_day = cal.get(Calendar.DAY_OF_MONTH);
        prev_date = prev_year * 10000 + (prev_month +1)*100 + prev_day;
        try {
            in_date = inFormat.parse(prev_date + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        m_tv_prev_date.setText(outFormat.format(in_date));
    }

    /**
     * Runs after onCreate and again on every return to this screen, so the list is fetched at
     * launch and refreshed after the request screen closes.
     */
    public void onResume()
    {
        super.onResume();
        onSendList();
    }

    /**
     * Checks the picked date against whichever bound m_select_prev_date names, then stores it and
     * updates that bound's label. A rejected date shows a toast and leaves both bounds and the
     * list unchanged.
     */
    private void onUpdateDate(int year,int monthOfYear,int dayOfMonth) {
        int sel_date = year * 10000 + (monthOfYear +1)*100 + dayOfMonth;
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date in_date = null;
        String out_text_date="";
        try {
            in_date = inFormat.parse(sel_date+"");
            out_text_date = outFormat.format(in_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(m_select_prev_date) {
            // The start date may not pass today or the current end date. With the end-date check
            // below, this keeps prev_date <= after_date <= today.
            if (sel_date > m_cur_date || sel_date > after_date) {
                Toast.makeText(this, "시작날짜 값이 잘못되었습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            prev_date = sel_date;
            prev_year = year;
            prev_month = monthOfYear;
            prev_day = dayOfMonth;
            m_tv_prev_date.setText(out_text_date);
        } else {
            // The end date may not pass today or fall before the start date. Equal start and end
            // dates are allowed, giving a one-day range.
            if (sel_date > m_cur_date || sel_date < prev_date) {
                Toast.makeText(this, "종료날짜 값이 잘못되었습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            after_date = sel_date;
            after_year = year;
            after_month = monthOfYear;
            after_day = dayOfMonth;
            m_tv_after_date.setText(out_text_date);
        }
        // A request is sent only after a date has been accepted.
        onSendList();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch(id) {
            case DATE_DIALOG:
                return new DatePickerDialog(this, mDateSetListener, prev_year, prev_month, prev_day);

        }
        return null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
            case DATE_DIALOG:
                ((DatePickerDialog)dialog).updateDate(m_cur_year, m_cur_month, m_cur_day);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_mout_after_date:
                // The flag must be set before showDialog, because the date listener reads it only
                // when the user confirms a date.
                m_select_prev_date = false;
                showDialog(DATE_DIALOG);
                break;
            case R.id.tv_mout_prev_date:
                m_select_prev_date = true;
                showDialog(DATE_DIALOG);
                break;
            case R.id.btn_mout_search:
                onSendList();
                break;
            case R.id.tv_mile_out_request:
                // Opens the request screen. On return, onResume fetches the list again.
                m_app_mgr.onChangeNextActivity(ActivityMileageOutRequest.class);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Sends the company and customer IDs from the login object, plus both bounds as yyyyMMdd
     * integers. The result arrives later through onReceiveEvent and is not returned here.
     */
    private void onSendList()
    {
        m_http_mgr.send(Procedure.ie_NewApp_MileageOutListGet,false,
                "_CoID=" + m_data_mgr.m_obj_login.CoID,
                "_dt_f=" + prev_date,
                "_dt_t=" + after_date,
                "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID);
    }

    /**
     * Rebuilds the rows from the list held in m_data_mgr. Clearing first keeps rows from an
     * earlier range from staying in the list.
     */
    public void onDrawList() {
        m_list_adapter.clear();
        for (objAppUserMileageOutListGet.Item item : m_data_mgr.m_obj_mileage_out_list.getList()) {
            m_list_adapter.add(item);
        }
        m_list_adapter.notifyDataSetChanged();
    }

    /**
     * Only the withdrawal-list reply is handled here; every other procedure goes to BaseActivity.
     */
    public void onReceiveEvent(Message msg, Procedure procedure)
    {
        switch (procedure)
        {
            case ie_NewApp_MileageOutListGet:
                onDrawList();
                break;
            default:
                super.onReceiveEvent(msg,procedure);
                break;
        }
    }

    /**
     * Binds each withdrawal item to a recycled row view. The constructor casts its context to this
     * activity, so it must be created with an ActivityMileageOutList.
     */
    private class ListItemAdapter extends MyArrayAdapter<objAppUserMileageOutListGet.Item>
    {
        ActivityMileageOutList m_context;
        LayoutInflater m_inflater;

        public ListItemAdapter(Context context)
        {
            super(context);
            m_context = (ActivityMileageOutList)context;
            m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Holds the row's child views so a recycled row does not repeat the findViewById lookups.
         */
        private class ViewItem
        {
            LinearLayout m_lay_mile_out;
            TextView m_tv_mile_out_date;
            TextView m_tv_mile_out_money;
            TextView m_tv_mile_out_state;
            TextView m_tv_mile_out_memo;
            TextView m_tv_bank_out_info;
            TextView m_tv_mile_out_money_title;
            TextView m_tv_mile_out_state_title;
            TextView m_tv_mile_out_memo_title;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ViewItem vItem;
            View v = convertView;
            if(v == null)
            {
                v = m_inflater.inflate(R.layout.list_item_user_mile_out_list,parent,false);
                vItem = new ViewItem();
                vItem.m_lay_mile_out = (LinearLayout) v.findViewById(R.id.lay_mile_out);
                vItem.m_tv_mile_out_date = (TextView) v.findViewById(R.id.tv_mile_out_date);
                vItem.m_tv_mile_out_money = (TextView) v.findViewById(R.id.tv_mile_out_money);
                vItem.m_tv_mile_out_state = (TextView) v.findViewById(R.id.tv_mile_out_state);
                vItem.m_tv_mile_out_memo = (TextView) v.findViewById(R.id.tv_mile_out_memo);
                vItem.m_tv_bank_out_info = (TextView)v.findViewById(R.id.tv_bank_out_info);
                vItem.m_tv_mile_out_money_title = (TextView)v.findViewById(R.id.tv_mile_out_money_title);
                vItem.m_tv_mile_out_state_title = (TextView)v.findViewById(R.id.tv_mile_out_state_title);
                vItem.m_tv_mile_out_memo_title= (TextView)v.findViewById(R.id.tv_mile_out_memo_title);
                // The holder is attached as the tag, so a recycled convertView gets its holder
                // back through getTag.
                v.setTag(vItem);
            }
            else
            {
                vItem = (ViewItem) v.getTag();
            }
            final objAppUserMileageOutListGet.Item item = getItem(position);
            // The withdrawn amount is the old balance minus the new one. For example, o_mileage
            // 5000 and n_mileage 3000 give 2000, shown as "2,000p" in blue; a negative result is
            // shown in red.
            int out_money = item.o_mileage - item.n_mileage;
            vItem.m_tv_mile_out_date.setText(item.date);
            // The %,d format adds grouping separators for the default locale, and the trailing p
            // is a plain literal.
            final String out_money_text = String.format("%,dp", out_money);
            vItem.m_tv_mile_out_money.setText(out_money_text);
            if(out_money < 0)
            {
                vItem.m_tv_mile_out_money.setTextColor(Color.RED);
            }
            else if(out_money >= 0)
            {
                vItem.m_tv_mile_out_money.setTextColor(Color.BLUE);
            }
            // The view mode is read from the item, not the row, so a recycled row shows each item
            // in whichever view that item was last switched to.
            if(item.m_is_bank_out_info) {
                item.m_is_bank_out_info = true;
                vItem.m_tv_bank_out_info.setText("상태보기");
                vItem.m_tv_mile_out_money_title.setText("입금은행");
                vItem.m_tv_mile_out_state_title.setText("예금주");
                vItem.m_tv_mile_out_money.setText(item.bank);
                vItem.m_tv_mile_out_state.setText(item.person_name);
                vItem.m_tv_mile_out_state.setTextColor(Color.BLACK);
                vItem.m_tv_mile_out_money.setTextColor(Color.BLACK);
                vItem.m_tv_mile_out_memo_title.setText("계좌번호");
                vItem.m_tv_mile_out_memo.setText(item.account);
            }
            else
            {
                item.m_is_bank_out_info = false;
                vItem.m_tv_bank_out_info.setText("계좌정보");
                vItem.m_tv_mile_out_money_title.setText("출금금액");
                vItem.m_tv_mile_out_state_title.setText("출금상태");
                vItem.m_tv_mile_out_money.setText(out_money_text);
                vItem.m_tv_mile_out_money.setTextColor(out_money < 0 ? Color.RED : Color.BLUE);
                vItem.m_tv_mile_out_memo_title.setText("메모");
                vItem.m_tv_mile_out_memo.setText(item.memo);
                // In this view, a fresh bind shows fixed request text in the status field. Text
                // based on is_ok is set only by the toggle listener below.
                vItem.m_tv_mile_out_state.setText("요청확인");
            }
            // toggles between bank account info and withdrawal status
            vItem.m_tv_bank_out_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.m_is_bank_out_info = !(item.m_is_bank_out_info);
                    if(item.m_is_bank_out_info) {
                        item.m_is_bank_out_info = true;
                        vItem.m_tv_bank_out_info.setText("상태보기");
                        vItem.m_tv_mile_out_money_title.setText("입금 은행");
                        vItem.m_tv_mile_out_state_title.setText("예금주");
                        vItem.m_tv_mile_out_money.setText(item.bank);
                        vItem.m_tv_mile_out_state.setText(item.person_name);
                        vItem.m_tv_mile_out_memo_title.setText("계좌번호");
                        vItem.m_tv_mile_out_memo.setText(item.account);
                        vItem.m_tv_mile_out_state.setTextColor(Color.BLACK);
                        vItem.m_tv_mile_out_money.setTextColor(Color.BLACK);
                    }
                    else
                    {
                        item.m_is_bank_out_info = false;
                        vItem.m_tv_bank_out_info.setText("계좌정보");
                        vItem.m_tv_mile_out_money_title.setText("출금금액");
                        vItem.m_tv_mile_out_state_title.setText("출금상태");
                        vItem.m_tv_mile_out_money.setText(out_money_text);
                        vItem.m_tv_mile_out_money.setTextColor(out_money < 0 ? Color.RED : Color.BLUE);
                        vItem.m_tv_mile_out_memo_title.setText("메모");
                        vItem.m_tv_mile_out_memo.setText(item.memo);
                        // is_ok values 0, 1 and -1 each set their own status text and color. Any
                        // other value leaves the status field as it was.
                        switch (item.is_ok)
                        {
                            case 0:
                                vItem.m_tv_mile_out_state.setText("출금대기");
                                vItem.m_tv_mile_out_state.setTextColor(Color.BLUE);
                                break;
                            case 1:
                                vItem.m_tv_mile_out_state.setText("출금승인");
                                vItem.m_tv_mile_out_state.setTextColor(Color.GREEN);
                                break;
                            case -1:
                                vItem.m_tv_mile_out_state.setText("출금거부");
                                vItem.m_tv_mile_out_state.setTextColor(Color.RED);
                                break;
                        }
                    }
                }
            });
            return v;
        }
    }
}
