package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;
import java.util.List;

/**
 * Result pairing an enterprise name with its list of EnterpriseSeal entries.
 * EnterpriseSealBaseResultHolder fills both from the session result map.
 */
public class EnterpriseSealBaseInfo extends SignetBaseResult {

    private String enterpriseName;
    /**
     * This is null when the session map had no ENTERPRISE_SEAL_LIST entry.
     */
    private List<EnterpriseSeal> list;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public List<EnterpriseSeal> getList() {
        return list;
    }

    public void setList(List<EnterpriseSeal> list) {
        this.list = list;
    }
}
