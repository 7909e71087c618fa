package jalnevia.activity.http;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GETs a URL off the main thread and hands the reply body to the handler: what = the procedure's
 * ordinal, obj = the body (null when the request failed). Requests run one at a time, in order, so
 * replies arrive in the order sent.
 */
public class TaskManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Procedure mProcedure;
    private final Handler mHandler;

    /**
     * isProgress and isPost are kept for the callers' signature; every request is a GET.
     */
    public TaskManager(Procedure procedure, boolean isProgress, Handler handler, boolean isPost) {
        mProcedure = procedure;
        mHandler = handler;
    }

    public void execute(final URL url) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage(mProcedure.ordinal());
                msg.obj = get(url);
                mHandler.sendMessage(msg);
            }
        });
    }

    private static String get(URL url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
