/*
 * Keeps error logs as a JSON array file in the app cache directory and posts them to the
 * log-upload URL from DoctorUrl. saveLog posts one entry at once and also appends it to the file
 * through keepLog; uploadSavedLogs, run from init, posts the whole file and deletes it when the
 * server reply passes NetBean.check. Every upload sends a LogsBean serialized by JsonUtils as the
 * single form field "jsonMap". getInstance creates the singleton, and init must be called with a
 * Context before any method that reads contextRef.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.utils.CommUtils;
import cn.org.bjca.sdk.core.utils.JsonUtils;
import cn.org.bjca.sdk.core.utils.network.HttpAsyncTask;
import cn.org.bjca.sdk.core.utils.network.IHttpResult;
import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;
import cn.org.bjca.sdk.core.values.DoctorUrl;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogModel {
    private static LogModel instance;
    private String logFileName = "yiwangxin-error.log";
    /**
     * Set by init to the application context; every file and URL lookup dereferences it, so calls
     * before init throw NullPointerException.
     */
    private WeakReference<Context> contextRef;

    private LogModel() {
    }

    public LogModel init(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        uploadSavedLogs();
        // Returns the static field, which getInstance has already set when the object was obtained
        // through it.
        return instance;
    }

    private String getCacheDirPath(){
        // getCacheDir is the app's private cache; mkdirs covers a directory that is missing.
        File dir = contextRef.get().getCacheDir();
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getPath();
    }

    private File getLogFile(){
        return new File(getCacheDirPath(),logFileName);
    }

    /**
     * Lines are joined without separators, which is harmless because keepLog writes the array as
     * one Gson line; a missing or unreadable file gives an empty string.
     */
    private String readLogFile(){
        File file = getLogFile();
        StringBuffer stringBuffer = new StringBuffer();
        if(file.exists()){
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String s ;
                while((s=br.readLine())!=null){
                    stringBuffer.append(s);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != br) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Called by init; reads, parses and posts all saved entries in one request.
     */
    public void uploadSavedLogs() {
        String json = readLogFile();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<LogBean> logsList = null;
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(json)) {
            try {
                logsList = gson.fromJson(json, new TypeToken<List<LogBean>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // An unparsable file is deleted so later calls do not keep failing on it.
                e.printStackTrace();
                File file = getLogFile();
                if(file.exists()){
                    file.delete();
                }
            }
        }
        // Nothing is posted when the file held no entries or an empty array.
        if (logsList == null || logsList.size() == 0) {
            return;
        }

        String url = DoctorUrl.getInstance(contextRef.get()).getLogUpload();
        LogsBean logsBean = new LogsBean();
        logsBean.setErrorMsgList(logsList);
        logsBean.setUserId(UserSession.getUserId());
        String jsonMap = JsonUtils.toJson(logsBean);
        Map<String, String> map = new HashMap<>();
        map.put("jsonMap", jsonMap);

        new HttpAsyncTask(HttpAsyncTask.POST_FORM, url, map, new IHttpResult() {

            @Override
            public void onSuccess(HttpResult httpResult) {
                // The file is deleted only when the reply passes NetBean.check; on failure it
                // stays for the next init.
                NetBean bean = new Gson().fromJson(httpResult.getContent(), NetBean.class);
                if (bean.check()) {
                    File file = getLogFile();
                    if(file.exists()){
                        file.delete();
                    }
                }
            }

            @Override
            public void onFailure(HttpResult httpResult) {
                Log.w("TAG", "postError Failure");
            }

        }).execute();
    }

    /**
     * Lazily creates the single instance; init must follow before the other methods are used.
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

    public void saveLog(final String status, final String errorMsg, final String remark) {
        //实时上传日志
        uploadLog(errorMsg, status, remark);
        // Runs after uploadLog regardless of its outcome, so every entry is written locally even
        // when the upload succeeds; uploadLog takes errorMsg before status.
        keepLog(status, errorMsg, remark);
    }

    /**
     * Adds the entry to the local file only.
     */
    private void keepLog(final String status, final String errorMsg, final String remark) {
        File file = getLogFile();

        // A directory at the log path, or a file of 1 MiB (1048576 bytes) or more, is removed with
        // delete and the log restarts empty.
        if (file.exists()) {
            if(file.isDirectory()){
                file.delete();
            }
            if (file.length() >= 1024 * 1024) {
                file.delete();
            }
        }

        String json="";
        if(!file.exists()){
            try {
                // Gives up if the file cannot be created; an IOException is only printed and the
                // code goes on with an empty list.
                if(!file.createNewFile()){
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            json = readLogFile();
        }

        List<LogBean> logsList = null;
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(json)) {
            try {
                logsList = gson.fromJson(json, new TypeToken<List<LogBean>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // A corrupt file falls back to a new list, and the overwrite below then drops its
                // old entries.
                e.printStackTrace();
            }
        }
        if (logsList == null) {
            logsList = new ArrayList<>();
        }
        logsList.add(new LogBean(status, errorMsg, remark));
        json = gson.toJson(logsList);
        FileOutputStream stream= null;
        try {
            // false truncates the file, so the whole array is rewritten each time; getBytes uses
            // the platform default charset.
            stream = new FileOutputStream(file, false);
            stream.write(json.getBytes());
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(null!=stream){
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void logError(String methodName, String status, Exception e, String remark) {
        // Methods whose name contains saveErrorMsg only reach logcat and are never saved or
        // uploaded; a null methodName throws.
        if (methodName.contains("saveErrorMsg")) {
            Log.e("TAG", "saveError");
        } else {
            logException(status, e,remark);
        }
    }

    public void logException(String status, Exception e,String remark) {
        // An empty stack trace, from a null exception or an UnknownHostException in the cause
        // chain, is still saved.
        String stackTrace = getStackTraceString(e);
        saveLog(status, stackTrace, remark);
    }

    private String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // Walks the cause chain: if any cause is UnknownHostException, the trace is replaced by an
        // empty string.
        for (Throwable throwable = tr; throwable != null;
             throwable = throwable.getCause()) {
            if (throwable instanceof UnknownHostException) {
                return "";
            }
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(
                stringWriter);

        tr.printStackTrace(printWriter);
        printWriter.flush();

        return stringWriter.toString();
    }

    public void uploadLog(final String errorMsg, final String status, final String remark) {
        // Posts one entry immediately; nothing is written locally unless the request fails.
        String url = DoctorUrl.getInstance(contextRef.get()).getLogUpload();
        Map<String, String> map = new HashMap<>();
        LogsBean logsBean = new LogsBean();
        LogBean logBean = new LogBean(status, errorMsg, remark);
        logsBean.setUserId(UserSession.getUserId());
        List<LogBean> list = new ArrayList<>();
        list.add(logBean);
        logsBean.setErrorMsgList(list);
        String jsonMap = JsonUtils.toJson(logsBean);
        map.put("jsonMap", jsonMap);
        new HttpAsyncTask(HttpAsyncTask.POST_FORM, url, map, new IHttpResult() {
            @Override
            public void onSuccess(HttpResult httpResult) {

            }

            @Override
            public void onFailure(HttpResult httpResult) {
                Log.w("TAG", "postError Failure");
                // On failure the entry is kept again with a prefixed remark, alongside the copy
                // saveLog keeps.
                keepLog(status, errorMsg, "实时提交失败，" + remark);
            }

        }).execute();
    }

    /**
     * Sends a single message with openId and userId but no status or remark; failures are only
     * logged, never kept in the file.
     */
    public void uploadError(String errorMsg) {
        String url = DoctorUrl.getInstance(contextRef.get()).getLogUpload();
        Map<String, String> map = new HashMap<>();
        LogsBean logsBean = new LogsBean();
        String openId = UserSession.getOpenId();

        LogBean logBean = new LogBean();
        logBean.setErrorMsg(errorMsg);
        logBean.setErrorTime(CommUtils.getSysTime("yyyy-MM-dd HH:mm:ss"));

        logsBean.setOpenId(openId);
        logsBean.setUserId(UserSession.getUserId());
        List<LogBean> list = new ArrayList<>();
        list.add(logBean);
        logsBean.setErrorMsgList(list);

        String jsonMap = JsonUtils.toJson(logsBean);

        map.put("jsonMap", jsonMap);
        new HttpAsyncTask(HttpAsyncTask.POST_FORM, url, map, new IHttpResult() {
            @Override
            public void onSuccess(HttpResult httpResult) {
            }

            @Override
            public void onFailure(HttpResult httpResult) {
                Log.w("TAG", "postError Failure");
            }

        }).execute();
    }

    /**
     * One log entry; errorTime is stamped with the system time at construction, in yyyy-MM-dd
     * HH:mm:ss.
     */
    private final class LogBean implements Serializable {
        private String errorMsg;
        private String status;
        private String errorTime;
        private String remark;

        public LogBean() {
            errorTime = CommUtils.getSysTime("yyyy-MM-dd HH:mm:ss");
        }

        public LogBean(String status, String errorMsg, String remark) {
            this();
            this.errorMsg = errorMsg;
            this.status = status;
            this.remark = remark;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getErrorTime() {
            return errorTime;
        }

        public String getRemark() {
            return remark;
        }

        public String getStatus() {
            return status;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setErrorTime(String errorTime) {
            this.errorTime = errorTime;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Upload payload: the user id, the optional openId and the list of entries.
     */
    private final class LogsBean implements Serializable {
        private String userId;
        private String openId;
        private List<LogBean> errorMsgList;

        public List<LogBean> getErrorMsgList() {
            return errorMsgList;
        }

        public String getOpenId() {
            return openId;
        }

        public String getUserId() {
            return userId;
        }

        public void setErrorMsgList(List<LogBean> errorMsgList) {
            this.errorMsgList = errorMsgList;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }


}
