/*
 * Holds the privacy-policy and user-agreement links and versions, plus text for a dialog, as one
 * serializable value. The constructor fills only the link, version and update_content fields.
 * dlgContent, agreeName, priName and productName stay null until code assigns them directly, which
 * it can do because every field is public.
 */
package com.valtetro.ydservice.model;

import java.io.Serializable;

public class PPInfo implements Serializable {

    public String privacyPolicyHtmlUrl ; //	隐私政策html地址
    public String  privacyPolicyPdfUrl;  //	隐私政策pdf地址
    public String  privacyPolicyVer ;    //	隐私政策版本
    public String  userAgreementHtmlUrl; //	用户协议html地址
    public String userAgreementPdfUrl;   //	用户协议pdf地址
    public String  userAgreementVer ;   //用户协议版本
    public String  update_content ;

    /**
     * 弹出框显示的文本资源
     */
    public String dlgContent ;
    public String agreeName ;
    public String  priName;
    public String productName ;

    /**
     * Arguments are taken in field order: privacy policy HTML, PDF and version, then user
     * agreement HTML, PDF and version, then update_content. All seven are Strings, so passing two
     * of them in the wrong order still compiles.
     */
    public PPInfo(String privacyPolicyHtmlUrl,
                  String privacyPolicyPdfUrl, String privacyPolicyVer, String userAgreementHtmlUrl, String userAgreementPdfUrl, String userAgreementVer, String update_content) {
        this.privacyPolicyHtmlUrl = privacyPolicyHtmlUrl;
        this.privacyPolicyPdfUrl = privacyPolicyPdfUrl;
        this.privacyPolicyVer = privacyPolicyVer;
        this.userAgreementHtmlUrl = userAgreementHtmlUrl;
        this.userAgreementPdfUrl = userAgreementPdfUrl;
        this.userAgreementVer = userAgreementVer;
        this.update_content = update_content;
    }


}
