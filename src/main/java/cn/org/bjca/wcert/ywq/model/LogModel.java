/*
 * Records crashes as timestamped text files in a log directory, later uploads them to a server,
 * and deletes them once the server accepts the upload. saveCrashInfoFile formats a throwable's
 * stack traces and appends them through writeFile to a file named after the current second.
 * checkLogFiles reads every file back through getLogBeanList and getStringFromLog, wraps the texts
 * in a JSON body and posts it asynchronously. getLogPath is worked out again on each call and is
 * shared by writing, reading and removal, so all three act on whichever directory the storage
 * state selects at that moment. The class is a lazily created singleton.
 */
package cn.org.bjca.wcert.ywq.model;

import android.os.Environment;
import android.util.Log;

import cn.org.bjca.wcert.ywq.MainApplication;
import cn.org.bjca.wcert.ywq.extend.EnvUrl;
import cn.org.bjca.wcert.ywq.extend.HeadBean;
import cn.org.bjca.wcert.ywq.extend.bean.ResultBean;
import cn.org.bjca.wcert.ywq.react.ConnectUtil;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogModel {

    private String TAG = getClass().getSimpleName();
    // sd卡中的目录
    private final String LOG_DIRECTORY = "crash" + File.separator + "yiwangqian" + File.separator;
    /**
     * The same pattern is used for the timestamp at the top of each crash entry and for the log
     * file name.
     */
    private final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Relative path that getUploadErrorUrl appends to the server base.
     */
    private final String mUploadLogUrl="am/mobile/saveErrorMsg";

    private static LogModel instance = null;

    private LogModel() {
    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static LogModel getInstance() {
        if (instance == null) {
            synchronized (LogModel.class) {
                if (instance == null) {
                    instance = new LogModel();
                }
            }
        }
        return instance;
    }

    // 用来格式化日期,作为日志文件名的一部分
    private DateFormat formatter = new SimpleDateFormat(DATA_FORMAT);

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @return 返回文件名称, 便于将文件传送到服务器
     */
    public String saveCrashInfoFile(Throwable ex) {
        // Declared outside the try so the catch block can still write whatever header text was
        // gathered before the failure.
        StringBuffer sb = new StringBuffer();
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(DATA_FORMAT);
            String         date = sDateFormat.format(new java.util.Date());
            sb.append("\r\n" + date + "\n");

            StringWriter sw  = new StringWriter();
            PrintWriter  pw  = new PrintWriter(sw);
            // Prints the trace of ex, then each cause's trace in turn, walking getCause until it
            // returns null.
            Throwable    ect = ex;
            ect.printStackTrace(pw);
            while (ect.getCause() != null) {
                ect.getCause().printStackTrace(pw);
                ect = ect.getCause();
            }
            pw.flush();
            pw.close();
            String errorMsg = sw.toString();
            sb.append(errorMsg);
            Log.e("saveCrashInfoFile()", errorMsg, ex);
            // Returns the log file name, which is the same for every crash saved within the same
            // second.
            return writeFile(sb.toString());
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
            // On failure the partial text and a marker line are still appended, but null is
            // returned instead of the file name.
            writeFile(sb.append("an error occured while writing file...\r\n").toString());
        }
        return null;
    }

    /**
     * Creates the directory and the file when they are missing, then appends the text in the
     * platform default charset; I/O errors are only printed, and the name is returned either way.
     */
    private String writeFile(String sb) {
        String       fileName = getFileName();
        String       path     = getLogPath();
        File         dir      = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos      = null;
        try {
            File          file          = new File(path, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opens in append mode, so a second crash within the same second adds to the existing
            // file instead of replacing it.
            fos = new FileOutputStream(new File(path, fileName), true);

            fos.write(sb.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Deletes only regular files directly inside the log directory, because removeFile skips
     * anything that is not a file. Does nothing when the directory is absent or list() returns
     * null.
     */
    public void removeLogs() {
        final File dir = new File(getLogPath());
        if (dir.exists() && dir.isDirectory()) {
            final String[] logs = dir.list();
            if (null != logs && logs.length > 0) {
                for (int i = 0; i < logs.length; i++) {
                    removeFile(dir.getAbsolutePath(), logs[i]);
                }
            }
        }
    }

    public void removeFile(String path, String fileName) {
        final File file = new File(path, fileName);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * A timestamp to the second followed by .log, so at most one new file is started per second.
     */
    private String getFileName() {
        return formatter.format(new Date()) + ".log";
    }

    /**
     * Uploads the text of every entry in the current log directory in one request, and sends
     * nothing when the directory is empty or absent.
     */
    public void checkLogFiles() {
        final List<LogBean> logs = getLogBeanList(new File(getLogPath()));
        if (null != logs && logs.size() > 0) {
            postLogToServer(logs);
        }
    }

    /**
     * Never returns null: an absent directory gives an empty list. Each directory entry becomes
     * one bean holding that file's text, and errorTime is left unset.
     */
    private List<LogBean> getLogBeanList(final File dir) {
        List<LogBean> beanList = new ArrayList<LogBean>();
        if (dir.exists() && dir.isDirectory()) {
            final String[] logs = dir.list();
            if (null != logs && logs.length > 0) {
                for (int i = 0; i < logs.length; i++) {
                    LogBean bean = new LogBean();
                    bean.setErrorMsg(getStringFromLog(dir.getAbsolutePath(), logs[i]));
                    beanList.add(bean);
                }
            }
        }
        return beanList;
    }

    /**
     * The body is LogsBean as JSON. Gson leaves out null fields by default, so with two files it
     * looks like {"errorMsgList":[{"errorMsg":"..."},{"errorMsg":"..."}]}.
     */
    private void postLogToServer(List<LogBean> logs) {
        String url = getUploadErrorUrl();
        HashMap<String, String> params = new HashMap<>();
        LogsBean logsBean=new LogsBean();
        logsBean.setErrorMsgList(logs);
        String json  = new Gson().toJson(logsBean);
        // A new client is built for each upload, with 10 s to connect, 30 s to read and 60 s to
        // write.
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(30, TimeUnit.SECONDS);//设置读取超时时间
        client.setConnectTimeout(10, TimeUnit.SECONDS);//设置连接超时时间
        client.setWriteTimeout(60, TimeUnit.SECONDS);//设置写入超时时间
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // Each client and device header value comes from a new HeadBean.
        HeadBean headBean = new HeadBean();
        Request.Builder builder = new Request.Builder().url(url).post(body);
        builder.addHeader("clientId", headBean.getClientId())
                .addHeader("version", headBean.getClientVersion())
                .addHeader("clientType", headBean.getClientType())
                .addHeader("deviceType", headBean.getDeviceType())
                .addHeader("phoneModel", headBean.getPhoneModel())
                .addHeader("phoneBrand", headBean.getPhoneBrand())
                .addHeader("phoneVersion", headBean.getPhoneVersion());
        Request request = builder.build();
        Call    call    = client.newCall(request);
        // Runs asynchronously, so checkLogFiles returns before the upload ends; a failed request
        // leaves the files in place for a later call.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // Reads the whole body whatever the HTTP status. Only a parsed ResultBean whose
                // check() passes triggers removeLogs, which deletes whatever files are in the log
                // directory at that moment.
                String       responseStr = response.body().string();
                Gson         mGson = new Gson();
                try {
                    ResultBean resultBean = mGson.fromJson(responseStr, ResultBean.class);
                    if (resultBean.check()) {
                        removeLogs();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reads line by line and joins the lines with \n, so a header written as CRLF, date, LF comes
     * back as LF, date, LF. A missing or unreadable entry gives an empty string.
     */
    private String getStringFromLog(String dir, String logName) {
        File         file;
        BufferedReader reader = null;
        file = new File(dir, logName);
        StringBuffer   sb   = new StringBuffer();
        if (file.exists()) {
            try {
                reader = new BufferedReader(new FileReader(file));
                String tempString = null;
                while ((tempString = reader.readLine()) != null) {
                    sb.append(tempString).append("\n");
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Serialized by Gson as one element of errorMsgList, where errorMsg carries a whole log file's
     * text.
     */
    private final class LogBean implements Serializable {
        private String errorTime;
        private String errorMsg;

        public String getErrorTime() {
            return errorTime;
        }

        public void setErrorTime(String errorTime) {
            this.errorTime = errorTime;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * The top-level upload body; postLogToServer fills only errorMsgList.
     */
    private final class LogsBean implements Serializable {
        private String openId;
        private List<LogBean> errorMsgList;
        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public List<LogBean> getErrorMsgList() {
            return errorMsgList;
        }

        public void setErrorMsgList(List<LogBean> errorMsgList) {
            this.errorMsgList = errorMsgList;
        }
    }
    /**
     * Looks up the stored "url" key through ConnectUtil and falls back to a fixed base when it is
     * absent. It then passes the base through EnvUrl.getCheckServerUrl and appends the upload
     * path.
     */
    private String getUploadErrorUrl(){
        WritableArray writableArray = new WritableNativeArray();
        writableArray.pushString("url");
        Map<String, Object> selectMap  = ConnectUtil.getInstance().getValueFromSqlite(writableArray);
        String              serverUrl = "https://www.server.example/";
        if (null != selectMap.get("url")) {
            serverUrl = selectMap.get("url").toString();
        }
        return EnvUrl.getCheckServerUrl(serverUrl) + mUploadLogUrl;
    }

    /**
     * External storage when it is mounted, otherwise a "crash" folder under the app's files
     * directory.
     * The path is worked out on every call, so a change in storage state changes where logs are
     * written, read and deleted.
     */
    private String getLogPath() {
        // 获取SD卡状态，判断SD卡是否可用
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        String  path        = null;
        if (sdCardExist) {
            // LOG_DIRECTORY already ends in a separator, so this string ends with two;
            // java.io.File collapses them into one.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + LOG_DIRECTORY + File.separator;
        } else {
            path = MainApplication.getContext().getFilesDir().getAbsoluteFile() + File.separator + "crash" + File.separator;
        }
        return path;
    }
}
