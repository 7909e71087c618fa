/*
 * Builds and sends a designated-driver order. The departure and arrival are each kept as an
 * objFavoritesLocation, filled from the current location, the map screen or the registered-place
 * screen by onSetPlace, which also updates the matching label. Pressing order checks that both
 * have an address and requests the fee. The fee reply stores the fee and opens a cost dialog. A
 * RESULT_OK from that dialog sends the order with the dialog's choices, and a successful reply
 * opens ActivityOrderTab. m_app_mgr.m_dpt_type and m_arv_type are shared with the map screen and
 * decide whether the departure follows the current location and whether the arrival map opens
 * next.
 */
package jalnevia.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jalnevia.activity.common.Util;
import jalnevia.activity.dialog.DialogOrderCostAdd;
import jalnevia.activity.dialog.DialogOrderCostAdd2;
import jalnevia.activity.dialog.DialogOrderCostType;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.obj.objFavoritesLocation;
import jalnevia.activity.obj.objTmapDistance;
import jalnevia.activity.service.TmapDistance;

/**
 * Home screen: departure and arrival, then the fee, a payment dialog and the order.
 * m_app_mgr.m_dpt_type: 0 the departure follows the current location, 2 a registered place,
 * 3 a point chosen on the map. m_arv_type 1: the departure was just moved on the map, so the
 * arrival is asked next.
 */
public class ActivityOrder extends BaseActivity
{
    /**
     * Request codes for startActivityForResult; onActivityResult tells the three returns apart by
     * these values.
     */
    public static final int REQUEST_MAP_DPT = 100;
    public static final int REQUEST_MAP_ARV = 101;
    public static final int REQUEST_COST = 102;

    private TextView m_tv_dpt = null;
    private TextView m_tv_arv = null;

    // 출발지, 도착지 (등록 지점 형태로 보관)
    private objFavoritesLocation m_dpt = new objFavoritesLocation();
    private objFavoritesLocation m_arv = new objFavoritesLocation();
    /**
     * Set from the fee reply's arg1. The same value goes to the cost dialog and later to the order
     * as _Fee, so both use the fee quoted for the current places.
     */
    private int m_n_fee = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        setBaseCommonListener(this, "대리운전 접수", true);

        // A new home screen starts from the current location.
        m_app_mgr.m_dpt_type = 0;
        m_app_mgr.m_arv_type = 0;
        // Marks m_dpt as a departure; the flag goes with the object when onSavePlace stores it as
        // a registered place.
        m_dpt.m_is_dpt = 1;

        m_tv_dpt = (TextView)findViewById(R.id.tv_order_dpt);
        m_tv_arv = (TextView)findViewById(R.id.tv_order_arv);

        int[] ids = { R.id.btn_dpt_map, R.id.btn_dpt_regi, R.id.btn_dpt_save, R.id.btn_arv_map, R.id.btn_arv_regi, R.id.btn_arv_save, R.id.btn_order };
        for (int id : ids)
            findViewById(id).setOnClickListener(this);

        // 평가할 운행 확인. While an earlier check still waits for its reply, that reply opens the rating.
        if ( m_app_mgr.m_is_wait )
            onWait();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every return to this screen, so while the departure follows the current location
        // it picks up the newest address. onActivityResult runs before this, so a map or
        // registered-place choice changes the type first.
        if ( m_app_mgr.m_dpt_type == 0 )
            onSetCurrentDeparture();
    }

    private void onSetCurrentDeparture()
    {
        // The location can be null before a fix; then 0 is used for both coordinates, and an empty
        // address keeps the placeholder text shown.
        Location loc = m_data_mgr.Locate.itemLocate.getLocation();
        onSetPlace(m_dpt, m_data_mgr.Locate.itemLocate.getText(), "", loc == null ? 0 : loc.getLatitude(), loc == null ? 0 : loc.getLongitude(),
                m_data_mgr.Locate.itemLocate.getDepth1(), m_data_mgr.Locate.itemLocate.getDepth2(), m_data_mgr.Locate.itemLocate.getDepth3());
    }

    private void onSetPlace(objFavoritesLocation place, String memo, String keyword, double lat, double lon, String d1, String d2, String d3)
    {
        // A null memo or keyword becomes "", so the equals("") checks in onSavePlace and onOrder
        // never see null.
        place.m_favorites_address = memo == null ? "" : memo;
        place.m_favorites_keyword = keyword == null ? "" : keyword;
        // Coordinates are stored as strings, e.g. 37.5 becomes "37.5". onOpenCostDialog parses
        // them back with Double.parseDouble, and the order request sends them as they are.
        place.m_favorites_lat = "" + lat;
        place.m_favorites_lon = "" + lon;
        place.m_favorites_depth1 = d1;
        place.m_favorites_depth2 = d2;
        place.m_favorites_depth3 = d3;

        // The label is picked by identity with m_dpt. An empty address shows a placeholder. The
        // "현재위치 : " prefix appears only while the departure type is 0.
        if ( place == m_dpt )
            m_tv_dpt.setText(m_dpt.m_favorites_address.equals("") ? "현재 위치를 찾는 중입니다." : (m_app_mgr.m_dpt_type == 0 ? "현재위치 : " : "") + m_dpt.m_favorites_address);
        else
            m_tv_arv.setText(m_arv.m_favorites_address.equals("") ? "도착지를 선택해 주세요." : m_arv.m_favorites_address);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The first argument becomes the set_dpt_map extra: 1 for the departure map, 0 for the
            // arrival map.
            case R.id.btn_dpt_map: onOpenMap(1, REQUEST_MAP_DPT); break;
            case R.id.btn_arv_map: onOpenMap(0, REQUEST_MAP_ARV); break;
            case R.id.btn_dpt_regi: onOpenRegi(1, ActivityRegiLocation.REQUEST_ACTIVITY_REGI_LOCATION_DEPART); break;
            case R.id.btn_arv_regi: onOpenRegi(0, ActivityRegiLocation.REQUEST_ACTIVITY_REGI_LOCATION_ARRIVE); break;
            case R.id.btn_dpt_save: onSavePlace(m_dpt); break;
            case R.id.btn_arv_save: onSavePlace(m_arv); break;
            case R.id.btn_order: onOrder(); break;
            default: super.onClick(v); break;
        }
    }

    private void onOpenMap(int setDptMap, int requestCode)
    {
        Intent intent = new Intent(this, ActivityMap.class);
        intent.putExtra("set_dpt_map", setDptMap);
        startActivityForResult(intent, requestCode);
    }

    private void onOpenRegi(int isDpt, int requestCode)
    {
        Intent intent = new Intent(this, ActivityRegiLocation.class);
        intent.putExtra("IS_DPT", isDpt);
        startActivityForResult(intent, requestCode);
    }

    // 등록 지점으로 저장
    private void onSavePlace(objFavoritesLocation place)
    {
        // An empty address means the place was never set, or the current address has not been
        // found yet.
        if ( place.m_favorites_address.equals("") )
        {
            m_app_mgr.onOpenAlert(this, "알림", "저장할 위치가 없습니다.", null);
            return;
        }
        m_app_mgr.m_db_open_helper.insertColumn(place);
        m_app_mgr.onOpenToast(this, "등록 지점에 저장되었습니다.");
    }

    private void onOrder()
    {
        // Both places need an address. When both are empty, the alert names the departure first.
        if ( m_dpt.m_favorites_address.equals("") || m_arv.m_favorites_address.equals("") )
        {
            m_app_mgr.onOpenAlert(this, "알림", m_dpt.m_favorites_address.equals("") ? "출발지를 설정해 주세요." : "도착지를 설정해 주세요.", null);
            return;
        }
        // The fee request sends only the company and the two coordinate pairs; its reply continues
        // in onReceiveEvent.
        mHttp.send(Procedure.ie_NewApp_GetOrderFee, true, "_CoID=" + m_data_mgr.m_obj_login.CoID,
                "_DptLat=" + m_dpt.m_favorites_lat, "_DptLon=" + m_dpt.m_favorites_lon, "_ArvLat=" + m_arv.m_favorites_lat, "_ArvLon=" + m_arv.m_favorites_lon);
    }

    // 퀵요금이 있으면 요금종류 선택, 경로 거리를 알면 거리 표시, 아니면 추가요금만
    private void onOpenCostDialog()
    {
        // Any quick-money amount sends the customer to the fee-type dialog, and the route distance
        // is not looked up.
        if ( m_data_mgr.m_obj_login.nQuickMoney1 > 0 || m_data_mgr.m_obj_login.nQuickMoney2 > 0 )
        {
            onStartCost(DialogOrderCostType.class, null);
            return;
        }

        // Both coordinate pairs are converted on the UI thread into final ints, which the
        // background runnable captures.
        final int dptLat = Util.getLatitude(Double.parseDouble(m_dpt.m_favorites_lat)), dptLon = Util.getLongitude(Double.parseDouble(m_dpt.m_favorites_lon));
        final int arvLat = Util.getLatitude(Double.parseDouble(m_arv.m_favorites_lat)), arvLon = Util.getLongitude(Double.parseDouble(m_arv.m_favorites_lon));
        // The route lookup runs on a new thread. Its result comes back through runOnUiThread
        // because onStartCost starts an activity.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final objTmapDistance distance = new TmapDistance().getDistance(dptLat, dptLon, arvLat, arvLon);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A positive distance is shown in km with one decimal, e.g. 12345 becomes
                        // "12.3 km" via DialogOrderCostAdd2. A null result or zero falls back to
                        // DialogOrderCostAdd with no distance.
                        if ( distance != null && distance.getDistance() > 0 )
                            onStartCost(DialogOrderCostAdd2.class, String.format("%.1f km", distance.getDistance() / 1000.0));
                        else
                            onStartCost(DialogOrderCostAdd.class, null);
                    }
                });
            }
        }).start();
    }

    private void onStartCost(Class<?> cls, String distance)
    {
        Intent intent = new Intent(this, cls);
        // The dialog gets the last quoted fee, a reservation hour of 0, and the distance text,
        // which may be null.
        intent.putExtra(getString(R.string.key_order_cost), m_n_fee);
        intent.putExtra(getString(R.string.key_res_hour), 0);
        intent.putExtra(getString(R.string.key_distance), distance);
        startActivityForResult(intent, REQUEST_COST);
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure)
    {
        switch (procedure)
        {
            case ie_NewApp_GetOrderFee:
                // arg1 carries the quoted fee; the cost dialog opens only after it is stored.
                m_n_fee = msg.arg1;
                onOpenCostDialog();
                break;
            case ie_NewApp_OrderInsert:
                // A positive arg1 means the order was accepted; obj is the server's message either
                // way.
                if ( msg.arg1 > 0 )
                {
                    m_app_mgr.onOpenToast(this, (String)msg.obj);
                    m_app_mgr.onChangeNextActivity(ActivityOrderTab.class);
                }
                else
                    m_app_mgr.onOpenAlert(this, "알림", (String)msg.obj, null);
                break;
            case PROC_LOCATION_SEARCH_DAUM_CAMERA:
                // 현재위치 주소가 바뀜
                if ( m_app_mgr.m_dpt_type == 0 )
                    onSetCurrentDeparture();
                break;
            default:
                super.onReceiveEvent(msg, procedure);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map, place or cost screen leaves both places unchanged and sends no order.
        if ( resultCode != RESULT_OK )
            return;

        switch (requestCode)
        {
            case REQUEST_MAP_DPT:
            case REQUEST_MAP_ARV:
            {
                // The map codes share one branch; the request code picks which place gets the
                // result.
                objFavoritesLocation place = requestCode == REQUEST_MAP_DPT ? m_dpt : m_arv;
                // Type 0 after the departure map: the current location was kept.
                if ( place == m_dpt && m_app_mgr.m_dpt_type == 0 )
                    onSetCurrentDeparture();
                else
                    onSetPlace(place, data.getStringExtra("SMEMO"), data.getStringExtra("KEYWORD"), data.getDoubleExtra("YPOS", 0), data.getDoubleExtra("XPOS", 0),
                            m_data_mgr.m_region_1depth_name, m_data_mgr.m_region_2depth_name, m_data_mgr.m_region_3depth_name);

                // Type 1 means the departure was just moved on the map. It is reset before the
                // arrival map opens, so returning from that map does not open it again.
                if ( m_app_mgr.m_arv_type == 1 )
                {
                    m_app_mgr.m_arv_type = 0;
                    onOpenMap(0, REQUEST_MAP_ARV);
                }
                break;
            }
            case ActivityRegiLocation.REQUEST_ACTIVITY_REGI_LOCATION_DEPART:
            case ActivityRegiLocation.REQUEST_ACTIVITY_REGI_LOCATION_ARRIVE:
                // The registered-place screen returns the place under its own extra names,
                // including the three region depths.
                onSetPlace(requestCode == ActivityRegiLocation.REQUEST_ACTIVITY_REGI_LOCATION_DEPART ? m_dpt : m_arv,
                        data.getStringExtra("ReqMemo"), data.getStringExtra("ReqKeyWord"), data.getDoubleExtra("ReqLat", 0), data.getDoubleExtra("ReqLon", 0),
                        data.getStringExtra("ReqDepth1"), data.getStringExtra("ReqDepth2"), data.getStringExtra("ReqDepth3"));
                break;
            case REQUEST_COST:
                // The order repeats the places and the quoted fee and adds the dialog's choices;
                // an extra the dialog did not set is sent as 0.
                mHttp.send(Procedure.ie_NewApp_OrderInsert, true, "_CoID=" + m_data_mgr.m_obj_login.CoID, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
                        "_DptName=" + m_dpt.m_favorites_address, "_DptLat=" + m_dpt.m_favorites_lat, "_DptLon=" + m_dpt.m_favorites_lon,
                        "_ArvName=" + m_arv.m_favorites_address, "_ArvLat=" + m_arv.m_favorites_lat, "_ArvLon=" + m_arv.m_favorites_lon,
                        "_Fee=" + m_n_fee, "_CostType=" + data.getIntExtra(getString(R.string.key_cost_type), 0),
                        "_CuponType=" + data.getIntExtra(getString(R.string.key_cupon_type), 0),
                        "_CuponMoney=" + data.getIntExtra(getString(R.string.key_cupon_money), 0),
                        "_CostAdd=" + data.getIntExtra(getString(R.string.key_add_money), 0),
                        "_bUseFullMile=" + data.getIntExtra(getString(R.string.key_full_mile), 0));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer, and only otherwise opens the exit dialog.
        if ( m_base.m_drawer_layout != null && m_base.m_drawer_layout.isDrawerOpen(Gravity.START) )
            m_base.m_drawer_layout.closeDrawer(Gravity.START);
        else
            AlertAppExit(this);
    }
}
