/*
 * Result holding one image string, which LiveCheckResultHolder reads from the session entry
 * LIVECHECK_BEST_FACE_IMAGE.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class LiveCheckResult extends SignetBaseResult {

    private String liveCheckImg;

    public String getLiveCheckImg() {
        return liveCheckImg;
    }

    public void setLiveCheckImg(String liveCheckImg) {
        this.liveCheckImg = liveCheckImg;
    }
}
