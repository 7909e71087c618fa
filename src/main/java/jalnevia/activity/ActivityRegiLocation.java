/*
 * Shows the saved favorite locations for either departure or arrival, chosen by the IS_DPT intent
 * extra, and returns the one the user confirms to the caller. Rows come from the app manager's
 * database helper through a private array adapter. Tapping a row opens a dialog with three
 * buttons: cancel does nothing, delete removes the row by id and reloads the list, and confirm
 * copies the row's fields into the selection fields and sends them back as RESULT_OK extras before
 * finishing. The OK text view finishes without setting a result.
 */
package jalnevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jalnevia.activity.adapter.MyArrayAdapter;
import jalnevia.activity.obj.objFavoritesLocation;

public class ActivityRegiLocation extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView m_lv_regi_location;
    private ListItemAdapter m_list_adapter;
    private TextView m_tv_empty;
    private TextView m_tv_ok;

    /**
     * The selection fields are filled only by onSetLocation and read only by onLocSetResult; until
     * then they keep these empty and zero defaults.
     */
    private String m_selected_address = "";
    private String m_selected_keyword = "";
    private String m_selected_depth1 = "";
    private String m_selected_depth2 = "";
    private String m_selected_depth3 = "";
    private double m_selected_lat = 0;
    private double m_selected_lng = 0;
    private Context mContext = this;
    /**
     * Passed to getItems to filter which saved rows load, and checked after a confirm to update
     * the shared departure type.
     */
    private int m_is_dpt = 0;

    static public final int REQUEST_ACTIVITY_REGI_LOCATION_DEPART = 1000;
    static public final int REQUEST_ACTIVITY_REGI_LOCATION_ARRIVE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regi_location);
        setBaseCommonListener(this	, "등록 지점", false);
        //DPT구분 0:ARR, 1:DPT
        m_is_dpt= getIntent().getExtras().getInt("IS_DPT");

        init();
    }

    private void init()
    {
        initControl();
    }

    private void initControl()
    {
        m_tv_empty              = (TextView) findViewById(R.id.tv_empty);
        m_list_adapter          = new ListItemAdapter(this);
        m_lv_regi_location      = (ListView) findViewById(R.id.lv_regi_location);
        m_lv_regi_location.setAdapter(m_list_adapter);
        // The list view shows tv_empty instead of the list whenever the adapter holds no items.
        m_lv_regi_location.setEmptyView(m_tv_empty);
        m_lv_regi_location.setOnItemClickListener(this);

        m_tv_ok = (TextView) findViewById(R.id.tv_ok);
        // Clicks go to this class's onClick, which handles only tv_ok and passes every other id to
        // the base class.
        m_tv_ok.setOnClickListener(this);

        initAdapter();
    }

    private void initAdapter()
    {
        // Clearing first lets this run again after a delete without duplicating rows.
        m_list_adapter.clear();
        for (objFavoritesLocation favoritesLocation : m_app_mgr.m_db_open_helper.getItems(m_is_dpt))
        {
            m_list_adapter.add(favoritesLocation);
        }
        m_list_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_ok:
            {
                // No setResult is called here, so the caller receives Android's default
                // RESULT_CANCELED.
                finish();
            }
            break;
            default:
            {
                super.onClick(v);
            }
        }
    }

    private void onLocSetResult()
    {
        Intent intent = new Intent();
        // These extra keys are what the caller reads back; latitude and longitude go in as
        // doubles.
        intent.putExtra("ReqMemo"		, m_selected_address);
        intent.putExtra("ReqKeyWord"	, m_selected_keyword);
        intent.putExtra("ReqDepth1"		, m_selected_depth1);
        intent.putExtra("ReqDepth2"		, m_selected_depth2);
        intent.putExtra("ReqDepth3"		, m_selected_depth3);
        intent.putExtra("ReqLat"		, m_selected_lat);
        intent.putExtra("ReqLon"		, m_selected_lng);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        onSetLocationProcess(position);
    }

    private void onSetLocationProcess(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(m_list_adapter.getItem(position).m_favorites_address);
        builder.setMessage("해당 지점으로 위치를 등록 하시겠습니까?");

        // A null listener means the negative button only dismisses the dialog.
        builder.setNegativeButton("취소"  , null);

        builder.setNeutralButton("삭제" , new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onDeleteItem(position);
            }
        });

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                onSetLocation(position);

            }
        });
        builder.show();
    }

    private void onDeleteItem(final int position)
    {
        // Deletes by the row's database id, then reloads from the database with the same IS_DPT
        // filter so list positions match the new contents.
        m_app_mgr.m_db_open_helper.deleteColumn(m_list_adapter.getItem(position).m_id);
        initAdapter();
        m_app_mgr.onOpenAlert(this, "삭제 완료", "해당 위치가 등록 지점에서 삭제 되었습니다.", null);
    }

    private void onSetLocation(final int position)
    {
        m_selected_address 	  = m_list_adapter.getItem(position).m_favorites_address;
        m_selected_keyword 	  = m_list_adapter.getItem(position).m_favorites_keyword;
        // parseDouble throws if the stored coordinate string is null or not numeric, and the
        // dialog's confirm then fails before any result is set.
        m_selected_lat 		  = Double.parseDouble(m_list_adapter.getItem(position).m_favorites_lat);
        m_selected_lng 		  = Double.parseDouble(m_list_adapter.getItem(position).m_favorites_lon);
        m_selected_depth1 	  = m_list_adapter.getItem(position).m_favorites_depth1;
        m_selected_depth2 	  = m_list_adapter.getItem(position).m_favorites_depth2;
        m_selected_depth3 	  = m_list_adapter.getItem(position).m_favorites_depth3;
        onLocSetResult();
        // finish() inside onLocSetResult does not stop this method, so this line still runs; only
        // a departure selection sets the manager's m_dpt_type to 2.
        if(m_is_dpt == 1) m_app_mgr.m_dpt_type = 2;

    }



    /**
     * Each row shows only the favorite's address; a view holder stored in the row's tag avoids
     * repeated view lookups.
     */
    private class ListItemAdapter extends MyArrayAdapter<objFavoritesLocation>
    {
        ActivityRegiLocation mContext = null;
        LayoutInflater 		mLayoutInflater = null;

        public ListItemAdapter(Context context)
        {
            super(context);
            mContext		= (ActivityRegiLocation)context;
            mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewItem view_item = null;
            // A new row is inflated only when the list has no recycled view to reuse; recycled
            // rows bring back their holder through getTag.
            if(convertView == null)
            {
                convertView 	= mLayoutInflater.inflate(R.layout.list_item_reg_location, parent, false);
                view_item 		= new ViewItem();
                view_item.tv_reg_location = (TextView) convertView.findViewById(R.id.tv_reg_location);

                convertView.setTag(view_item);
            }
            else
            {
                view_item	= (ViewItem)convertView.getTag();
            }

            objFavoritesLocation location= getItem(position);
            view_item.tv_reg_location.setText(location.m_favorites_address);
            return convertView;
        }

        class ViewItem
        {
            TextView  tv_reg_location;
        }
    }
}
