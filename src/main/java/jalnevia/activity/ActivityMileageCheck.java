/*
 * Shows a customer's mileage history for a chosen date range, filtered by three checkboxes of
 * which at most one stays checked. onResume requests the point balance, and its response in
 * onReceiveEvent runs onInit. onInit binds the views, sets the range to one month back through
 * today and requests the list. The list response redraws through onDrawList, which filters
 * m_data_mgr.m_obj_mileage_list into ListItemAdapter. Dates are kept both as year/month/day fields
 * and as yyyyMMdd integers, and the date picker writes to either end of the range depending on
 * m_select_prev_date, which onClick sets.
 */
package jalnevia.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import jalnevia.activity.obj.objAppCustomerMileageListGet;

public class ActivityMileageCheck extends BaseActivity implements View.OnClickListener{

	private TextView		m_tv_empty;
	private ListView		m_lv_mile_check;
	private ListItemAdapter m_list_adapter;
	private CheckBox		m_cb_mile_save, m_cb_mile_use, m_cb_mile_bankout,m_cb_bankout;
	private TextView 		m_tv_prev_date, m_tv_after_date, m_tv_mile_check_money;
	//기간
	private Button			m_btn_mile_search;
	//년
	private int 			prev_year;
	//월
	private int 			prev_month;
	//일
	private int 			prev_day;
	private int 			after_year;
	private int 			after_month;
	private int 			after_day;
	private int				m_cur_year;
	private int				m_cur_month;
	private int				m_cur_day;
	/**
	 * Chooses which end of the range the next date pick replaces: true for the start, false for
	 * the end.
	 */
	private Boolean 		m_select_prev_date = false;
    String m_progress_text = "";
    /**
     * yyyyMMdd integers; m_cur_date is today as computed in onInit and is the upper bound for both
     * ends of the range.
     */
    private int				prev_date=0, after_date=0, m_cur_date =0;
    /**
     * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    static final int DATE_DIALOG = 0;
            
	@Override		
			
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileage_check);
		setBaseCommonListener(this, "마일리지",true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the balance is requested here and view setup waits for its response, so onInit runs
		// again each time the activity resumes and that response arrives.
		mHttp.send( Procedure.ie_NewApp_Mileage_Get, false, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID );
		
	}
	
	/**
	 * Binds views and listeners, sets the default range, checks the save box and sends the list
	 * request; it reads MileagePoint, so it runs only after the balance response has stored it.
	 */
	private void onInit() {
		m_tv_empty = (TextView) findViewById(R.id.tv_empty);
		m_lv_mile_check = (ListView) findViewById(R.id.lv_mileage);
		m_list_adapter = new ListItemAdapter(this);
		m_lv_mile_check.setAdapter( m_list_adapter );
		m_lv_mile_check.setEmptyView( m_tv_empty );
		m_cb_mile_save = (CheckBox) findViewById(R.id.cb_mile_save);
		m_cb_mile_save.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Checking one box unchecks the other two, so at most one is checked; an uncheck
				// only restores the default background and does not redraw the list.
				if (isChecked == true) {
					m_cb_mile_save.setBackgroundColor(getResources().getColor(R.color.cb_checked));
					m_cb_mile_bankout.setChecked(false);
					m_cb_mile_use.setChecked(false);
					onDrawList();
				} 
				else {
					m_cb_mile_save.setBackgroundDrawable(getResources().getDrawable(R.drawable.bitmap_check_def));
				}
				
			}
		});
		
		m_cb_mile_use = (CheckBox) findViewById(R.id.cb_mile_use);
		m_cb_mile_use.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked == true) {
					m_cb_mile_use.setBackgroundResource(R.drawable.bitmap_check_press);									
					m_cb_mile_bankout.setChecked(false);
					m_cb_mile_save.setChecked(false);					
					onDrawList();
				} 
				else {
					m_cb_mile_use.setBackgroundResource(R.drawable.bitmap_check_def);
				}



				
			}
		});
	
		m_cb_mile_bankout = (CheckBox) findViewById(R.id.cb_mile_bank_out);
		m_cb_mile_bankout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked == true) {
					m_cb_mile_bankout.setBackgroundColor(getResources().getColor(R.color.cb_checked));
					m_cb_mile_save.setChecked(false);
					m_cb_mile_use.setChecked(false);
					onDrawList();
				} 
				else {
					m_cb_mile_bankout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bitmap_check_def));
				}



				
			}
		});
		
		m_tv_prev_date = (TextView) findViewById(R.id.tv_prev_date);
		m_tv_prev_date.setOnClickListener( this );
		m_tv_after_date = (TextView) findViewById( R.id.tv_after_date );
		m_tv_after_date.setOnClickListener( this );
		// An empty StateListDrawable hides the standard check mark, leaving the background as the
		// only checked indicator.
		m_cb_mile_save.setButtonDrawable(new StateListDrawable());
		m_cb_mile_use.setButtonDrawable(new StateListDrawable());
		m_cb_mile_bankout.setButtonDrawable(new StateListDrawable());
		//기간
		m_btn_mile_search = (Button) findViewById(R.id.btn_mile_search);		
		m_btn_mile_search.setOnClickListener( this );
		m_tv_mile_check_money = (TextView) findViewById(R.id.tv_mile_check_money);
		m_tv_mile_check_money.setText( String.format("%,dp", m_data_mgr.m_obj_login.MileagePoint ));
		Calendar c = Calendar.getInstance();	
     
		m_cur_year = after_year = c.get(Calendar.YEAR);		
		// Calendar.MONTH is 0-based, hence the +1 when building yyyyMMdd: month index 4 and day 9
		// add 509 to year * 10000.
		m_cur_month = after_month = c.get(Calendar.MONTH);
		m_cur_day = after_day = c.get(Calendar.DAY_OF_MONTH);
		//초기 날짜 YYYYMMDD
		m_cur_date = after_date = after_year * 10000 + (after_month+1) * 100 +  after_day;
		SimpleDateFormat formatOriginDate = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat transformDate = new SimpleDateFormat("yyyy-MM-dd");
		Date dateOrigin = null;
		try {
			// Parsing as yyyyMMdd and formatting as yyyy-MM-dd turns the integer into the
			// displayed text.
			dateOrigin = formatOriginDate.parse(after_date+"");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String strDate = transformDate.format(dateOrigin);
		m_tv_after_date.setText( strDate);
		// Stepping back one month through Calendar handles the year boundary and shorter months
		// for the default start date.
		c.add( Calendar.MONTH, -1 );
		// 이전 날짜 년, 월, 일 
		prev_year = c.get(Calendar.YEAR);		
		prev_month = c.get(Calendar.MONTH);
		prev_day = c.get(Calendar.DAY_OF_MONTH);
		prev_date = prev_year * 10000 + (prev_month+1) * 100 +  prev_day;
		try {
			dateOrigin = formatOriginDate.parse(prev_date + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 strDate = transformDate.format(dateOrigin);
		m_tv_prev_date.setText( strDate );
		// Checking the box fires its listener, which runs onDrawList before the list request is
		// sent, so the list first shows whatever data is already held.
		m_cb_mile_save.setChecked(true);
		onSendMileageList();
	}
	//기간설정
	private void onUpdateDate(int _year, int _month,int _day){
		
		String strDate = "";
		// Same yyyyMMdd encoding as onInit, with the 0-based month raised by one.
		int iDate = _year * 10000 + (_month+1) * 100 +  _day;
		SimpleDateFormat formatOriginDate = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat transformDate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dateOrigin = formatOriginDate.parse(iDate+"");
			strDate = transformDate.format(dateOrigin);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// m_select_prev_date is set by onClick before the picker opens and tells which end of the
		// range this pick replaces.
		if (m_select_prev_date)
		{ //추가할경우 년,월,일은 전역변수
			// A start date after today or after the end date shows a toast and returns, leaving
			// the range unchanged and sending no request.
			if ((iDate > m_cur_date) || (iDate > after_date))
			{
				Toast.makeText( this, "시작날짜 값이 잘못되었습니다.", Toast.LENGTH_SHORT ).show();
				return;
			}
			prev_date = iDate;
			prev_year = _year;
			prev_month = _month;
			prev_day = _day;
			m_tv_prev_date.setText(strDate );
		}
		else
		{
			// An end date after today or before the start date is rejected the same way.
			if ((iDate > m_cur_date) || (iDate < prev_date))
			{
				Toast.makeText( this, "종료날짜 값이 잘못되었습니다.", Toast.LENGTH_SHORT ).show();
				return;
			}
			after_date = iDate;
			after_year = _year;
			after_month = _month;
			after_day= _day;
			m_tv_after_date.setText( strDate );
		}
		// Reached only when the pick was accepted, so each accepted change refetches the list.
		onSendMileageList();		
		
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet( DatePicker view, int year, int month, int day )
				{
					// The pick is encoded as yyyyMMdd and compared with today by
					// Util.getDiffByDay; a negative result shows a toast and stops before
					// onUpdateDate.
					long lDiff = Util.getDiffByDay(m_cur_date, year *10000 +(month+1)*100 + day);
					if (lDiff < 0)
					{
						Toast.makeText( getApplicationContext(), "날짜 값이 잘못되었습니다.", Toast.LENGTH_SHORT ).show();
						return ;
					}
					onUpdateDate( year, month, day);
				}
			};
			
	@Override
	public Dialog onCreateDialog( int id )
	{
		
		// The dialog is built with the start date; later showings go through onPrepareDialog,
		// which sets the date again.
		switch (id)
		{
			case DATE_DIALOG:
			{
				return new DatePickerDialog( this, mDateSetListener, prev_year, prev_month, prev_day );
			}
		}
		
		return null;
	}
	
	@Override
	public void onPrepareDialog( int id, Dialog dialog )
	{
		switch (id)
		{
			// Each time the dialog is shown it is reset to today, whichever end of the range is
			// being edited.
			case DATE_DIALOG:
				((DatePickerDialog) dialog).updateDate( m_cur_year, m_cur_month, m_cur_day );
		}
	}
	
	
	public void onSendMileageList() {
		// Sends both range bounds as yyyyMMdd integers; onUpdateDate keeps the start no later than
		// the end.
		mHttp.send( Procedure.ie_NewApp_MileageListGet, false, "_CoID=" + m_data_mgr.m_obj_login.CoID,"_dt_f="+ prev_date, "_dt_t="+after_date, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID );
		
	}
	
	
	
	
	/**
	 * Rebuilds the adapter from the last list response. The use box keeps rows where NCCash -
	 * OCCash is positive and the bank-out box keeps rows where it is negative; otherwise, with the
	 * save box or no box checked, every row is kept. Rows with a zero difference therefore appear
	 * only in that last case. Example: NCCash 300 and OCCash 500 give -200, shown only under
	 * bank-out or save.
	 */
	public void onDrawList() {
		m_list_adapter.clear();
		for (objAppCustomerMileageListGet.Item item : m_data_mgr.m_obj_mileage_list.getList()) {
			
			int 		NCCash =  item.NCCash;
					
			int 		OCCash = item.OCCash;
			
				if ( m_cb_mile_use.isChecked() == true ) {	
					if ( (NCCash - OCCash) > 0   ){ 
						m_list_adapter.add(item);						
					}
				}			
				else if (m_cb_mile_bankout.isChecked() == true ) {
					if ( (NCCash - OCCash) < 0   ){						
						m_list_adapter.add(item);
					}
				}				
				else {
					m_list_adapter.add(item);
				}
		}
		m_list_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onReceiveEvent(Message msg, Procedure procedure ) {
		switch ( procedure ) {
		case ie_NewApp_MileageListGet:
			onDrawList();
			break;
			
		case ie_NewApp_Mileage_Get:
			// The balance arrives in arg1 and is stored before onInit formats it into
			// m_tv_mile_check_money.
			m_data_mgr.m_obj_login.MileagePoint = msg.arg1;
			onInit();

			
			break;

		default:
			// Other procedures fall back to the base class handling.
			super.onReceiveEvent(msg, procedure );
			break;
		}
		
		
	}
	
	/**
	 * Renders each mileage item; the ViewItem holder stored in the row's tag avoids repeated
	 * findViewById calls when rows are recycled.
	 */
	public class ListItemAdapter extends MyArrayAdapter<objAppCustomerMileageListGet.Item>{

		ActivityMileageCheck m_context = null;
		LayoutInflater m_inflater;

		public ListItemAdapter(Context context) {
			super(context);
			m_context = (ActivityMileageCheck) context;
			m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewItem item = null;
			if( null == convertView ) {
				convertView = m_inflater.inflate(R.layout.list_item_mileage_check, parent, false);
				item = new ViewItem();
				item.lay_mileage				= (LinearLayout) convertView.findViewById(R.id.lay_mileage);
				item.tv_item_mile_date_memo  	= (TextView) convertView.findViewById(R.id.tv_item_mile_date_memo);
				item.tv_item_mile_use_memo 	 	= (TextView) convertView.findViewById(R.id.tv_item_mile_use_memo);
				item.tv_item_mile_saving_memo	= (TextView) convertView.findViewById(R.id.tv_item_mile_saving_memo);
				item.tv_item_mile_content_memo  = (TextView) convertView.findViewById(R.id.tv_item_mile_memo);
				convertView.setTag( item );
			}
			else {
				item = (ViewItem) convertView.getTag();
			}
			objAppCustomerMileageListGet.Item mItem = getItem( position );
			String strPrice = "";
			int NCCash = mItem.NCCash;
			int OCCash = mItem.OCCash;
			// The difference sets the sign and color: a negative value is shown red as formatted,
			// while zero or positive gets a "+" prefix in blue, e.g. 1200 - 200 shows "+1,000p".
			int Price = NCCash-OCCash;
			
			
			strPrice = String.format("%,dp", Price); 
			
			if ( Price < 0 ) {
				item.tv_item_mile_use_memo.setText( strPrice );
				item.tv_item_mile_use_memo.setTextColor( Color.RED );
			}
			else {
				item.tv_item_mile_use_memo.setText( "+"+strPrice );
				item.tv_item_mile_use_memo.setTextColor( Color.BLUE );
			}
			
			item.tv_item_mile_date_memo.setText( ""+mItem.Date); 
			
			// The saving column shows NCCash alone, not the difference.
			strPrice = String.format("%,dp", NCCash );
			item.tv_item_mile_saving_memo.setText( strPrice );
			item.tv_item_mile_content_memo.setText( ""+mItem.Memo );
			return convertView;
		}

		/**
		 * Holds the row's child views so a recycled row can be refilled without looking them up
		 * again.
		 */
		private class ViewItem {
			LinearLayout 	lay_mileage;
			TextView 		tv_item_mile_date_memo;
			TextView 		tv_item_mile_type_memo;
			TextView 		tv_item_mile_use_memo;
			TextView 		tv_item_mile_saving_memo;
			TextView 		tv_item_mile_content_memo;
		}	
        }

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		// Both date labels open the same dialog; the flag set first tells onUpdateDate which end
		// to write.
		case R.id.tv_prev_date:
			m_select_prev_date = true;
			showDialog( DATE_DIALOG );
			break;	
		case R.id.tv_after_date:
			m_select_prev_date = false;
			showDialog( DATE_DIALOG );
			break;	
		// Re-sends the request with the current range; filtering by checkbox happens afterwards in
		// onDrawList.
		case R.id.btn_mile_search:
			onSendMileageList(); 
			break;		
		default:
			// Clicks on other views go to the base class handler.
			super.onClick(v);
			break;
		}
	}
	

	
}
