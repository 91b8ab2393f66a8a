/*
 * Runs a QR scan of an image file off the main thread and settles a React Native Promise with the
 * outcome. doInBackground builds a QrCodeUtil and runs its scanningImage on the path given to the
 * constructor. onPostExecute then wraps the ZXing Result in a QrBean and resolves the promise with
 * that bean as JSON.
 */
package cn.org.bjca.wcert.ywq.utils.qrcode;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.google.gson.Gson;
import com.google.zxing.Result;

import java.io.Serializable;

public class QrCodeTask extends AsyncTask<Object, Integer, Result> {
    private String mPath;
    private Promise mPromise;
    public QrCodeTask(String path, Promise promise) {
        mPath = path;
        mPromise = promise;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Result doInBackground(Object... params) {
        QrCodeUtil qrCodeUtil = new QrCodeUtil();
        return qrCodeUtil.scanningImage(mPath);

    }

    @Override
    protected void onPostExecute(Result result) {
        // A null result, meaning nothing was decoded, still resolves the promise, with qrText
        // empty, e.g. {"qrText":"","cancel":false}.
        String text = "";
        if (null != result) {
            text = result.getText();
        }
        Log.w("result", "scan text = " + text);
        QrBean bean = new QrBean();
        bean.setQrText(text);
        mPromise.resolve(bean.toJson());
    }

    public static class QrBean implements Serializable {
        private String qrText;
        /**
         * Never set by this task, so it always serializes as false here.
         */
        private boolean cancel;

        public String getQrText() {
            return qrText;
        }

        public void setQrText(String qrText) {
            this.qrText = qrText;
        }

        public boolean isCancel() {
            return cancel;
        }

        public void setCancel(boolean cancel) {
            this.cancel = cancel;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
