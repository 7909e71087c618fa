/*
 * Lists the company's notices. onCreate builds the list and its adapter, then asks the server for
 * the notices. The reply handler reads the parsed list from the shared data manager, not from the
 * message, and refills the adapter. Tapping a row passes that notice's title, content and date to
 * DialogNoticeContent. The request goes out last, after m_list_adapter exists, so the reply always
 * finds an adapter to fill.
 */
package jalnevia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import jalnevia.activity.adapter.MyArrayAdapter;
import jalnevia.activity.dialog.DialogNoticeContent;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.obj.objNoticeList;

/**
 * The company's notices (ie_NewApp_NoticeListGet, which marks them read); a row opens
 * DialogNoticeContent.
 */
public class ActivityNotice extends BaseActivity {
    private ListItemAdapter m_list_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setBaseCommonListener(this, "공지사항", true);

        ListView lv_notice = (ListView) findViewById(R.id.lv_notice);
        m_list_adapter = new ListItemAdapter(this);
        lv_notice.setAdapter(m_list_adapter);
        // While the adapter holds no items, including before the first reply arrives, tv_empty is
        // shown in place of the list.
        lv_notice.setEmptyView(findViewById(R.id.tv_empty));
        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows and adapter items share positions, so the tapped row's notice is read
                // straight from the adapter.
                objNoticeList.Item item = m_list_adapter.getItem(position);
                Intent intent = new Intent(ActivityNotice.this, DialogNoticeContent.class);
                intent.putExtra("title", item.title);
                intent.putExtra("content", item.content);
                intent.putExtra("date", item.date);
                startActivity(intent);
            }
        });

        // The false flag is passed the same way here as in the other list screens.
        m_http_mgr.send(Procedure.ie_NewApp_NoticeListGet, false,
                "_CoID=" + m_data_mgr.m_obj_login.CoID,
                "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID);
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {
        switch (procedure) {
            case ie_NewApp_NoticeListGet:
                // The server now counts them read, so the new-notice icon goes too.
                m_data_mgr.m_obj_login.nReadCnt = 0;
                // Clearing first means a repeated reply replaces the rows instead of appending
                // duplicates.
                m_list_adapter.clear();
                // The HTTP layer has already stored the reply in m_obj_notice_list when this event
                // arrives.
                m_list_adapter.addAll(m_data_mgr.m_obj_notice_list.getList());
                break;
            default:
                super.onReceiveEvent(msg, procedure);
                break;
        }
    }

    private class ListItemAdapter extends MyArrayAdapter<objNoticeList.Item> {
        public ListItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as it is; a new one is inflated without being attached, so
            // the ListView attaches it itself.
            if (v == null)
                v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_notice, parent, false);
            objNoticeList.Item item = getItem(position);
            ((TextView) v.findViewById(R.id.tv_notice_title)).setText(item.title);
            ((TextView) v.findViewById(R.id.tv_notice_date)).setText(item.date);
            return v;
        }
    }
}
