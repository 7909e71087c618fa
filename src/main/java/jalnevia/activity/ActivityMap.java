/*
 * Lets the user pick a point on a Google map and returns it, with its address text, to the calling
 * activity. Typed text runs through a chain of requests: an address search, then a keyword search,
 * then a server lookup, each started by the reply to the one before, and the last reply opens
 * DialogAddressSearch. A pick from that dialog, the stored current location, a fixed fallback
 * point or a drag of the map sets m_map_lat and m_map_lng and asks for a reverse lookup. The reply
 * to that lookup labels the point and recentres the camera. The set button hands the point back
 * through onFinish.
 */
package jalnevia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.net.URL;
import java.net.URLEncoder;

import jalnevia.activity.dialog.DialogAddressSearch;
import jalnevia.activity.http.Procedure;

public class ActivityMap extends BaseActivity implements View.OnClickListener,
                                                         OnMapReadyCallback
{
    /**
     * Request code for DialogAddressSearch, matched in onActivityResult.
     */
    public static final int REQUEST_DIALOG_SEARCH = 111;
    /**
     * Zoom used after a dialog pick, and whenever the camera is zoomed out to 7 or less when an
     * address reply arrives.
     */
    public static final float DEFAULT_ZOOM = 17.0F;


    private EditText m_et_search = null;
    private LinearLayout m_lay_list = null;
    private LinearLayout m_lay_map = null;
    private TextView m_tv_search = null;
    private ImageView m_iv_location = null;
    private ImageView m_iv_shadow = null;
    private TextView m_tv_memo = null;

    private GoogleMap m_google_map = null;
    private MapFragment m_search_map = null;

    /**
     * True from an ACTION_DOWN inside the map layout until the matching ACTION_UP; only then does
     * a release read the camera.
     */
    private boolean m_is_map_touch = false;
    /**
     * Keyword that the set button returns as KEYWORD; copied from m_keyword when an address reply
     * arrives.
     */
    private String m_str_key = "";
    /**
     * Keyword from the last dialog pick, kept only until the next address reply uses it as a
     * label.
     */
    private String m_keyword = "";

    /**
     * The selected point. It is written by the current location, a dialog pick, the fallback point
     * or a drag release, and returned by onFinish.
     */
    private double m_map_lng = 0.0;
    private double m_map_lat = 0.0;

    /**
     * The point the camera was last moved to in code, recorded by onMoveCamera; a drag is measured
     * against it.
     */
    private double m_pre_lng = 0.0;
    private double m_pre_lat = 0.0;

    /**
     * Text passed in by the caller, shown as the first search text.
     */
    private String _strMapSearch = "";

    /**
     * Mode from the caller's "set_dpt_map" extra, 0 when absent. With 0 the keyboard opens at
     * start, with 1 the set button adds a confirm step, and the value is passed on to the dialog.
     */
    private int _setDptMap = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setBaseCommonListener(this, "위치검색", false);
        onInit();
    }

    private void onInit()
    {
        Intent itnIntent = getIntent();
        _strMapSearch = itnIntent.getStringExtra(getString(R.string.key_map_search));
        _setDptMap = itnIntent.getIntExtra("set_dpt_map", 0);
        m_et_search = (EditText)findViewById(R.id.et_map_serach);
        // The caller's address, if any, is the search text to start from.
        m_et_search.setText(_strMapSearch);
        m_lay_list = (LinearLayout)findViewById(R.id.lay_map_list);
        m_lay_map = (LinearLayout)findViewById(R.id.lay_map_view);

        // The keyboard is forced open only in mode 0.
        if ( _setDptMap == 0 )
        {
            m_et_search.requestFocus();
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        m_et_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean result = false;

                // Only the Done action starts a search; other editor actions return false and get
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(m_et_search.getWindowToken(), 0);

                    onMapSearchDaum(m_et_search.getText().toString());
                    result = true;
                }

                return result;
            }
        });

        // 검색
        this.findViewById(R.id.btn_map_search).setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onMapSearchDaum(m_et_search.getText().toString());
                }
            }
        );

        m_tv_memo = (TextView)findViewById(R.id.tv_map_memo);
        m_iv_location = (ImageView)findViewById(R.id.iv_location);
        m_iv_shadow = (ImageView)findViewById(R.id.iv_shadow);

        // getMapAsync calls onMapReady later; until then m_google_map stays null, which
        // onCurLocation, onMoveCamera and the touch release check for.
        m_search_map = (MapFragment)getFragmentManager().findFragmentById(R.id.map_choice);
        m_search_map.getMapAsync(this);

        this.findViewById(R.id.lay_map_init).setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Recentres on the stored current location; does nothing if the map or the
                    // location is missing.
                    onCurLocation();
                }
            }
        );

        this.findViewById(R.id.btn_set_smemo).setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if ( _setDptMap == 1 )
                    {
                        // Confirmation is asked only when an address is known and both latitude
                        // and longitude differ from the current location, or no location is known.
                        // A point that differs on only one axis skips the dialog.
                        Location locCur = m_data_mgr.Locate.itemLocate.getLocation();
                        if ( m_data_mgr.m_obj_map_address.GetFullname().equals("") == false
                                && (locCur == null || m_map_lat != locCur.getLatitude() && m_map_lng != locCur.getLongitude()) )
                        {
                            m_app_mgr.onOpenAlert(ActivityMap.this, "위치변경", "현재위치 : " + m_data_mgr.Locate.itemLocate.getText() + "\n" + "변경할 위치 : " + m_tv_memo.getText().toString() + "\n" + "변경하시겠습니까?",
                                    "취소", "변경", null, new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            m_app_mgr.m_arv_type = 1;
                                            m_app_mgr.m_dpt_type = 3;

                                            onFinish(m_map_lat, m_map_lng, m_tv_memo.getText().toString(), m_str_key);
                                        }
                                    });
                        }
                        else
                        {
                            m_app_mgr.m_arv_type = 0;
                            m_app_mgr.m_dpt_type = 0;
                            onFinish(m_map_lat, m_map_lng, m_tv_memo.getText().toString(), m_str_key);
                        }
                    }
                    else
                    {
                        // Outside mode 1 only m_arv_type is reset; m_dpt_type keeps its value.
                        m_app_mgr.m_arv_type = 0;
                        onFinish(m_map_lat, m_map_lng, m_tv_memo.getText().toString(), m_str_key);
                    }
                }
            }
        );

        this.findViewById(R.id.lay_map_memo).setOnClickListener
        (
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the address label copies it into the search field, so it can be
                    // edited or searched again.
                    m_et_search.setText(m_tv_memo.getText().toString());
                }
            }
        );
    }

    /**
     * Returns the latitude as YPOS, the longitude as XPOS, the label as SMEMO and m_str_key as
     * KEYWORD. It also copies the region names of m_obj_map_address into the data manager before
     * finishing with RESULT_OK.
     */
    private void onFinish(double lat, double lng, String memo, String key)
    {
        Intent itnIntent = new Intent();
        itnIntent.putExtra("SMEMO", memo);
        itnIntent.putExtra("KEYWORD", key);
        itnIntent.putExtra("YPOS", lat);
        itnIntent.putExtra("XPOS", lng);
        m_data_mgr.m_region_1depth_name = m_data_mgr.m_obj_map_address.GetDepth1();
        m_data_mgr.m_region_2depth_name = m_data_mgr.m_obj_map_address.GetDepth2();
        m_data_mgr.m_region_3depth_name = m_data_mgr.m_obj_map_address.GetDepth3();

        // 현재위치 설정
        setResult(RESULT_OK, itnIntent);
        finish();
    }

    private void onMapSearchDaum(String _query)
    {

        // A query shorter than two characters, such as "a" or an empty field, only raises an alert
        // and sends nothing.
        if ( _query.length() < 2 )
        {
            m_app_mgr.onOpenAlert(ActivityMap.this, "알림", "두 글자 이상 검색해주세요.", null);
            return;
        }

        try
        {
            // The query is URL-encoded as UTF-8, so spaces and Korean text survive in the query
            // string. Any exception here is printed and no request goes out, so the chain stops.
            String strUrl = String.format(m_conf_mgr.getUrl(R.string.url_kakao) + "/v2/local/search/address.json?query=%s&appKey=YOUR_KAKAO_APP_KEY", URLEncoder.encode(_query, "UTF-8"));
            URL url = new URL(strUrl);

            // The reply arrives in onReceiveEvent as PROC_LOCATION_SEARCH_ADDRESS and starts the
            // keyword search with the same field text.
            m_http_mgr.send(Procedure.PROC_LOCATION_SEARCH_ADDRESS, false, url);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    private void onMapSearchKeyWordDaum(String _query)
    {
        try
        {
            // Sends the field text after onSearchAdd may have put the current region name in front
            // of it.
            String strUrl = String.format(m_conf_mgr.getUrl(R.string.url_kakao) + "/v2/local/search/keyword.json?query=%s&appKey=YOUR_KAKAO_APP_KEY", URLEncoder.encode(onSearchAdd(_query), "UTF-8"));
            URL url = new URL(strUrl);

            m_http_mgr.send(Procedure.PROC_LOCATION_SEARCH_KEYWORD, false, url);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    private void onMapSearchWordJinju(String _query)
    {
        // Server lookup with the logged-in customer ID and the raw field text; its reply opens the
        // address dialog.
        m_http_mgr.send(Procedure.ie_NewApp_GetLocation, false, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID, "_Addr=" + _query);
    }

    // Prefixes the current region name unless the query already names a region
    private String onSearchAdd(String _str)
    {
        String str = _str;

        // With no current region name the query is returned as is. Otherwise, if the current
        // region is R, "시청" becomes "R 시청", while text naming any of the eighteen listed regions,
        // such as "부산역", is left unchanged.
        if ( m_data_mgr.Locate.itemLocate.getDepth1().equals("") )
        {
            return str;
        }
        else
        {
            if ( str.contains("서울") || str.contains("부산") || str.contains("인천") || str.contains("대구") || str.contains("광주") ||
                    str.contains("대전") || str.contains("울산") || str.contains("경기") || str.contains("강원") || str.contains("충북") ||
                    str.contains("충남") || str.contains("전북") || str.contains("전남") || str.contains("경북") || str.contains("경남") ||
                    str.contains("제주") || str.contains("진주") || str.contains("거제") )
            {
                return str;
            }
            else
            {
                return m_data_mgr.Locate.itemLocate.getDepth1() + " " + _str;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no point.
        finish();
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure)
    {
        // Each search reply starts the next step with the current field text, so editing the field
        // mid-chain changes what later steps search for.
        switch (procedure)
        {
            case PROC_LOCATION_SEARCH_ADDRESS:
            {
                onMapSearchKeyWordDaum(m_et_search.getText().toString());

                break;
            }
            case PROC_LOCATION_SEARCH_KEYWORD:
            {
                onMapSearchWordJinju(m_et_search.getText().toString());

                break;
            }
            case ie_NewApp_GetLocation:
            {
                onEventSearch();

                break;
            }
            case PROC_LOCATION_SEARCH_DAUM_CAMERA:
            {
                // 현재위치
                if ( m_data_mgr.m_obj_map_address.GetFullname().equals("") == false )
                {
                    // Without a keyword the label is the plain address A; after a dialog pick with
                    // keyword K it reads "K(A)".
                    if ( m_keyword.equals("") )
                    {
                        m_tv_memo.setText(m_data_mgr.m_obj_map_address.GetFullname());
                    }
                    else
                    {
                        m_tv_memo.setText(m_keyword + "(" + m_data_mgr.m_obj_map_address.GetFullname() + ")");
                    }

                    // The keyword from the search dialog labels only the first address after a
                    // pick. Later drags show the plain address. The set button returns it as KEYWORD.
                    m_str_key = m_keyword;
                    m_keyword = "";

                    // Clamps the zoom: 7 or less jumps to DEFAULT_ZOOM, above 7 but under 12 is
                    // raised to 12, and 12 or more is kept. For example, 5 becomes 17, 10 becomes
                    // 12 and 15 stays 15.
                    float fz = m_google_map.getCameraPosition().zoom;

                    if ( m_google_map.getCameraPosition().zoom <= 7 )
                    {
                        fz = DEFAULT_ZOOM;
                    }
                    else
                    {
                        if ( m_google_map.getCameraPosition().zoom < 12 )
                        {
                            fz = 12.0F;
                        }
                        else
                        {
                            fz = m_google_map.getCameraPosition().zoom;
                        }
                    }

                    // Recentres on the looked-up point, which also records it in m_pre_lat and
                    // m_pre_lng.
                    onMoveCamera(new LatLng(m_map_lat, m_map_lng), fz);
                }

                // falls through to the base handler
            }
            default:
            {
                // Reached both by other procedures and by falling through from the camera reply,
                // so the base class sees every reply.
                super.onReceiveEvent(msg, procedure);

                break;
            }
        }
    }

    private void onEventSearch()
    {
        // Hides the keyboard before the dialog opens over this screen.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_et_search.getWindowToken(), 0);

        Intent itnTemp = new Intent(this, DialogAddressSearch.class);
        // The dialog gets the current field text and the mode; its pick comes back through
        // onActivityResult.
        itnTemp.putExtra("address", m_et_search.getText().toString());
        itnTemp.putExtra("set_dpt_map", _setDptMap);

        startActivityForResult(itnTemp, REQUEST_DIALOG_SEARCH);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        m_google_map = googleMap;
        onInitControl();
    }

    private void onInitControl()
    {
        m_google_map.getUiSettings().setZoomGesturesEnabled(true);
        m_google_map.getUiSettings().setScrollGesturesEnabled(true);
        m_google_map.getUiSettings().setMapToolbarEnabled(false);

        // The map's own my-location layer is off; the current location comes from the data manager
        // instead.
        m_google_map.setMyLocationEnabled(false);

        try
        {
            // With a stored location the map centres on it; otherwise a toast is shown and a fixed
            // point is looked up.
            if ( m_data_mgr.Locate.itemLocate.getLocation() != null )
            {
                onCurLocation();
            }
            else
            {
                m_app_mgr.onOpenToast(this, "현재 위치를 찾을 수 없습니다.");
                // The fallback point is kept like a current location, so the reply moves the
                // camera there and the set button returns it.
                m_map_lat = 35.184249;
                m_map_lng = 128.120837;
                onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
            }
        }
        catch (NullPointerException e)
        {

        }
    }

    private void onCurLocation()
    {
        // Before onMapReady, or without a stored location, this does nothing.
        if ( m_google_map != null )
        {
            if ( m_data_mgr.Locate.itemLocate.getLocation() != null )
            {
                m_map_lng = m_data_mgr.Locate.itemLocate.getLocation().getLongitude();
                m_map_lat = m_data_mgr.Locate.itemLocate.getLocation().getLatitude();

                onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
            }
        }
    }

    private void onMoveCamera(LatLng _latLng, float _fZoom)
    {
        if ( m_google_map != null )
        {
            // Only points with non-negative latitude and longitude move the camera and update
            // m_pre; other points are ignored without notice.
            if ( _latLng.latitude >= 0.0 && _latLng.longitude >= 0.0 )
            {
                // Stores the current m_map values, which every caller here has already set to
                // _latLng, as the reference for drag distance.
                m_pre_lat = m_map_lat;
                m_pre_lng = m_map_lng;

                CameraPosition camPos = new CameraPosition.Builder().target(_latLng).zoom(_fZoom).build();
                // moveCamera jumps to the position without animation.
                m_google_map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
            }
        }
    }


    private void onMapCameraMoveSearchDaum(double lat, double lng)
    {
        try
        {
            // The coordinates go as x = longitude and y = latitude in WGS84; the reply arrives as
            // PROC_LOCATION_SEARCH_DAUM_CAMERA.
            String strUrl = String.format(m_conf_mgr.getUrl(R.string.url_kakao) + "/v2/local/geo/coord2address.json?x=%s&y=%s&input_coord=WGS84&appKey=YOUR_KAKAO_APP_KEY",
                                                String.valueOf(lng),
                                                String.valueOf(lat));
            URL url = new URL(strUrl);

            m_http_mgr.send(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA, false, url);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    private void onMotionActionDown()
    {
        m_is_map_touch = true;

        // Lifts the pin by half its own height over 500 ms; fill-after keeps it raised until the
        // release animation runs.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, -0.5f);
        animation.setFillAfter(true);
        animation.setDuration(500);

        m_iv_location.startAnimation(animation);

        // Widens the shadow to twice its width around its centre, with its height unchanged.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.f, 2.f, 1.f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(500);

        m_iv_shadow.startAnimation(scaleAnimation);
    }

    private void onMotionActionUp()
    {
        m_is_map_touch = false;

        // Mirrors the press animations at a faster 300 ms, bringing the pin and shadow back to
        // rest.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.f);
        animation.setFillAfter(true);
        animation.setDuration(300);

        m_iv_location.startAnimation(animation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(2.f, 1.f, 1.f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(300);

        m_iv_shadow.startAnimation(scaleAnimation);
    }

    private boolean inViewInBounds(View view, int x, int y)
    {
        // Builds the view's on-screen rectangle from its drawing rect, offset by its screen
        // position, so it can be tested against the raw screen coordinates of the event.
        Rect outRect = new Rect();
        int[] location = new int[2];

        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);

        return outRect.contains(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Raw coordinates are screen-relative, which matches what inViewInBounds compares against.
        final int x = (int)ev.getRawX();
        final int y = (int)ev.getRawY();

        // Our concerns is MAP LAY
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // A press outside the map layout passes straight on and leaves m_is_map_touch false,
            // so its release is also passed on untouched.
            if ( inViewInBounds(m_lay_map, x, y) == false )
            {
                return super.dispatchTouchEvent(ev);
            }
        }

        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                onMotionActionDown();
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if ( m_is_map_touch )
                    onMotionActionUp();
                else
                    return super.dispatchTouchEvent(ev);

                // Before onMapReady there is no camera to read, so the release only lowers the pin.
                if ( m_google_map == null )
                    break;

                // These Location objects are used only for distanceTo; the provider names are just
                // labels.
                Location _locPre = new Location("PrePoint");
                Location _locCur = new Location("CurPoint");

                m_map_lat = m_google_map.getCameraPosition().target.latitude;
                m_map_lng = m_google_map.getCameraPosition().target.longitude;

                _locCur.setLatitude(m_map_lat);
                _locCur.setLongitude(m_map_lng);

                _locPre.setLatitude(m_pre_lat);
                _locPre.setLongitude(m_pre_lng);

                // Distance in metres between the camera centre and the last recorded point.
                float fDistance = _locCur.distanceTo(_locPre);

                // More than 30 metres starts a reverse lookup for the new centre, while 30 or less
                // restores the previous point. So a 20 m nudge keeps the old point and label, and
                // a 50 m drag gets a new address.
                if ( fDistance > 30 )
                {
                    onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
                }
                else
                {
                    m_map_lat = m_pre_lat;
                    m_map_lng = m_pre_lng;
                }

                break;
            }

            default:
            {

                break;
            }
        }

        // Every event still reaches the normal dispatch, so the map fragment receives the drag
        // itself.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled dialogs and other failed results return without calling the base handler.
        if ( resultCode != RESULT_OK )
        {
            return;
        }

        switch (requestCode)
        {
            case REQUEST_DIALOG_SEARCH:
            {
                if ( resultCode == RESULT_OK )
                {
                    // A missing coordinate extra reads as 0.0, which passes the non-negative check
                    // in onMoveCamera.
                    m_keyword = data.getStringExtra("Keyword");
                    m_map_lat = data.getDoubleExtra("ReqLat", 0.0);
                    m_map_lng = data.getDoubleExtra("ReqLon", 0.0);

                    onMoveCamera(new LatLng(m_map_lat, m_map_lng), DEFAULT_ZOOM);
                    // The reply to this lookup labels the point, using m_keyword, and recentres
                    // with the clamped zoom.
                    onMapCameraMoveSearchDaum(m_map_lat, m_map_lng);
                }

                break;
            }
            default:
            {
                return;
            }
        }

        // Only REQUEST_DIALOG_SEARCH results reach the base handler.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
