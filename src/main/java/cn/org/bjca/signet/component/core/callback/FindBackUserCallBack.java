/*
 * Builds an account-recovery request whose contents depend on which constructor ran, then hands
 * back the FindBackUserResult. Each constructor settles the request code: 1011 for recovery by a
 * FindBackType, 2202 when a certificate PIN is supplied, and 1007 otherwise. getBundle then writes
 * only the fields that code needs into one Bundle kept on the object. onSignetResult closes the
 * dialog and passes the result from FindBackUserResultHolder to onFindBackResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.cache.FindBackUserResultHolder;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.utils.DialogHelper;

public abstract class FindBackUserCallBack extends SignetBaseCallBack {

    private int requestCode;
    private String name, idCardNumber;
    private FindBackType findBackType;
    /**
     * One Bundle lives for the whole object; getBundle writes into it on each call and returns
     * that same instance.
     */
    private Bundle bundle;
    /**
     * Defaults to SF; the enterOrg constructors set SF explicitly, while the IdCardType
     * constructors store the caller's value, which getBundle turns into text with toString.
     */
    private IdCardType idCardType = IdCardType.SF;
    private String enterOrg;
    private String userPin;

    {
        // The instance initializer runs before every constructor body, so 1007 remains the code
        // for any constructor that does not overwrite it, such as the name and card-number ones
        // without a PIN.
        requestCode = 1007;
        bundle = new Bundle();
    }

    /**
     * @param context      上下文
     * @param findBackType 找回账号的类型
     */
    public FindBackUserCallBack(Context context, FindBackType findBackType) {
        super(context);
        this.findBackType = findBackType;
        // Replaces the initializer's 1007; name, card number and card type stay unset because the
        // 1011 branch of getBundle reads only findBackType.
        requestCode = 1011;
    }

    /**
     * @param context      上下文
     * @param name         用户姓名
     * @param idCardNumber idCardNumber 身份证号
     */
    public FindBackUserCallBack(Context context, String name, String idCardNumber, IdCardType cardType) {
        super(context);
        this.name = name;
        this.idCardNumber = idCardNumber;
        this.idCardType = cardType;
    }

    /**
     * @param context      上下文
     * @param name         用户姓名
     * @param idCardNumber 证件号
     */
    public FindBackUserCallBack(Context context, String name, String idCardNumber, String enterOrg) {
        super(context);
        this.name = name;
        this.idCardNumber = idCardNumber;
        this.idCardType = IdCardType.SF;
        this.enterOrg = enterOrg;
    }

    /**
     * @param context      上下文
     * @param name         用户姓名
     * @param idCardNumber 证件号
     * @param idCardType   证件类型
     * @param userPin      证书口令
     */
    public FindBackUserCallBack(Context context, String name, String idCardNumber,
                                IdCardType idCardType, String userPin) {
        super(context);
        this.name = name;
        this.idCardNumber = idCardNumber;
        this.idCardType = idCardType;
        this.userPin = userPin;
        requestCode = 2202;
    }

    /**
     * @param context      上下文
     * @param name         用户姓名
     * @param idCardNumber 证件号
     * @param userPin      证书口令
     */
    public FindBackUserCallBack(Context context, String name, String idCardNumber, String enterOrg,
                                String userPin) {
        super(context);
        this.name = name;
        this.idCardNumber = idCardNumber;
        this.idCardType = IdCardType.SF;
        this.enterOrg = enterOrg;
        this.userPin = userPin;
        requestCode = 2202;
    }

    @Override
    public final Bundle getBundle() {
        bundle.putInt("BUNDLE_KEY_REQ_CODE", requestCode);
        // Code 2202 sends the same identity fields as 1007 plus the PIN under
        // BUNDLE_KEY_GEN_CERT_PIN; enterOrg is null when the IdCardType constructor was used.
        if (requestCode == 2202) {
            bundle.putString("BUNDLE_KEY_USER_NAME", this.name);
            bundle.putString("BUNDLE_KEY_USER_CARDNUMBER", this.idCardNumber);
            bundle.putString("BUNDLE_KEY_CARD_TYPE", this.idCardType.toString());
            bundle.putString("BUNDLE_KEY_ENTER_ORG", this.enterOrg);
            bundle.putString("BUNDLE_KEY_GEN_CERT_PIN", this.userPin);
        } else if (requestCode == 1007) {
            bundle.putString("BUNDLE_KEY_USER_NAME", this.name);
            bundle.putString("BUNDLE_KEY_USER_CARDNUMBER", this.idCardNumber);
            bundle.putString("BUNDLE_KEY_CARD_TYPE", this.idCardType.toString());
            bundle.putString("BUNDLE_KEY_ENTER_ORG", this.enterOrg);
        } else if (requestCode == 1011) {
            // Only the recovery type is sent, as the text returned by FindBackType.toString().
            bundle.putString("BUNDLE_KEY_FINDBACK_BY_SIGNET", this.findBackType.toString());
        }
        return bundle;
    }

    @Override
    public final void onSignetResult() {
        DialogHelper.dismissDialog();
        onFindBackResult(FindBackUserResultHolder.getInstance().getResult());
    }

    /**
     * 找回账号的结果回调
     */
    public abstract void onFindBackResult(FindBackUserResult result);
}
