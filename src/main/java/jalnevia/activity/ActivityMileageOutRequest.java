package jalnevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import jalnevia.activity.http.Procedure;

/**
 * Mileage withdrawal request: bank, account holder, account number and amount go to the server,
 * which checks the amount against the balance. On success the withdrawal list opens again.
 */
public class ActivityMileageOutRequest extends BaseActivity {

    private EditText m_et_bank, m_et_name, m_et_account, m_et_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_out_request);
        setBaseCommonListener(this, "출금신청", true);
        m_et_bank = (EditText) findViewById(R.id.et_mout_bank);
        m_et_name = (EditText) findViewById(R.id.et_mout_name);
        m_et_account = (EditText) findViewById(R.id.et_mout_account);
        m_et_money = (EditText) findViewById(R.id.et_mout_money);
        findViewById(R.id.tv_mout_request_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mout_request_ok:
                // The fields go as typed; the server refuses an amount <= 0 or above the balance.
                m_http_mgr.send(Procedure.ie_NewApp_MileageOutSet, false,
                        "_CoID=" + m_data_mgr.m_obj_login.CoID,
                        "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
                        "_Bank=" + m_et_bank.getText().toString(),
                        "_Name=" + m_et_name.getText().toString(),
                        "_Account=" + m_et_account.getText().toString(),
                        "_Money=" + m_et_money.getText().toString());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {
        switch (procedure) {
            case ie_NewApp_MileageOutSet:
                // arg1 is RetCd, obj the server's message.
                if (msg.arg1 > 0) {
                    m_app_mgr.onOpenToast(this, msg.obj.toString());
                    m_app_mgr.onChangeNextActivity(ActivityMileageOutList.class);
                } else {
                    m_app_mgr.onOpenAlert(this, "알림", msg.obj.toString(), null);
                }
                break;
            default:
                super.onReceiveEvent(msg, procedure);
                break;
        }
    }
}
