/*
 * Pairs a name with an image URL string; it is Serializable so the lists of it held by
 * EnterpriseResultInfo can be serialized along with that class.
 */
package cn.org.bjca.signet.component.core.bean.params;

import java.io.Serializable;

public class EnterPriseImage implements Serializable {

    private String name;
    private String imgurl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
