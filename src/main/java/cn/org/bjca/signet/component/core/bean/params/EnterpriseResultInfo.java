/*
 * Groups a list of EnterPriseImage entries under one gongsiname string; both classes are
 * Serializable, and getValue returns the stored list itself, not a copy, so edits through it
 * change this object.
 */
package cn.org.bjca.signet.component.core.bean.params;

import java.io.Serializable;
import java.util.List;

public class EnterpriseResultInfo implements Serializable {

    private String gongsiname;
    private List<EnterPriseImage> value;

    public String getGongsiname() {
        return gongsiname;
    }

    public void setGongsiname(String gongsiname) {
        this.gongsiname = gongsiname;
    }

    public List<EnterPriseImage> getValue() {
        return value;
    }

    public void setValue(List<EnterPriseImage> value) {
        this.value = value;
    }
}
