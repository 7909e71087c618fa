/*
 * Acts as the launch screen. On each resume it checks the shared exit flag, then leads the user
 * through terms consent, runtime permissions and a location service check before login. Consent is
 * stored in the config manager, so the dialog appears only while the stored value is 0. A denied
 * permission sets the exit flag, which the next onInit acts on. When the login reply arrives, the
 * installed version is compared with the server's, and the user is sent either to the store or
 * into the order screens.
 */
package jalnevia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import jalnevia.activity.dialog.DialogAgreeCheck;
import jalnevia.activity.http.Procedure;

public class ActivityLoading extends BaseActivity {
	public DialogAgreeCheck m_dlg_agree = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
	}

	@Override
	public void onResume() {
    	super.onResume();
    	
    	onInit();
    }
	
	private void onInit(){
		m_app_mgr.setActivity(this);
		
		if(m_app_mgr.m_is_app_exit)
			onKillProcess();
		else{
			onStartApp();
		}
	}
	
	// 앱 실행
	private void onStartApp(){
		// A stored 0 means the terms were not yet accepted. Accepting stores 1, so later launches
		// go straight to the permission checks.
		if(m_conf_mgr.get(getString(R.string.key_agree_service), 0) == 0){
			// Dismisses any dialog left from an earlier resume, so only one consent dialog is open
			// at a time.
			if(m_dlg_agree != null){
				if(m_dlg_agree.isShowing())
				m_dlg_agree.dismiss();
				m_dlg_agree = null;
			}
			
			m_dlg_agree = new DialogAgreeCheck(this, "서비스 이용약관", "", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					m_conf_mgr.set(getString(R.string.key_agree_service), 1);
					m_dlg_agree.dismiss();
					m_dlg_agree = null;
					
					checkPermissions();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onKillProcess();
				}
			});
			
			m_dlg_agree.show();
		}else{
			checkPermissions();
		}
	}
	
	private void checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// Each check runs only when the previous call returned true, so onLocationServiceCheck
			// is reached only after every call in the chain returns true. The request codes match
			// the cases in onRequestPermissionsResult. Below API 33 (TIRAMISU) the notification
			// step is left out.
			if(m_app_mgr.onPermissionCheck(Manifest.permission.POST_NOTIFICATIONS, 104)){
				if(m_app_mgr.onPermissionCheck(Manifest.permission.READ_PHONE_NUMBERS, 103)){
					if(m_app_mgr.onPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION, 101)){
						if(m_app_mgr.onPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION, 105)){
								onLocationServiceCheck();
						}
					}
				}
			}
		} else {
			if(m_app_mgr.onPermissionCheck(Manifest.permission.READ_PHONE_NUMBERS, 103)){
				if(m_app_mgr.onPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION, 101)){
					if(m_app_mgr.onPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION, 105)){
							onLocationServiceCheck();
					}
				}
			}
		}
	}
	
	@Override
	public void onReceiveEvent(Message m, Procedure p) {
		switch (p) {
		case ie_NewApp_GetCustomerIDByCode4:
			checkURL();
			
			// A RetCd above 0 counts as a successful login. Otherwise the server's RetMsg is
			// shown, and the process ends when the alert is closed.
			if(m_data_mgr.m_obj_login.RetCd > 0)
				onEventLogin();
			else{
				m_app_mgr.onOpenAlert(this, "알림", m_data_mgr.m_obj_login.RetMsg, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						m_app_mgr.m_dlg_def.dismiss();
						m_app_mgr.m_dlg_def = null;
						
						onKillProcess();
					}
				});
			}
			break;
		case ie_NewApp_OrderPushList2:
			m_app_mgr.m_is_wait = true;
			break;
		default:
			break;
		}
	}
	
	private void onEventLogin(){
		String version = "1000";
		
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
			
			// The dots are removed so the version name becomes a single integer, e.g. "1.2.5"
			// becomes 125, which is compared with nVersion. If the package lookup fails, "1000" is
			// used instead.
			version = version.replace(".", "");
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if(Integer.parseInt(version) < m_data_mgr.m_obj_login.nVersion){
			m_app_mgr.onOpenAlert(this, "업데이트", "새로운 버전이 있습니다.\n보다 나은 사용을 위해 업데이트 해 주세요.", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					m_app_mgr.m_dlg_def.dismiss();
					m_app_mgr.m_dlg_def = null;
					
					Intent browse = new Intent(Intent.ACTION_VIEW);
					browse.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(browse);

					// Setting the flag makes the next onInit, when the app resumes, kill the
					// process instead of starting the app.
					m_app_mgr.m_is_app_exit = true;
				}
			});
		}else{
			onWait();
			
			// A customer with open orders goes to the tab screen, and any other customer goes to
			// the order entry screen.
			if(m_data_mgr.m_obj_login.nOrderCnt > 0)
				m_app_mgr.onChangeActivity(ActivityOrderTab.class);
			else
				m_app_mgr.onChangeNextActivity(ActivityOrder.class);
		}
	}
	
	@Override
	public void onWait(){
		super.onWait();
		
		mHttp.send(Procedure.ie_NewApp_OrderListGet2, false,
				"_CoID="+m_data_mgr.m_obj_login.CoID, "_CustomerID="+m_data_mgr.m_obj_login.CustomerID, "_Date=0");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 101: // 위치서비스
				// An empty result array, as when the request is interrupted, is treated the same
				// as a denial.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
					m_app_mgr.m_is_app_exit = true;
				}
				break;
			case 102:
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
					m_app_mgr.m_is_app_exit = true;
				}
				break;
			case 103: // 전화서비스
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
					m_app_mgr.m_is_app_exit = true;
				}
				break;
			case 104: // 알림서비스
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
					m_app_mgr.m_is_app_exit = true;
				}
				break;
			case 105: // 위치서비스
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
					m_app_mgr.m_is_app_exit = true;
				}
				break;
		}
	}
}
